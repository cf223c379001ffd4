/*
 * Predicate that matches an audit detail object whose scanned code equals the given barcode
 * exactly, with case counted.
 */
package com.drarovo.audit.utils

import com.drarovo.sdk.data.dto.AuditExpandDetailObject

internal class SaveNewItemMatchBarcode(
  private val barcode: String
) : (AuditExpandDetailObject) -> Boolean {
  override fun invoke(auditExpandDetailObject: AuditExpandDetailObject): Boolean {
    return auditExpandDetailObject.scannedCode == barcode
  }
}
