/*
 * Parameterless callback that resumes found-object handling for the stored entity with the
 * helper's current barcode, passing true as the last flag.
 */
package com.drarovo.audit.utils

import com.drarovo.sdk.data.dao.EntityObject

internal class DealWithFoundObjectContinue(
  private val helper: AuditPerformHelper,
  private val entityObject: EntityObject
) : () -> Unit {
  override fun invoke() {
    helper.continueDealWithFoundObject(helper.barcode, entityObject, true)
  }
}
