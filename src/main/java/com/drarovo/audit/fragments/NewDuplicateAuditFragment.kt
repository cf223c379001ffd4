/*
 * Prepares the create-audit screen from a copy of an existing audit or template. The source is
 * read from the arguments, renamed, and stripped of its users and dates. It is then placed in the
 * activity-scoped AuditSharedViewModel, and the header text names the action.
 */
package com.drarovo.audit.fragments

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.drarovo.audit.fragments.redesign.CreateAuditFragment
import com.drarovo.audit.model.AuditModel
import com.drarovo.audit.viewmodel.AuditSharedViewModel
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator

open class NewDuplicateAuditFragment : CreateAuditFragment() {

    override fun initData(bundle: Bundle?) {
        duplicate = true
        // A missing bundle, missing key or value of another type gives null, and the screen then
        // goes back instead of opening.
        val auditModel = bundle?.getSerializable("AUDIT_MODEL") as? AuditModel
        isTemplate = bundle?.getBoolean("AUDIT_IS_TEMPLATE", false) ?: false
        if (auditModel != null) {
            // For example, "Site check" becomes "Duplicate - Site check". Users and due and start
            // dates are cleared so that the copy starts unassigned and undated.
            auditModel.audit.name = "Duplicate - ${auditModel.audit.name}"
            auditModel.audit.auditUsersAttributes.clear()
            auditModel.audit.dueDate = null
            auditModel.audit.startDate = null

            // The model is scoped to the activity, so other fragments in that activity share the
            // same instance. This needs the fragment to be attached, because activity!! throws
            // otherwise.
            model = ViewModelProvider(activity!!).get(AuditSharedViewModel::class.java)
            model.create(auditModel)
        } else {
            goBack()
        }
    }

    override fun refreshHeaderConfig() {
        super.refreshHeaderConfig()

        (fragmentNavigator as HeaderedFragmentNavigator)
            .setHeaderText(if (isTemplate) "Duplicate Template" else "Duplicate Audit")
    }

}
