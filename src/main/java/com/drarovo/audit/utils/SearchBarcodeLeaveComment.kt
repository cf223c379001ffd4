package com.drarovo.audit.utils

/**
 * Reads helper.barcode when invoked, not when constructed.
 */
internal class SearchBarcodeLeaveComment(
  private val helper: AuditPerformHelper
) : (Boolean) -> Unit {
  override fun invoke(button: Boolean) {
    // False does nothing, so the flow stops there.
    if (button) {
      helper.gotoLeaveCommentForNewEntry(helper.barcode)
    }
  }
}
