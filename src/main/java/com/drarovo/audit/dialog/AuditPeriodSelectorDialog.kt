/*
 * A full-screen dialog fragment for editing the recurrence settings of the audit held in an
 * activity-scoped AuditSharedViewModel. onCreate turns the audit's current recurrence attributes
 * into a RecurrenceFilter working copy, or dismisses when there is no audit. onCreateView binds
 * the widgets and fills them from that filter before wiring listeners. Each listener then calls
 * prepareFilter, which copies widget state back into the filter and redraws the readable summary.
 * Saving converts the filter to attributes on the audit, asks the view model to refresh, and
 * closes; disabling a widget group also discards the filter in favour of a fresh default.
 */
package com.drarovo.audit.dialog

import android.app.Dialog
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider

import com.drarovo.R
import com.drarovo.audit.model.RecurrenceFilter
import com.drarovo.audit.viewmodel.AuditSharedViewModel
import com.drarovo.sdk.util.Utils
import com.google.android.material.button.MaterialButton

import java.util.Calendar
import java.util.Date
import java.util.LinkedHashSet

class AuditPeriodSelectorDialog : DialogFragment() {
    /**
     * Root of the inflated layout; it and the widget fields below are only bound in onCreateView,
     * so touching them earlier throws UninitializedPropertyAccessException.
     */
    lateinit var parent: View
    lateinit var toolbar_close: ImageView;
    lateinit var saveRecurrence: MaterialButton
    lateinit var repeatCount: AppCompatEditText
    lateinit var stopsNever: AppCompatRadioButton
    lateinit var stopsAfter: AppCompatRadioButton
    lateinit var stopsAfterCount: AppCompatEditText
    lateinit var stopsAfterCountLabel: AppCompatTextView
    lateinit var repeatsSpinner: AppCompatSpinner
    lateinit var repeatsToggle: SwitchCompat
    lateinit var custom_recurrence: LinearLayoutCompat
    lateinit var auditsWillAppear: AppCompatEditText
    lateinit var selectedRecurrency: AppCompatTextView

    private lateinit var auditSharedViewModel: AuditSharedViewModel
    /**
     * Working copy edited by the form; it is replaced in onCreate from the audit's attributes and
     * again by every disabling call to setViewAndChildrenEnabled.
     */
    private var recurrenceFilter: RecurrenceFilter = RecurrenceFilter()


    /**
     * Every rebuild marks the filter as custom, whatever the other fields hold.
     */
    private fun dealWithRecurrency() =
        run {
            recurrenceFilter.recurrence = RecurrenceFilter.RECURRENCE_CUSTOM
        }

    // Repeat period codes: 11 day, 21 week, 31 month, 41 year
    private fun dealWithRepeats()  {
        // A null parse result is stored as -1, which the check below treats as no count, leaving
        // the previous period untouched.
        val nbr = Utils.parseInteger(repeatCount.text.toString())
        recurrenceFilter.repeatCount = nbr?:-1

        if(recurrenceFilter.repeatCount>-1) {
            // selectedItem is compared by equality with plain strings, so a selection other than
            // these four labels keeps the old period; for example "3" with "Week" gives
            // repeatCount 3 and REPEAT_WEEK.
            val selected = repeatsSpinner.selectedItem
            if(selected=="Day") {
                recurrenceFilter.repeatPeriod = RecurrenceFilter.REPEAT_DAY
            }
            else if(selected=="Week") {
                recurrenceFilter.repeatPeriod = RecurrenceFilter.REPEAT_WEEK
            }
            else if(selected=="Month") {
                recurrenceFilter.repeatPeriod = RecurrenceFilter.REPEAT_MONTH
            }
            else if(selected=="Year") {
                recurrenceFilter.repeatPeriod = RecurrenceFilter.REPEAT_YEAR
            }
        }
    }

    private fun dealWithRepeatsOn() {
        // Always replaced by a new empty ordered set, so any days chosen elsewhere are cleared on
        // each rebuild.
        recurrenceFilter.repeatsOn = LinkedHashSet<String>();
    }

    // Stops codes: 111 never, 211 after a number of occurrences
    private fun dealWithStops() {
        // Keeps the two radio buttons exclusive by hand; when neither is checked the stored stops
        // value stays as it was.
        if(stopsNever.isChecked) {
            stopsAfter.isChecked=false
            recurrenceFilter.stops = RecurrenceFilter.STOPS_NEVER
        } else if(stopsAfter.isChecked) {
            stopsNever.isChecked=false

            recurrenceFilter.stops=RecurrenceFilter.STOPS_ATER;
            val nbr = Utils.parseInteger(stopsAfterCount.text.toString())
            // An empty or unparseable count becomes -1 rather than leaving the earlier value.
            recurrenceFilter.stopsAfter=nbr?:-1

        }
    }

