/*
 * Callback that ignores its Boolean argument and continues found-object handling with the first
 * listed entity and the false flag.
 */
package com.drarovo.audit.utils

import com.drarovo.sdk.data.dao.EntityObject
import java.util.ArrayList

internal class ExecuteSearchWithoutConfirm(
  private val helper: AuditPerformHelper,
  private val entityObjects: ArrayList<EntityObject>
) : (Boolean) -> Unit {
  override fun invoke(confirmed: Boolean) {
    helper.continueDealWithFoundObject(helper.barcode, entityObjects[0], false)
  }
}
