/*
 * Callback that only clears the helper's replace-entity flag when invoked.
 */
package com.drarovo.audit.utils

internal class ExecuteSearchClearReplace(
  private val helper: AuditPerformHelper
) : () -> Unit {
  override fun invoke() {
    helper.isReplaceEntity = false
  }
}
