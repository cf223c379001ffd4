/*
 * Shows a screen for changing an existing audit's settings: asset details, GPS recording, how
 * items are identified, and a required reason for the changes. onCreate reads the AuditModel from
 * the arguments, onCreateView binds the widgets, and onViewCreated fills them from the model.
 * Whether the GPS toggle can be changed depends on a user access rule. Saving happens only after
 * the header save is confirmed. The widget state is then copied into the model and into a fresh
 * AuditData, which is sent through NewAuditPresenter.updateAudit. On completion the result is
 * posted on EventBus and the back stack is popped.
 */
package com.drarovo.audit.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.SwitchCompat
import com.drarovo.R
import com.drarovo.audit.model.AuditModel
import com.drarovo.fragments.base.BaseFragment
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator
import com.drarovo.presenters.NewAuditPresenter
import com.drarovo.sdk.data.dao.UserAccessRule
import com.drarovo.sdk.data.dto.AuditData
import com.drarovo.ui.UiTemplateData
import com.drarovo.ui.widgets.HeaderMenu
import com.drarovo.utils.DialogFactory
import com.drarovo.utils.PersistentUtil
import org.greenrobot.eventbus.EventBus

class NewAuditUserEditFragment : BaseFragment() {

    lateinit var showAssetDetailToggle: SwitchCompat
    lateinit var additionalComments: AppCompatEditText
    private var isInEditMode = false
    /**
     * Set in onCreate from the fragment arguments, so every later lifecycle method and click
     * handler relies on it already being assigned.
     */
    private lateinit var auditModel:AuditModel

