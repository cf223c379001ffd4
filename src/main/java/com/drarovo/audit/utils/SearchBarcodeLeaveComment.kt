/*
 * Opens the new-entry comment step for the helper's barcode only when confirmed; a false answer
 * does nothing.
 */
package com.drarovo.audit.utils

internal class SearchBarcodeLeaveComment(
  private val helper: AuditPerformHelper
) : (Boolean) -> Unit {
  override fun invoke(confirmed: Boolean) {
    if (confirmed) {
      helper.gotoLeaveCommentForNewEntry(helper.barcode)
    }
  }
}
