/*
 * Shows a full-screen dialog for choosing one of three audit methods and writes the choice into a
 * view model shared with the host activity. onCreate reads the current selection from the shared
 * live data, or dismisses at once if that data is null. onCreateView binds the header and radio
 * group, then builds the options and checks the one matching the current method. Checking an
 * option stores its method key on the audit, calls refresh on the view model and closes the
 * dialog. Subclasses can override how options are listed, how a choice is published and how the
 * title is shown.
 */
package com.drarovo.audit.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.drarovo.R
import com.drarovo.audit.model.AuditMethod
import com.drarovo.audit.viewmodel.AuditSharedViewModel

open class AuditMethodSelectorDialog : DialogFragment() {

    companion object {

        fun newInstance(): AuditMethodSelectorDialog {
            return AuditMethodSelectorDialog()
        }
    }

    private var method: AuditMethod? = null

    private lateinit var auditSharedViewModel: AuditSharedViewModel

    private lateinit var headerLabel: AppCompatTextView
    private lateinit var entitiesGroup: RadioGroup

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
        // The provider is scoped to the activity, so this dialog gets the same instance the host
        // and other fragments of that activity use.
        auditSharedViewModel = ViewModelProvider(requireActivity()).get(AuditSharedViewModel::class.java)
        if (auditSharedViewModel.auditLiveData.value != null) {
            method = auditSharedViewModel.auditLiveData.value!!.getSelectedMethod()
        } else {
            // With no audit there is nothing to edit; the state-loss variant closes without
            // throwing if the host's state has already been saved.
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.new_audit_group_selector, container, false)
        view.findViewById<ImageView>(R.id.toolbar_close).setOnClickListener { dismiss() }
        headerLabel = view.findViewById(R.id.header_label)
        val title = getString(R.string.choose_audit_method)
        setTitle(title)
        entitiesGroup = view.findViewById(R.id.entities_radio_group)
        entitiesGroup.setOnCheckedChangeListener { _, checkedid -> chooseEntity(checkedid) }
        populateWithMethods()
        return view
    }

    override fun onStart() {
        super.onStart()
        // Set here because the dialog window exists by onStart; this overrides the window's
        // default size so the dialog fills the screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * Each option comes from the same row layout and is tagged with an AuditMethod holding its
     * key. At most one starts checked, the one whose key equals the current method, and none when
     * method is null.
     */
    protected open fun populateWithMethods() {

        val inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(R.layout.new_audit_entity_radio_button, entitiesGroup, false)
        val radioButton = view as AppCompatRadioButton
        val barcodeScanMethod = AuditMethod("barcode_scan")
        radioButton.setTag(barcodeScanMethod)
        // RadioGroup tracks the checked button by id, so each inflated row needs its own unique
        // id.
        radioButton.setId(View.generateViewId())
        radioButton.setText(getString(R.string.audit_barcode_scan))
        radioButton.isChecked = method != null && method!!.method == "barcode_scan"
        entitiesGroup.addView(radioButton)


        val inflater2 = LayoutInflater.from(activity)
        val view2 = inflater2.inflate(R.layout.new_audit_entity_radio_button, entitiesGroup, false)
        val radioButton2 = view2 as AppCompatRadioButton
        val manualEntryMethod = AuditMethod("manually_enter_id")
        radioButton2.setTag(manualEntryMethod)
        radioButton2.setId(View.generateViewId())
        radioButton2.setText(getString(R.string.audit_manually_enter))
        radioButton2.isChecked = method != null && method!!.method == "manually_enter_id"
        entitiesGroup.addView(radioButton2)


        val inflater3 = LayoutInflater.from(activity)
        val view3 = inflater3.inflate(R.layout.new_audit_entity_radio_button, entitiesGroup, false)
        val radioButton3 = view3 as AppCompatRadioButton
        val promptMethod = AuditMethod("prompt_each_time")
        radioButton3.setTag(promptMethod)
        radioButton3.setId(View.generateViewId())
        radioButton3.setText(getString(R.string.audit_prompt))
        radioButton3.isChecked = method != null && method!!.method == "prompt_each_time"
        entitiesGroup.addView(radioButton3)

    }

    /**
     * RadioGroup reports -1 when the check is cleared, and nothing is published then. Otherwise
     * the id is resolved to its child, and that button's tag is passed on.
     */
    private fun chooseEntity(checkedid: Int) {

        if (checkedid != -1) {
            val checkedIndex = entitiesGroup.indexOfChild(entitiesGroup.findViewById<View>(checkedid))
            val selectedEntityRadio = entitiesGroup.getChildAt(checkedIndex)

            if (selectedEntityRadio is AppCompatRadioButton) {
                pusblishSelection(selectedEntityRadio.getTag())
            }
        }
    }

    /**
     * Assumes the live data still holds a value. The audit is changed in place; for example,
     * checking the prompt row sets audit.method to "prompt_each_time", while a tag that is not an
     * AuditMethod sets it to null.
     */
    protected open fun pusblishSelection(obj: Any) {

        val auditModel = auditSharedViewModel.auditLiveData.value!!
        val audit = auditModel.audit

        audit.method = if (obj is AuditMethod) obj.method else null

        auditSharedViewModel.refresh()
        dismissAllowingStateLoss()
    }

    /**
     * headerLabel must already be bound, which is why onCreateView calls this only after
     * findViewById.
     */
    protected open fun setTitle(title: String) {
        headerLabel.setText(title)
    }
}
