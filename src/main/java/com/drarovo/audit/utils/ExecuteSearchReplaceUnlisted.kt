/*
 * Callback that ignores its Boolean argument, marks the helper as replacing an unlisted entity,
 * then continues with the first found entity.
 */
package com.drarovo.audit.utils

import com.drarovo.sdk.data.dao.EntityObject
import java.util.ArrayList

internal class ExecuteSearchReplaceUnlisted(
  private val helper: AuditPerformHelper,
  private val entityObjects: ArrayList<EntityObject>
) : (Boolean) -> Unit {
  override fun invoke(confirmed: Boolean) {
    // Set before the continue call so that call already sees the flag.
    helper.isReplaceUnlistedEntity = true
    helper.continueDealWithFoundObject(helper.barcode, entityObjects[0], true)
  }
}
