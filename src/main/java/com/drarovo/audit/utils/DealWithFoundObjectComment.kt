/*
 * Callback that takes a comment string and records an audit entry for the stored entity object,
 * using the helper's barcode and new-item flag.
 */
package com.drarovo.audit.utils

import com.drarovo.sdk.data.dao.EntityObject

internal class DealWithFoundObjectComment(
  private val helper: AuditPerformHelper,
  private val entityObject: EntityObject
) : (String) -> Unit {
  override fun invoke(comment: String) {
    // Reset before createAuditEntry runs, so that call sees existInAudit as false.
    helper.existInAudit = false
    helper.createAuditEntry(
      null, helper.barcode,
      entityObject.entityId, entityObject, helper.isNewItem,
      true, comment
    )
  }
}
