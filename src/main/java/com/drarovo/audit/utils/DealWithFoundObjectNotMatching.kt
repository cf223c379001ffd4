/*
 * Callback that ignores its Boolean argument and opens the comment step for an existing but
 * non-matching object, where a typed comment goes to DealWithFoundObjectComment.
 */
package com.drarovo.audit.utils

import com.drarovo.sdk.data.dao.EntityObject

internal class DealWithFoundObjectNotMatching(
  private val helper: AuditPerformHelper,
  private val entityObject: EntityObject
) : (Boolean) -> Unit {
  override fun invoke(confirmed: Boolean) {
    helper.gotoLeaveCommentForExistingButNotMatchingObject(DealWithFoundObjectComment(helper = helper, entityObject = entityObject))
  }
}
