/*
 * Wraps an audit method key and maps the three known keys to display string resources.
 */
package com.drarovo.audit.model

import android.text.TextUtils
import com.drarovo.R
import java.io.Serializable

data class AuditMethod(val method: String) : Serializable {

    fun getName() = method

    /**
     * Unknown keys, NONE included, give -1, so callers must check before resolving it as a
     * resource.
     */
    val nameResource: Int get() {
        return when (method) {
            AuditMethodType.PROMPT -> R.string.audit_prompt
            AuditMethodType.BARCODE -> R.string.audit_barcode_scan
            AuditMethodType.MANUAL -> R.string.audit_manually_enter
            else -> -1
        }
    }

    object AuditMethodType {
        /**
         * Null or empty input becomes NONE.
         */
        fun createMethod(method: String?): AuditMethod = if (!TextUtils.isEmpty(method)) AuditMethod(method!!) else AuditMethod(NONE)

        const val PROMPT = "prompt_each_time"
        const val BARCODE = "barcode_scan"
        const val MANUAL = "manually_enter_id"
        const val NONE = "none"
    }
}