    lateinit var recordGpsPositionToggleButton: SwitchCompat
    lateinit var barcode_input_radiogroup: AppCompatRadioButton
     /**
      * Holds the inflated layout that onCreateView returns.
      */
     var viewMain: View?=null
    lateinit var prompt_input_radiogroup: AppCompatRadioButton
    lateinit var radio_prompt_each_time: AppCompatRadioButton

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.new_audit_user_edit, container,
            false
        )
        viewMain = view
        showAssetDetailToggle =
            view.findViewById<SwitchCompat>(R.id.showAssetDetailToggle)

        recordGpsPositionToggleButton =
            view.findViewById<SwitchCompat>(R.id.recordGpsPositionToggleButton)

        barcode_input_radiogroup =
            view.findViewById<AppCompatRadioButton>(R.id.barcode_input_radiogroup)

        additionalComments =
            view.findViewById<AppCompatEditText>(R.id.additionalComments)

        prompt_input_radiogroup =
            view.findViewById<AppCompatRadioButton>(R.id.prompt_input_radiogroup)

         radio_prompt_each_time =
            view.findViewById<AppCompatRadioButton>(R.id.radio_prompt_each_time)

        return viewMain
    }
    override fun onFragmentResume() {
        super.onFragmentResume()
        refreshHeaderConfig()
    }

    override fun onResume() {
        super.onResume()

        refreshHeaderConfig()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        refreshHeaderConfig()
        initEditAudit()
    }

    private fun initEditAudit() {
        // Widgets are filled only for a model with a non-null id; otherwise the layout defaults
        // stay.
        if (isEdit()) {
            // A null saved flag is shown as unchecked.
            showAssetDetailToggle.isChecked = auditModel.audit.assetDetails ?: false
            recordGpsPositionToggleButton.isChecked = auditModel.audit.gpsLocation ?: false

            // The access-rule handling, including the click listener, is only set up when the
            // saved audit already records GPS.
            if (recordGpsPositionToggleButton.isChecked)
                initGpsRecordButton()

            // Maps the stored method string to one radio button. A value matching none of the
            // three strings leaves every button as the layout set it.
            when {
                null == auditModel.audit.method -> {
                    return
                }
                auditModel.audit.method.equals("barcode_scan") -> {
                    barcode_input_radiogroup.isChecked=true
                }
                auditModel.audit.method.equals("manually_enter_id") -> {
                    prompt_input_radiogroup.isChecked = true
                }
                auditModel.audit.method.equals("prompt_each_time") -> {
                    radio_prompt_each_time.isChecked = true
                }
            }
        }
    }

    private fun initGpsRecordButton() {
        var gpsRestriction: String? = null
        try {

            // Reads the rule at index 1 of the list. Any exception, such as a list shorter than
            // two entries, is swallowed and leaves gpsRestriction null.
            val gpsAccessRule: UserAccessRule =
                UiTemplateData.getAllSettings().userAccessRuleList.get(1)

            gpsRestriction = gpsAccessRule.auditGpsRestriction

        } catch (e: Exception) {

        }

        // "allow_user" (case-insensitive) shows and enables the toggle and persists GPS as
        // enabled. Execution then continues to the checks below, which end in the listener branch.
        if (!TextUtils.isEmpty(gpsRestriction) &&
            gpsRestriction.equals("allow_user", true)
        ) {
            recordGpsPositionToggleButton.visibility = View.VISIBLE
            recordGpsPositionToggleButton.isEnabled = true

            // store this status
            PersistentUtil.setGpsLocationEnabled(context, true)
        }

        if (gpsRestriction != null && gpsRestriction.equals(
                "always_capture",
                true
            )
        ) {

            // "always_capture" locks the toggle on and persists GPS as enabled.
            recordGpsPositionToggleButton.isChecked = true
            recordGpsPositionToggleButton.isEnabled = false
            PersistentUtil.setGpsLocationEnabled(context, true)


        } else if (gpsRestriction != null && gpsRestriction.equals(
                "never_capture",
                true
            )
        ) {

            // "never_capture" locks the toggle off and persists GPS as disabled.
            recordGpsPositionToggleButton.isEnabled = false
            recordGpsPositionToggleButton.isChecked = false
            PersistentUtil.setGpsLocationEnabled(context, false)

        } else {

            // Any other value, including null and "allow_user", lets onClick police the toggle
            // against the persisted flag.
            recordGpsPositionToggleButton.setOnClickListener(this)

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the argument is missing or is not an AuditModel.
        auditModel = arguments?.getSerializable(AUDIT_MODEL) as AuditModel
        val navigator: HeaderedFragmentNavigator =
            fragmentNavigator as HeaderedFragmentNavigator
        navigator.setHeaderText(auditModel.audit.name)
    }

    private fun isEdit(): Boolean {
        return auditModel.id != null
    }

    private fun refreshHeaderConfig() {

        val navigator: HeaderedFragmentNavigator =
            fragmentNavigator as HeaderedFragmentNavigator
        // Called from onViewCreated, onResume and onFragmentResume. Each call restores the
        // cancel/save header with this fragment as its click listener when the screen becomes
        // active again.
        navigator.setHeaderConfiguration(HeaderMenu.Config_CancelAndSave, this)
    }

    override fun onClick(view: View?) {
        val id: Int? = view?.id
        if (id == R.id.recordGpsPositionToggleButton) {
            Toast.makeText(activity, "GPS clicked", Toast.LENGTH_SHORT).show()
            // If the persisted GPS flag is false, a tap that checked the toggle is undone.
            if (!PersistentUtil.getGpsLocationEnabled(context)) {
                recordGpsPositionToggleButton.setChecked(false)
            }
        } else if (id == R.id.header_back || id == R.id.header_cancel) {
            fragmentManager?.popBackStack()
        } else if (id == R.id.header_save) {
            // Nothing is saved unless the confirmation dialog's button is pressed.
            DialogFactory.changeAuditConfirmationDialogue(
                activity,
                DialogInterface.OnClickListener { dialogInterface: DialogInterface?, i: Int ->
                    saveAudit()
                })
        }
    }

    private fun saveAudit() {
        // A non-empty reason for the changes is required; otherwise a toast is shown and nothing
        // is written.
        if (!TextUtils.isEmpty(additionalComments.getText())) {
            auditModel.audit.assetDetails = showAssetDetailToggle.isChecked
            auditModel.audit.gpsLocation = recordGpsPositionToggleButton.isChecked
            // Always cleared here, whatever the audit held before.
            auditModel.audit.signatureRequiredToClose = false
            // The checks run in sequence, so if several buttons were checked the last match wins.
            // With none checked, the previous method is kept.
            if (barcode_input_radiogroup.isChecked)
                auditModel.audit.method = "barcode_scan"
            if (prompt_input_radiogroup.isChecked)
                auditModel.audit.method = "manually_enter_id"
            if (radio_prompt_each_time.isChecked)
                auditModel.audit.method = "prompt_each_time"
            auditModel.audit.comments = additionalComments.text.toString()

            // Only these six fields are copied into the update object.
            val auditData =   AuditData().makeANullCopy()
            auditData.id = auditModel.audit.id
            auditData.method = auditModel.audit.method
            auditData.gpsLocation=auditModel.audit.gpsLocation
            auditData.signatureRequiredToClose=auditModel.audit.signatureRequiredToClose
            auditData.assetDetails=auditModel.audit.assetDetails
            auditData.comments=auditModel.audit.comments
            // The callback receives the update result as it. That result is posted on the default
            // EventBus before the screen is popped.
            NewAuditPresenter.updateAudit(context,false,auditData){
                isInEditMode = false
                Toast.makeText(
                    activity, "Audit has been saved.",
                    Toast.LENGTH_SHORT
                )
                    .show()
                EventBus.getDefault().post(it)
                fragmentManager?.popBackStack()
            }

        } else {
            val message: String =  ("Please enter "
                    + getString(R.string.reason_for_changes))
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
        }
    }

    companion object {

        /**
         * Argument key under which callers must put the serialized AuditModel.
         */
        const val AUDIT_MODEL = "AUDIT_MODEL"
    }
}
