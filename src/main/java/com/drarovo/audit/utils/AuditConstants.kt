/*
 * Holds the string values that audit screens compare statuses and sort choices against, and maps a
 * status string to a color or array resource. getAuditStatusColor and getStatusSpinner lower-case
 * the status before matching, so the input's case does not change their result.
 */
package com.drarovo.audit.utils

import com.drarovo.R

object AuditConstants {
    const val AUDIT_TYPE_AUDIT = "created"
    const val AUDIT_TYPE_TEMPLATE = "assigned"
    const val COMPLETED = "completed"
    const val DEFAULT_DEU_DATE = "Dec 31 2100"
    const val INCOMPLETE = "incomplete"
    const val TEMPLATE = "template"
    const val AZ = "A-Z"
    const val RECENTLY_ADDED = "Recently Added"
    const val NEAREST_DUE_DATE = "Nearest Due Date"
    const val MOST_RECENT = "Most Recent"
    const val GROUP_SELECTION_LIMIT = 1
    const val PAST_DUE_AUDIT = "past_due"
    private const val DUE_SOON_AUDIT = "due_soon"
    const val LIMIT = 5
    const val AUDIT_USER_TYPE_ASSIGNED = "assigned"
    const val AUDIT_USER_TYPE_CREATED = "created"
    const val NEW_AUDIT = "new"
    const val OPEN = "open"
    const val CLOSED = "closed"
    const val SCHEDULED = "scheduled"
    const val NEAREST_DATE = "Nearest Due Date"
    const val FURTHEST_DUE_DATE = "Farthest Due Date"
    const val OLDEST = "Oldest"


    fun getReadableStatus(mStatus: String?): String {
        // Example: "past_due" becomes "PAST DUE" and null becomes an empty string; toUpperCase
        // uses the default locale.
        return mStatus?.toUpperCase()?.replace("_", " ") ?: ""
    }

     fun getAuditStatusColor(status: String?): Int {

        // Both "past_due" and "incomplete" map to red, while a null status or any unmatched one,
        // including "completed", falls back to gray_1.
        return when (status?.toLowerCase()) {
            PAST_DUE_AUDIT -> {
                R.color.status_red
            }
            DUE_SOON_AUDIT -> {
                R.color.status_yellow
            }
            INCOMPLETE -> {
                R.color.status_red
            }
            NEW_AUDIT -> {
                R.color.blue
            }
            else -> {
                R.color.gray_1
            }
        }

    }

     fun getStatusSpinner(status: String?): Int {
        return when (status?.toLowerCase()) {
            OPEN -> {
                R.array.audit_open_order_arrays
            }
            SCHEDULED -> {
                R.array.audit_scheduled_order_arrays
            }
            CLOSED -> {
                R.array.audit_completed_order_arrays
            }
            else -> {
                // 0 is not a valid resource id, so it signals that a null or unknown status has no
                // order array.
                0
            }
        }

    }

}
