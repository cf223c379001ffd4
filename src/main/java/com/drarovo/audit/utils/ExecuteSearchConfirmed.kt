/*
 * Parameterless callback that continues found-object handling with the first listed entity and the
 * true flag; an empty list makes the indexing throw.
 */
package com.drarovo.audit.utils

import com.drarovo.sdk.data.dao.EntityObject
import java.util.ArrayList

internal class ExecuteSearchConfirmed(
  private val helper: AuditPerformHelper,
  private val entityObjects: ArrayList<EntityObject>
) : () -> Unit {
  override fun invoke() {
    helper.continueDealWithFoundObject(helper.barcode, entityObjects[0], true)
  }
}
