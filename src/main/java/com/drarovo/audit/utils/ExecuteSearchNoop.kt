package com.drarovo.audit.utils

/**
 * Used as the cancel action of the warning, so declining leaves the state unchanged.
 */
internal object ExecuteSearchNoop : () -> Unit {
  override fun invoke() {
    // nothing to do
  }
}