    private fun getDateFromDatePicker(day:Int,month:Int,year:Int): Date {
        val calendar = Calendar.getInstance()
        calendar.set(year, month, day)
        return calendar.getTime()
    }



    /**
     * Runs on every edit, so the filter always mirrors the whole form rather than just the widget
     * that changed; the summary is redrawn last so it sees the finished filter.
     */
    private fun prepareFilter() {
        dealWithRecurrency()
        dealWithRepeats()
        dealWithStops()
        dealWithRepeatsOn()

        val nbr = Utils.parseInteger(auditsWillAppear.text.toString())
        recurrenceFilter.willAppear = nbr?:-1
        refreshReadableRecurrency()
    }
    private fun prepopulateWithData() {
        // Only positive counts are written back, so 0 and the -1 placeholder leave the field
        // empty.
        if(recurrenceFilter.repeatCount>0) {
            repeatCount.setText(recurrenceFilter.repeatCount.toString())
        }

        if(recurrenceFilter.willAppear>0) {
            auditsWillAppear.setText(recurrenceFilter.willAppear.toString())
        }

        // A stored month period selects spinner position 0 and a year period position 1; other
        // periods leave the spinner where it is.
        when(recurrenceFilter.repeatPeriod) {
            RecurrenceFilter.REPEAT_MONTH -> { repeatsSpinner.setSelection(0) }
            RecurrenceFilter.REPEAT_YEAR -> { repeatsSpinner.setSelection(1)}
        }

        when(recurrenceFilter.stops) {
            // These clicks and setText calls run before any listener is attached, so they only set
            // the radio and field state and do not trigger prepareFilter.
            RecurrenceFilter.STOPS_NEVER -> {  stopsAfterCount.setText(recurrenceFilter.stopsAfter.toString());stopsNever.performClick() }
            RecurrenceFilter.STOPS_ATER ->  {stopsAfter.performClick();stopsAfterCount.setText(recurrenceFilter.stopsAfter.toString())}
             else -> {  }
        }
    }

    private fun refreshReadableRecurrency() {

        // The choice rests on whether the audit in auditModel already has attributes, not on the
        // toggle, so the text reads does-not-repeat until attributes exist there.
        if( auditSharedViewModel.auditModel.audit.recurrenceAttributes==null) {
            selectedRecurrency.setText(resources.getString(R.string.does_not_repeat))
        } else {
            selectedRecurrency.setText(recurrenceFilter.toReadableString(requireContext().resources))
        }
    }

    private fun saveFilter() {
        if(repeatsToggle.isChecked ) {
            // When the filter has content it is rebuilt from the form first; otherwise the audit's
            // recurrence is cleared, the same result as turning the toggle off.
            if( !recurrenceFilter.isEmpty(resources)) {
                prepareFilter()
                val attributes = recurrenceFilter.toRecurrenceAttributes()
                // Carrying over the existing id (null when there were none) ties the new
                // attributes to the record they replace; this expects auditLiveData to hold a
                // value.
                attributes.id = auditSharedViewModel.auditLiveData.value!!.audit.recurrenceAttributes?.id
                auditSharedViewModel.auditLiveData.value!!.audit.recurrenceAttributes=attributes
            } else {
                auditSharedViewModel.auditLiveData.value!!.audit.recurrenceAttributes = null
            }
        } else {
            auditSharedViewModel.auditLiveData.value!!.audit.recurrenceAttributes = null
        }
        auditSharedViewModel.refresh()
        dismissAllowingStateLoss()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)

