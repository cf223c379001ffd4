/*
 * Shows an audit summary whose progress block turns green with an "everything scanned" message
 * once the audit is closed. It also keeps the view current by swapping in AuditData events
 * received on the main thread through EventBus.
 */
package com.drarovo.audit.fragments

import android.content.res.ColorStateList
import android.view.View
import com.drarovo.R
import com.drarovo.audit.fragments.redesign.AuditSummaryFragment
import com.drarovo.audit.model.AuditModel
import com.drarovo.sdk.data.dto.AuditData
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NewAuditViewFragment : AuditSummaryFragment() {

    override fun displayProgress(auditModel: AuditModel) {
        super.displayProgress(auditModel)
        // Only the status "closed" gets the green text, tint and details message. Every other
        // status hides the details line.
        if (auditModel.audit.status == "closed") {
            binding.progressBarText.setTextColor(
                resources.getColor(
                    R.color.status_green
                )
            )
            binding.progressBar.progressTintList = ColorStateList.valueOf(
                resources.getColor(
                    R.color.status_green
                )
            )
            binding.progressBarDetails.text = getString(R.string.everything_scanned)
            binding.progressBarDetails.setTextColor(
                resources.getColor(
                    R.color.status_green
                )
            )
        } else {
            binding.progressBarDetails.visibility = View.GONE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(auditData: AuditData) {
        // An event is ignored until the shared live data holds a value. After that, the new
        // AuditData replaces the audit on the model and the view is redrawn.
        if (model.auditLiveData.value != null) {
            model.auditModel.audit = auditData
            refreshView(model.auditModel)
        }
    }
}
