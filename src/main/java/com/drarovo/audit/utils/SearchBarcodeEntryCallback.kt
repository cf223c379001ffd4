/*
 * Routes a Boolean answer: true opens creation of a new entity object for the barcode and entity
 * id, and false opens the new-entry comment step.
 */
package com.drarovo.audit.utils

internal class SearchBarcodeEntryCallback(
  private val helper: AuditPerformHelper,
  private val entityId: String
) : (Boolean) -> Unit {
  override fun invoke(isNoItemIsClicked: Boolean) {
    if (isNoItemIsClicked) {
      helper.gotoCreateNewEntityObject(helper.barcode, entityId)
    } else {
      helper.gotoLeaveCommentForNewEntry(helper.barcode)
    }
  }
}
