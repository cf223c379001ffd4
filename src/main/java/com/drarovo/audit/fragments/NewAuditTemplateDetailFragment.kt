/*
 * Reuses AuditSummaryFragment for a template's detail screen. It hides both progress bars, leaves
 * progress display and progress-detail navigation empty, and enables every field plus the GPS
 * toggle. Duplicating copies the audit model via makeACopyForDuplicate and opens
 * NewDuplicateAuditFragment with the copy and the template flag.
 */
package com.drarovo.audit.fragments

import android.os.Bundle
import android.view.View
import com.drarovo.audit.fragments.redesign.AuditSummaryFragment
import com.drarovo.audit.model.AuditModel

class NewAuditTemplateDetailFragment : AuditSummaryFragment() {
    override fun duplicateAudit() {
        val bundle = Bundle().apply {
            putSerializable("AUDIT_MODEL", (this@NewAuditTemplateDetailFragment).model.auditModel.makeACopyForDuplicate())
            putSerializable("AUDIT_IS_TEMPLATE", this@NewAuditTemplateDetailFragment.isTemplate)
        }
        fragmentNavigator.navigateTo(
            NewDuplicateAuditFragment::class.java,
            true, true, true,
            bundle
        )
    }

    override fun enableFields() {
        binding.detailParent.enableAllFields()
        val btnRecordGpsPosition = binding.auditAdvancedOptions.recordGpsPositionToggleButton
        initGpsRecordButton(btnRecordGpsPosition)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs after super so the parent's view setup has finished and cannot show the bars
        // again.
        binding.progressBarLayout.visibility = View.GONE
        binding.progressBarDetails.visibility = View.GONE
    }
    override fun gotoAuditProgressDetail() {

    }

    override fun displayProgress(auditModel: AuditModel) {

    }
}
