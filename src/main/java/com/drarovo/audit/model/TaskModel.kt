/*
 * Adapts an audit detail object for list display, deriving a title, a status label and color, and
 * a new-item flag from its fields. Each value is computed from detail on every access.
 */
package com.drarovo.audit.model

import android.text.TextUtils
import com.drarovo.R
import com.drarovo.sdk.data.dto.AuditExpandDetailObject
import java.io.Serializable
import java.util.Locale

class TaskModel(val isCustomRecord: Boolean, val entityId: String? = null, val detail: AuditExpandDetailObject, val type: Int = 1) : Serializable {

    fun getListItemType() = type

    /**
     * 1 means a comment, no objectId, and neither newItem nor entityExists true. 2 means objectId
     * with newItem and entityExists both true, and the comment is ignored. 3 means comment and
     * objectId with entityExists true but newItem not. Anything else is 0.
     */
    val newStatusFlag: Int get() {
        return when {
            !TextUtils.isEmpty(detail.comment)
                    && TextUtils.isEmpty(detail.objectId)
                    && (detail.newItem == null || detail.newItem == false)
                    && (detail.entityExists == null || detail.entityExists == false) -> 1
            !TextUtils.isEmpty(detail.objectId)
                    && detail.newItem != null
                    && detail.newItem == true
                    && detail.entityExists != null
                    && detail.entityExists == true -> 2
            !TextUtils.isEmpty(detail.comment)
                    && !TextUtils.isEmpty(detail.objectId)
                    && (detail.newItem == null || detail.newItem == false)
                    && detail.entityExists != null
                    && detail.entityExists == true -> 3
            else -> 0
        }
    }

    /**
     * Only 1 and 2 have text, so 3 and 0 give an empty string.
     */
    fun getNewStatusText(type: Int): String {
        return when (type) {
            1 -> "New Item"
            2 -> "New Item Added"
            else -> ""
        }
    }

    /**
     * Falls back from displayName to scannedCode to id.
     */
    val title: String get() = detail.displayName ?: (detail.scannedCode ?:detail.id)

    val statusText: String get() {

        // Known statuses map to fixed labels and others are upper-cased in the default locale; a
        // null status gives an empty string.
        if(detail.status != null){
            return when (detail.status) {
                TASK_STATUS.MANUAL -> "MANUAL"
                TASK_STATUS.NOT_SCANNED -> "NOT SCANNED"
                TASK_STATUS.COMPLETED -> "COMPLETE"
                TASK_STATUS.SCANNED -> "SCANNED"
                else -> detail.status.uppercase(Locale.getDefault())
            }
        } else if (TextUtils.isEmpty(detail.status)) {
            return ""
        }

        return detail.status.uppercase(Locale.getDefault())
    }

    val auditStatusColor: Int get() {
        // Manual, scanned and complete are green, not-scanned is gray_5, and any other or null
        // status is gray_1.
        if(detail.status != null){
            return when (detail.status) {
                TASK_STATUS.MANUAL -> R.color.status_green
                TASK_STATUS.NOT_SCANNED -> R.color.gray_5
                TASK_STATUS.COMPLETED -> R.color.status_green
                TASK_STATUS.SCANNED -> R.color.status_green
                else -> R.color.gray_1
            }
        }
        return R.color.gray_1
    }

    companion object TASK_STATUS {
        const val MANUAL = "manual"
        const val NOT_SCANNED = "not-scanned"
        const val SCANNED = "scanned"
        const val COMPLETED = "complete"
    }
}
