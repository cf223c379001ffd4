/*
 * Shows and edits the advanced options of an audit held in an AuditSharedViewModel that is scoped
 * to the host activity, so every edit lands on the same audit object that other screens of that
 * activity read. onCreate obtains the model only when a user exists and otherwise pops the back
 * stack, so onViewCreated returns early when the model was never set. initView wires the click and
 * toggle listeners once, and these write straight into model.auditModel.audit. Each emission of
 * auditLiveData runs refreshView, which redraws the labels, toggles, dates and assignee summary
 * from the audit. Period, method, due-soon and e-mail user choices open dialogs through the parent
 * fragment manager, while the two field selectors are reused by tag or navigated to.
 */
package com.drarovo.audit.fragments.redesign

import android.app.DatePickerDialog
import android.app.DatePickerDialog.OnDateSetListener
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.DatePicker
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModelProvider
import com.drarovo.R
import com.drarovo.audit.dialog.AuditMethodSelectorDialog
import com.drarovo.audit.dialog.AuditPeriodSelectorDialog
import com.drarovo.audit.dialog.NumberPickerDialog
import com.drarovo.audit.dialog.redesign.AuditUsersDialog
import com.drarovo.audit.model.AuditDataManager
import com.drarovo.audit.model.AuditModel
import com.drarovo.audit.model.RecurrenceFilter
import com.drarovo.audit.utils.UIUtil
import com.drarovo.audit.viewmodel.AuditSharedViewModel
import com.drarovo.databinding.NewAuditAdvancedOptionsBinding
import com.drarovo.databinding.NewAuditAdvancedOptionsFragmentBinding
import com.drarovo.fragments.base.BaseFragment
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator
import com.drarovo.ui.UiTemplateData
import com.drarovo.ui.widgets.HeaderMenu
import com.drarovo.utils.DialogFactory
import com.drarovo.utils.PersistentUtil
import java.util.Calendar
import java.util.Date

open class AuditAdvancedOptionsFragment : BaseFragment(), BaseFragment.OnBackPressed {

    companion object {
        const val AUDIT_MODEL: String = "AUDIT_MODEL"
    }

    /**
     * Assigned in onCreate only when UiTemplateData has a user; callers that may run without one
     * check isModelInitialised first, as onViewCreated does.
     */
    lateinit var model: AuditSharedViewModel
    private var _binding: NewAuditAdvancedOptionsFragmentBinding? = null

    /**
     * Valid only between onCreateView and onDestroy; reading it outside that window throws because
     * _binding is null.
     */
    private val binding get() = _binding!!

    /**
     * Updating fields needs at least one entity group, so a null or empty list shows an info
     * dialog instead. The isAdded check keeps parentFragmentManager from being used while
     * detached. An existing selector found by its class simple name is switched to rather than
     * stacked again.
     */
    private fun openAutomaticallyUpdateFieldsSelector() {
        if (model.auditModel.audit.auditEntitiesAttribute == null || model.auditModel.audit.auditEntitiesAttribute.isEmpty()) {
            DialogFactory.showInfo(activity, "Group", "Please add at least one group to audit.");
        } else if (isAdded) {
            val fragment = parentFragmentManager.findFragmentByTag(AutomaticallyUpdateFieldsSelector::class.java.simpleName)
            if (fragment != null) {
                switchFragmentTo(fragment)
            } else {
                fragmentNavigator.navigateTo(AutomaticallyUpdateFieldsSelector::class.java, true, true, false, null)
            }
        }
    }

    /**
     * The listener stores the first value picked as dueSoonDays and closes the dialog, so only one
     * value is taken per opening; picking 3 writes 3 and shows "3 Days Before", the same format
     * refreshView uses.
     */
    private fun openDueSoonSelector(dueSoonSelector: TextView) {
        val picker = NumberPickerDialog.newInstance();
        val transaction = parentFragmentManager.beginTransaction()
        picker.show(transaction, NumberPickerDialog::class.java.simpleName)
        picker.valueChangeListener = NumberPicker.OnValueChangeListener { picker1: NumberPicker?, oldVal: Int, newVal: Int ->
            model.auditModel.audit.dueSoonDays = newVal
            dueSoonSelector.setText(newVal.toString() + " Days Before")
            picker.dismiss()
        }
    }

