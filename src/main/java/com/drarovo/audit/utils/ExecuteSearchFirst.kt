/*
 * Handles the Boolean answer to a search prompt in three ways: a false answer stops, an already
 * scanned new audit entry raises a warning dialog, and otherwise the first found entity is
 * processed with the false flag.
 */
package com.drarovo.audit.utils

import com.drarovo.sdk.data.dao.EntityObject
import java.util.ArrayList

internal class ExecuteSearchFirst(
  private val helper: AuditPerformHelper,
  private val entityObjects: ArrayList<EntityObject>
) : (Boolean) -> Unit {
  override fun invoke(confirmed: Boolean) {
    if (!confirmed) {
      return
    }
    // The null check comes first because scanned is read from newAuditEntry; in the dialog,
    // continuing runs ExecuteSearchPreviouslyScanned and cancelling does nothing.
    if (helper.newAuditEntryObject.newAuditEntry != null && helper.newAuditEntryObject.newAuditEntry.scanned) {
      helper.createPreviouslyScannedWarningDialog(
        ExecuteSearchPreviouslyScanned(
          helper,
          entityObjects
        ), ExecuteSearchNoop
      )
      return
    }
    // Reached only when confirmed and no scanned entry exists; the list must not be empty.
    helper.continueDealWithFoundObject(helper.barcode, entityObjects[0], false)
  }
}