        // Scoped to the activity so the audit edited here is the same instance other screens of
        // that activity observe.
        auditSharedViewModel = ViewModelProvider(requireActivity())[AuditSharedViewModel::class.java]
        if (auditSharedViewModel.auditLiveData.value != null) {
            recurrenceFilter = RecurrenceFilter.PERIOD.fromRecurrenceAttributes(auditSharedViewModel.auditLiveData.value!!.audit.recurrenceAttributes)
        } else {
            dismissAllowingStateLoss()
        }
    }

    /**
     * Walks the view tree depth first, setting enabled state and text colour on every TextView,
     * which includes edit texts and radio buttons; a disabling call also swaps recurrenceFilter
     * for a default one at each node visited.
     */
    private fun setViewAndChildrenEnabled(
        view: View,
        enabled: Boolean
    ) {
        if(!enabled) {
            recurrenceFilter = RecurrenceFilter();
        }
        view.setEnabled(enabled)
        if(!enabled) {
            val colorFilterInactive = PorterDuffColorFilter(resources.getColor(R.color.gray_3),
                PorterDuff.Mode.MULTIPLY)
            if (view is TextView) {
                view.setTextColor(resources.getColor(R.color.gray_3))
            }

        } else {
            if (view is TextView) {
                view.setTextColor(resources.getColor(R.color.gray_0))
            }
        }
        if (view is ViewGroup) {
            val childCount = view.childCount
            for (i in 0 until childCount) {
                val child = view.getChildAt(i)
                setViewAndChildrenEnabled(child, enabled)
            }
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        parent = inflater.inflate(R.layout.new_audit_period_selector, container, false)
        toolbar_close = parent.findViewById(R.id.toolbar_close);
        saveRecurrence =parent.findViewById(R.id.saveRecurrence);
        repeatCount =parent.findViewById(R.id.repeatCount);
        stopsNever =parent.findViewById(R.id.stopsNever);
        stopsAfter =parent.findViewById(R.id.stopsAfter);
        stopsAfterCount =parent.findViewById(R.id.stopsAfterCount);
        stopsAfterCountLabel =parent.findViewById(R.id.stopsAfterCountLabel);
        repeatsSpinner =parent.findViewById(R.id.repeatsSpinner);
        repeatsToggle= parent.findViewById(R.id.repeatsToggle);
        custom_recurrence= parent.findViewById(R.id.custom_recurrence);
        auditsWillAppear = parent.findViewById(R.id.auditsWillAppear);
        selectedRecurrency= parent.findViewById(R.id.selectedRecurrency);
        // Closes without saving; the audit is left unchanged.
        toolbar_close.setOnClickListener {
            dismiss();
        }

        val calendar = Calendar.getInstance()
        calendar.time =  recurrenceFilter.stopsOn
        prepopulateWithData();
        saveRecurrence.setOnClickListener {
            saveFilter()
        }
        // Picking never rebuilds the filter and then greys out the count field and its label.
        stopsNever.setOnClickListener {
            stopsAfter.isChecked=false
            prepareFilter()
            setViewAndChildrenEnabled(stopsAfterCount,false)
            setViewAndChildrenEnabled(stopsAfterCountLabel,false)
        }
        // Picking after rebuilds the filter and re-enables the count field and its label.
        stopsAfter.setOnClickListener {
            stopsNever.isChecked=false
            prepareFilter()
            setViewAndChildrenEnabled(stopsAfterCount,true)
            setViewAndChildrenEnabled(stopsAfterCountLabel,true)
        }
        repeatsSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>,
                view: View,
                position: Int,
                id: Long
            ) {
                prepareFilter()
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {
            }
        }
        // The toggle switches the whole custom section and rebuilds the filter; the save button is
        // enabled here but never disabled by this listener.
        repeatsToggle.setOnCheckedChangeListener{ compoundButton, isChecked ->

            setViewAndChildrenEnabled(custom_recurrence, isChecked)
            prepareFilter()
            refreshReadableRecurrency()
            if(isChecked) {
                saveRecurrence.isEnabled=isChecked
            }
            // Even when the section is enabled, the count widgets stay inactive unless after is
            // the chosen stop rule.
            if(!stopsAfter.isChecked) {
                setViewAndChildrenEnabled(stopsAfterCount,false)
                setViewAndChildrenEnabled(stopsAfterCountLabel,false)
            }
            }
        // Every keystroke in the count field rebuilds the full filter and summary.
        stopsAfterCount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                prepareFilter()
            }

            override fun afterTextChanged(editable: Editable?) {

            }
        })
        // The appearance count feeds willAppear through prepareFilter, with -1 for text that does
        // not parse.
        auditsWillAppear.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                prepareFilter()
            }

            override fun afterTextChanged(editable: Editable?) {

            }
        })
        // Changing the repeat count may also update the period, since dealWithRepeats only reads
        // the spinner for counts of 0 or more.
        repeatCount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                prepareFilter()
            }

            override fun afterTextChanged(editable: Editable?) {

            }
        })

        // This runs after the listeners are attached, so if it changes the switch state the change
        // listener also runs; the next line applies the enabled state either way.
        repeatsToggle.setChecked( auditSharedViewModel.auditModel.audit.recurrenceAttributes!=null)
        saveRecurrence.setChecked( auditSharedViewModel.auditModel.audit.recurrenceAttributes!=null)
        setViewAndChildrenEnabled(custom_recurrence,auditSharedViewModel.auditModel.audit.recurrenceAttributes!=null)

        // Final redraw so the summary reflects the state after all the setup calls above.
        refreshReadableRecurrency()
        return parent
    }

    override fun onStart() {
        super.onStart()
        val dialog: Dialog? = dialog
        // Stretches the dialog window to match its parent in both directions, working with the
        // FullScreenDialogStyle set in onCreate.
        dialog?.run {
            val width = ViewGroup.LayoutParams.MATCH_PARENT
            val height = ViewGroup.LayoutParams.MATCH_PARENT
            dialog.window?.setLayout(width, height)
        }
    }

    companion object {
        /**
         * Takes no arguments; all the state comes from the shared view model when the fragment is
         * created.
         */
        fun newInstance(): AuditPeriodSelectorDialog {
            return AuditPeriodSelectorDialog()
        }
    }
}
