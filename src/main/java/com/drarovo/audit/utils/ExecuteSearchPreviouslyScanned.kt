/*
 * Parameterless callback run from the previously-scanned warning that continues with the first
 * listed entity and the true flag.
 */
package com.drarovo.audit.utils

import com.drarovo.sdk.data.dao.EntityObject
import java.util.ArrayList

internal class ExecuteSearchPreviouslyScanned(
  private val helper: AuditPerformHelper,
  private val entityObjects: ArrayList<EntityObject>
) : () -> Unit {
  override fun invoke() {
    helper.continueDealWithFoundObject(helper.barcode, entityObjects[0], true)
  }
}