    /**
     * Uses the same rules as the automatic-update selector: it needs a non-empty group list and an
     * attached fragment, and it reuses a FieldsSelector found by tag before navigating to a new
     * one.
     */
    private fun openEditFieldsSelector() {
        if (model.auditModel.audit.auditEntitiesAttribute == null || model.auditModel.audit.auditEntitiesAttribute.isEmpty()) {
            DialogFactory.showInfo(activity, "Group", "Please add at least one group to audit.");
        } else if (isAdded) {
            val fragment = parentFragmentManager.findFragmentByTag(FieldsSelector::class.java.simpleName)
            if (fragment != null) {
                switchFragmentTo(fragment)
            } else {
                fragmentNavigator.navigateTo(FieldsSelector::class.java, true, true, false, null)
            }
        }
    }

    /**
     * Starts from the current moment, so the hour, minutes and seconds of now carry into the
     * result. The month is zero-based as DatePicker supplies it, so month 0 and day 15 give the
     * 15th of January. Calendar applies the three set fields together when time is read, so a
     * current day of 31 does not roll over when month 1 is set.
     */
    private fun createDate(year: Int, month: Int, day: Int): Date {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month)
        calendar[Calendar.DAY_OF_MONTH] = day
        return calendar.time
    }

    private fun openEmailUserSelector() {
        // Needs a loaded audit; the current e-mail user attributes are converted to users so the
        // dialog opens with them preselected.
        if (isAdded && model.auditLiveData.value != null) {
            val auditUsers = AuditDataManager.convertAuditUsersAttributeToUsers(model.auditModel.audit.auditEmailUsersAttributes)
            val userSelectorDialog = AuditUsersDialog.newInstanceForEmailUsers(auditUsers)
            userSelectorDialog.show(parentFragmentManager.beginTransaction(), AuditUsersDialog::class.java.getSimpleName())
        }
    }

    private fun openMethodSelector() {
        // The dialog gets no arguments from here and is tagged with its class simple name.
        val auditMethodSelectorDialog = AuditMethodSelectorDialog.newInstance()
        val transaction = parentFragmentManager.beginTransaction()
        auditMethodSelectorDialog.show(transaction, AuditMethodSelectorDialog::class.java.getSimpleName())
    }

    private fun openPeriodSelector() {
        val auditPeriodSelectorDialog = AuditPeriodSelectorDialog.newInstance()
        val transaction = parentFragmentManager.beginTransaction()
        auditPeriodSelectorDialog.show(transaction, AuditPeriodSelectorDialog::class.java.getSimpleName())
    }

    /**
     * Called from refreshView on every emission, so the click listeners are replaced each time.
     * The day, month and year variables start at today and are reloaded from the saved date on
     * each click, so the picker opens on the stored date when there is one. Both pickers set a
     * minimum date of the current time. This method only ever makes the scanning and due-soon
     * views visible and never hides them.
     */
    private fun setupDates(auditModel: AuditModel, startDateView: TextView, dueDateView: TextView, allowScanningView: View, dueSoonNotificationView: View) {
        val calendar = Calendar.getInstance()
        var day = calendar.get(Calendar.DAY_OF_MONTH)
        var month = calendar.get(Calendar.MONTH)
        var year = calendar.get(Calendar.YEAR)
        startDateView.setOnClickListener {
            if (auditModel.audit.startDate != null) {
                calendar.setTime(auditModel.audit.startDate)
                day = calendar.get(Calendar.DAY_OF_MONTH)
                month = calendar.get(Calendar.MONTH)
                year = calendar.get(Calendar.YEAR)
            }
            // The listener's year parameter shadows the outer year variable, so the chosen year is
            // the one used. Picking monthOfYear 2 and day 5 shows "5/3/" followed by the year,
            // because the month is shifted to one-based only for display.
            val dialog = DatePickerDialog(context!!, OnDateSetListener { datePicker: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int ->
                startDateView.setText("$dayOfMonth/${monthOfYear + 1}/$year")
                auditModel.setStartDate(createDate(year, monthOfYear, dayOfMonth))
            }, year, month, day)
            dialog.datePicker.setMinDate(System.currentTimeMillis())
            dialog.show()
        }
        val dueCalendar = Calendar.getInstance()
        var dueDay = dueCalendar.get(Calendar.DAY_OF_MONTH)
        var dueMonth = dueCalendar.get(Calendar.MONTH)
        var dueYear = dueCalendar.get(Calendar.YEAR)
        dueDateView.setOnClickListener {
            if (auditModel.audit.dueDate != null) {
                dueCalendar.setTime(auditModel.audit.dueDate)
                dueDay = dueCalendar.get(Calendar.DAY_OF_MONTH)
                dueMonth = dueCalendar.get(Calendar.MONTH)
                dueYear = dueCalendar.get(Calendar.YEAR)
            }
            val dialog = DatePickerDialog(context!!, OnDateSetListener { datePicker: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int ->
                dueDateView.setText("$dayOfMonth/${monthOfYear + 1}/$year")
                auditModel.setDueDate(createDate(year, monthOfYear, dayOfMonth))
                // Once a due date exists, the options that depend on it are revealed.
                allowScanningView.setVisibility(View.VISIBLE)
                dueSoonNotificationView.setVisibility(View.VISIBLE)
            }, dueYear, dueMonth, dueDay)
            dialog.datePicker.setMinDate(System.currentTimeMillis())
            dialog.show()
        }
        // Shows the saved dates in the same day/month/year form the pickers write, for example the
        // 5th of March as 5/3 followed by the year.
        if (auditModel.audit.startDate != null) {
            val displayCalendar = Calendar.getInstance()
            displayCalendar.setTime(auditModel.audit.startDate)
            startDateView.setText(displayCalendar[Calendar.DAY_OF_MONTH].toString() + "/" + (displayCalendar[Calendar.MONTH] + 1) + "/" + displayCalendar[Calendar.YEAR])
        }
        if (auditModel.audit.dueDate != null) {
            val displayCalendar = Calendar.getInstance()
            displayCalendar.setTime(auditModel.audit.dueDate)
            dueDateView.setText(displayCalendar[Calendar.DAY_OF_MONTH].toString() + "/" + (displayCalendar[Calendar.MONTH] + 1) + "/" + displayCalendar[Calendar.YEAR])
            allowScanningView.setVisibility(View.VISIBLE)
            dueSoonNotificationView.setVisibility(View.VISIBLE)
        }
    }

    fun isModelInitialised(): Boolean = ::model.isInitialized

    /**
     * Utility method that initialize the GPS record position toggle.
     *
     * @param recordGpsPositionToggleButton the button
     */
    protected fun initGpsRecordButton(recordGpsPositionToggleButton: SwitchCompat) {
        // Reads the restriction from the access rule at index 1. Any exception leaves it null, and
        // then only the final else runs: the toggle is enabled, nothing is persisted and its
        // visibility is left unchanged.
        var auditGpsRestriction: String? = null
        try {
            auditGpsRestriction = UiTemplateData.getAllSettings().userAccessRuleList[1].auditGpsRestriction
        } catch (ignore: Exception) {
        }
        // "allow_user" shows and enables the toggle and persists GPS as enabled; the chain below
        // then reaches its else and enables it again.
        if (!TextUtils.isEmpty(auditGpsRestriction) && auditGpsRestriction.equals("allow_user", ignoreCase = true)) {
            recordGpsPositionToggleButton.visibility = View.VISIBLE
            recordGpsPositionToggleButton.isEnabled = true
            PersistentUtil.setGpsLocationEnabled(context, true)
        }
        // "always_capture" and "never_capture" lock the toggle checked or unchecked and persist
        // the matching flag. Setting isChecked fires the listener from initView, so when an audit
        // is loaded, gpsLocation in the audit follows the restriction.
        if (auditGpsRestriction != null && auditGpsRestriction.equals("always_capture", ignoreCase = true)) {
            recordGpsPositionToggleButton.isChecked = true
            recordGpsPositionToggleButton.isEnabled = false
            PersistentUtil.setGpsLocationEnabled(context, true)
        } else if (auditGpsRestriction != null && auditGpsRestriction.equals("never_capture", ignoreCase = true)) {
            recordGpsPositionToggleButton.isEnabled = false
            recordGpsPositionToggleButton.isChecked = false
            PersistentUtil.setGpsLocationEnabled(context, false)
        } else recordGpsPositionToggleButton.isEnabled = true
    }

    /**
     * Each toggle listener writes into the audit only while auditLiveData holds a value.
     * refreshView also sets isChecked, which fires these listeners and writes the same value back.
     */
    protected fun initView(binding: NewAuditAdvancedOptionsBinding) {
        binding.assigendToFieldLabel.setOnClickListener { view: View? -> openEmailUserSelector() }
        binding.assigendToFieldValue.setOnClickListener { view: View? -> openEmailUserSelector() }
        binding.choosePeriod.setOnClickListener { view: View? -> openPeriodSelector() }
        binding.auditMethodSelector.setOnClickListener { view: View? -> openMethodSelector() }
        binding.dueSoonSelector.setOnClickListener { view: View? -> openDueSoonSelector(binding.dueSoonSelector) }
        binding.automaticallyUpdateFields.setOnClickListener { view: View? -> openAutomaticallyUpdateFieldsSelector() }
        binding.allowUsersToEditFields.setOnClickListener { view: View? -> openEditFieldsSelector() }
        binding.showAssetDetailToggle.setOnCheckedChangeListener { compoundButton: CompoundButton?, b: Boolean ->
            if (model.auditLiveData.value != null) {
                model.auditModel.audit.assetDetails = b
            }
        }
        binding.recordGpsPositionToggleButton.setOnCheckedChangeListener { compoundButton: CompoundButton?, b: Boolean ->
            if (model.auditLiveData.getValue() != null) {
                model.auditModel.audit.gpsLocation = b
            }
        }
        binding.showSignatureToggle.setOnCheckedChangeListener { compoundButton: CompoundButton?, b: Boolean ->
            if (model.auditLiveData.getValue() != null) {
                model.auditModel.audit.signatureRequiredToClose = b
            }
        }
        binding.allowScanning.setOnCheckedChangeListener { compoundButton: CompoundButton?, b: Boolean ->
            if (model.auditLiveData.getValue() != null) {
                model.auditModel.audit.allowScanningAfterDueDate = b
            }
        }
        // The GPS toggle label is built by UIUtil from the title and hint strings and two colours.
        binding.recordGpsPositionToggleButton.text = UIUtil.createTwoLineTextViewContent(
            resources.getString(R.string.audit_record_gps_location),
            resources.getString(R.string.audit_record_gps_location_hint),
            resources.getColor(R.color.gray_0),
            resources.getColor(R.color.gray_5),
            1.0f,
            0.7f
        )
    }

    /**
     * Refreshes the shared model before leaving. It requires model to be initialised, because the
     * !! does not guard a lateinit property.
     */
    override fun onBackPressed() {
        model!!.refresh()
        fragmentNavigator!!.handleBackPress()
    }

    override fun onClick(v: View?) {
        // Header cancel and header back both behave like the system back button; any other id is
        // ignored.
        when (v?.getId()) {
            (R.id.header_cancel),
            (R.id.header_back) -> {
                onBackPressed()
                return
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (UiTemplateData.hasUser()) {
            // Scoping the provider to the activity makes this the same model instance that other
            // fragments of the activity see.
            model = ViewModelProvider(activity!!).get(AuditSharedViewModel::class.java)
        } else {
            parentFragmentManager.popBackStack()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = NewAuditAdvancedOptionsFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    /**
     * Header text and configuration are set again on every resume; the navigator must be a
     * HeaderedFragmentNavigator, or the cast throws.
     */
    override fun onFragmentResume() {
        super.onFragmentResume()
        (fragmentNavigator as HeaderedFragmentNavigator).setHeaderText(resources.getString(R.string.advanced_options))
        refreshHeaderConfig()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!isModelInitialised()) return
        val auditAdvancedOptions = binding.auditAdvancedOptions
        // Listeners are attached before observing, so they already exist when the first refresh
        // sets the toggles. The observer is bound to viewLifecycleOwner and stops when the view is
        // destroyed.
        initView(auditAdvancedOptions)
        model.auditLiveData.observe(viewLifecycleOwner, { auditModel: AuditModel? ->
            if (auditModel != null) {
                refreshView(binding.auditAdvancedOptions, auditModel)
            }
        })
    }

    /**
     * The back header is set only for users allowed to create audits, and subclasses may override
     * this.
     */
    protected open fun refreshHeaderConfig() {
        if (UiTemplateData.getUser().allowToCreateAudit()) {
            (fragmentNavigator as HeaderedFragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_Back, this)
        }
    }

    /**
     * Rebuilds every control from auditModel on each emission; a null Boolean flag is shown
     * unchecked.
     */
    protected open fun refreshView(binding: NewAuditAdvancedOptionsBinding, auditModel: AuditModel) {
        // The period can be chosen for templates and for audits that have no id yet
        binding.choosePeriodSelector.setVisibility(if (!auditModel.isTemplate && (auditModel.isTemplate || !TextUtils.isEmpty(auditModel.id))) View.GONE else View.VISIBLE)
        binding.auditMethodSelector.setText(auditModel.getSelectedMethod().nameResource)
        binding.allowScanning.isChecked = auditModel.audit.allowScanningAfterDueDate ?: false
        binding.recordGpsPositionToggleButton.isChecked = auditModel.audit.gpsLocation ?: false
        // The GPS restriction rules are re-applied on every refresh, whether or not the toggle is
        // checked.
        initGpsRecordButton(binding.recordGpsPositionToggleButton)
        // A null dueSoonDays leaves whatever text the selector already shows.
        if (auditModel.audit.dueSoonDays != null) binding.dueSoonSelector.text = "${auditModel.audit.dueSoonDays} Days Before"
        setupDates(auditModel, binding.auditStartDate, binding.auditDueDate, binding.allowScanning, binding.dueSoonNotification)
        // Summarises the assignees. If the current user is one of three assignees, the text is
        // their name, "(Myself)" and "...+2". If the current user is not assigned, it is the first
        // assignee's name and "...+2". A current user who is the only assignee gets no suffix,
        // because the size check needs more than one.
        if (auditModel.audit.auditEmailUsersAttributes.isNotEmpty()) {
            var currentUserAssigned = ""
            val emailAssignedToMe = auditModel.isEmailAssignedToMe()
            if (emailAssignedToMe) {
                currentUserAssigned = currentUserAssigned + (auditModel.audit.auditEmailUsersAttributes.find { it.userId == UiTemplateData.getUser().id }?.userName + "(Myself)")
            }
            if (emailAssignedToMe && auditModel.audit.auditEmailUsersAttributes.size > 1 || !emailAssignedToMe && auditModel.audit.auditEmailUsersAttributes.isNotEmpty()) {
                currentUserAssigned = if (currentUserAssigned.length > 0) currentUserAssigned + "...+" + (auditModel.audit.auditEmailUsersAttributes.size - 1) else {
                    currentUserAssigned = auditModel.audit.auditEmailUsersAttributes[0].userName
                    if (auditModel.audit.auditEmailUsersAttributes.size > 1) currentUserAssigned + "...+" + (auditModel.audit.auditEmailUsersAttributes.size - 1) else currentUserAssigned
                }
            }
            binding.assigendToFieldValue.setText(currentUserAssigned)
        } else binding.assigendToFieldValue.setText("")
        // A non-empty recurrence list is turned into a readable period, and any other list shows
        // the does-not-repeat string.
        if (auditModel.audit.recurrenceAttributes != null && !auditModel.audit.recurrenceAttributes.isEmpty()) {
            binding.choosePeriod.setText(RecurrenceFilter.PERIOD.fromRecurrenceAttributes(auditModel.audit.recurrenceAttributes).toReadableString(context!!.resources))
        } else {
            binding.choosePeriod.setText(resources.getString(R.string.does_not_repeat))
        }
        // Each label reads "Yes" when at least one entity group has entries of that kind, and "No"
        // otherwise. With no groups, both labels keep their previous text.
        if (auditModel.audit.auditEntitiesAttribute != null && !auditModel.audit.auditEntitiesAttribute.isEmpty()) {
            val auditUpdateFields = auditModel.audit.auditEntitiesAttribute.find {
                it.auditUpdateFieldsAttributes.size > 0
            }
            if (auditUpdateFields != null) {
                binding.automaticallyUpdateFields.setText("Yes")
            } else {
                binding.automaticallyUpdateFields.setText("No")
            }
            val editFields = auditModel.audit.auditEntitiesAttribute.find {
                it.auditFieldsAttributes.size > 0
            }
            if (editFields != null) {
                binding.allowUsersToEditFields.setText("Yes")
            } else {
                binding.allowUsersToEditFields.setText("No")
            }
        }
        binding.showAssetDetailToggle.isChecked = auditModel.audit.assetDetails ?: false
        binding.showSignatureToggle.isChecked = auditModel.audit.signatureRequiredToClose ?: false
    }
}
