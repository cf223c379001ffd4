/*
 * Drives the audit progress screen: it loads the audit's tasks from NewAuditPresenter in pages,
 * shows them in a RecyclerView under a progress bar, and offers scanner, manual or chooser barcode
 * input when the current user may perform an open audit. Data flows from onStart through loadAudit
 * into initList. After that, the scroll listener appends further pages and the tab listener
 * replaces the list, with start, limit, columnName and isLoading as the shared paging state.
 * Barcode results come back through EventBus events and the AuditPerformHelper subclass built in
 * onCreate, whose callbacks update TaskModel details and refresh the adapter. EventBus
 * registration is dropped while the scanner is open and restored in onFragmentResume.
 */
package com.drarovo.audit.fragments

import android.app.AlertDialog
import android.content.DialogInterface
import android.location.Location
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarovo.R
import com.drarovo.audit.adapters.HFRecyclerView
import com.drarovo.audit.adapters.NewAuditSummaryAdapter
import com.drarovo.audit.dialog.ManualBarcodeDialog
import com.drarovo.audit.fragments.redesign.AuditSummaryFragment
import com.drarovo.audit.fragments.redesign.FieldConfiguration
import com.drarovo.audit.model.AuditModel
import com.drarovo.audit.model.TaskModel
import com.drarovo.audit.utils.AuditPerformHelper
import com.drarovo.audit.utils.UIUtil
import com.drarovo.data.exception.InvalidUserSessionException
import com.drarovo.databinding.NewAuditProgressDetailBinding
import com.drarovo.fragments.base.BaseFragment
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator
import com.drarovo.location.NewLocationHelper
import com.drarovo.presenters.NewAuditPresenter
import com.drarovo.sdk.data.dao.EntityObject
import com.drarovo.sdk.data.dto.AuditExpandDetailObjects
import com.drarovo.sdk.data.dto.NewAuditEntry
import com.drarovo.sdk.util.LogService
import com.drarovo.ui.UiTemplateData
import com.drarovo.ui.audit.fragments.AuditEntityDetailFragment
import com.drarovo.ui.widgets.HeaderMenu
import com.drarovo.ui.widgets.MyToast
import com.google.android.material.tabs.TabLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Audit progress screen: lists the audit's tasks page by page and adds barcode input
 * (scanner, manual entry or a chooser) for performing the audit.
 */
class NewAuditPerformFragment : BaseFragment() {

    /**
     * Built in onCreate as an anonymous subclass that forwards entry and navigation callbacks into
     * this fragment; set to null in onDestroy, so later uses go through ?. or !!.
     */
    private var auditPerformHelper: AuditPerformHelper? = null

    private lateinit var auditModel: AuditModel
    /**
     * Holds the tasks currently shown; replaced on the first page load and on tab changes, and
     * grown by addAll as further pages arrive.
     */
    private lateinit var auditTaskList: MutableList<TaskModel>
    /**
     * Created in initList once the first page has loaded; isAdapterInitialised guards code that
     * may run before that.
     */
    private lateinit var adapter: NewAuditSummaryAdapter
    /**
     * Read from the FROM_DETAIL argument (false when absent) and used by refreshHeaderConfig to
     * choose the reduced header.
     */
    private var fromDetail = false

    /**
     * Replaced in onCreateView by a manager built from the activity and attached to the list; the
     * scroll listener reads its counts from whichever instance this field holds.
     */
    private var linearLayoutManager = LinearLayoutManager(activity)
    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0
    private var pastVisiblesItems: Int = 0

    /**
     * Page number sent to the presenter. onStart resets it to 0 and loadAudit increments it before
     * the request, so the first request uses 1; the scroll listener increments it again for each
     * later page.
     */
    private var start = 0
    /**
     * Page size: 20 rows, raised to 40 in onCreate on tablets.
     */
    private var limit = 20
    /**
     * True when a new page may be requested. The scroll listener clears it before a request and
     * sets it back only when the callback gets a non-null model, so a null result leaves paging
     * stopped.
     */
    private var isLoading = true
    /**
     * Status filter sent with each request: "open" for tab 1, "completed" for tab 2 and empty for
     * tab 0.
     */
    private var columnName = ""

    private var _binding: NewAuditProgressDetailBinding? = null
    /**
     * Non-null view for code that runs between onCreateView and onDestroy; reading it outside that
     * window throws a NullPointerException.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The AUDIT_MODEL argument is required: a missing arguments bundle throws here, and a
        // value of another type fails the cast.
        auditModel = arguments!!.getSerializable(AUDIT_MODEL) as AuditModel
        if (resources.getBoolean(R.bool.isTablet)) {
            limit = 40
        }
        fromDetail = arguments?.getBoolean("FROM_DETAIL", false) ?: false

        EventBus.getDefault().register(this)
        // Needs a non-null activity at this point. The subclass routes onEntryComplete and
        // decideInputMethod back to the fragment's own private methods, and navigation to
        // fragmentNavigator.
        auditPerformHelper = object : AuditPerformHelper(auditModel, activity!!, context) {

            override fun onEntryComplete(entry: NewAuditEntry, entityId: String, isExistingEntry: Boolean) {
                this@NewAuditPerformFragment.onEntryComplete(entry, entityId, isExistingEntry)
            }

            override fun onAddCommentComplete(entry: NewAuditEntry, model: TaskModel, text: String, isExistingEntry: Boolean) {
                // Copies the saved entry's identifiers and flags onto the task detail, then
                // redraws just that row with refreshOnly rather than the whole list.
                model.detail.comment = text
                model.detail.objectId = entry.objectId
                model.detail.audit_entity_id = entry.audit_entity_id
                model.detail.entityExists = entry.entityExists
                model.detail.setNewItem(entry.newItem)
                model.detail.auditEntryId = entry.id
                adapter.refreshOnly(model)
            }

            override fun decideInputMethod() {
                this@NewAuditPerformFragment.decideInputMethod()
            }

            override fun <B : Fragment> navigateTo(fragmentClass: Class<B>, addToBackStack: Boolean, shouldKeepBackstack: Boolean, popBackStack: Boolean, bundle: Bundle?) {
                fragmentNavigator.navigateTo(fragmentClass, addToBackStack, shouldKeepBackstack, popBackStack, bundle)
            }

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = NewAuditProgressDetailBinding.inflate(inflater, container, false)
        linearLayoutManager = LinearLayoutManager(activity)
        binding.taskList.layoutManager = linearLayoutManager
        initScrollListener()
        binding.taskList.addItemDecoration(DividerItemDecoration(binding.taskList.context, linearLayoutManager.orientation))
        // Tab 1 (open) is selected before the listener below is attached, so this initial
        // selection does not trigger a reload.
        binding.progressTab.selectTab(binding.progressTab.getTabAt(1))
        binding.progressTab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Ignored until the first load has created the adapter. A tab change restarts
                // paging at page 1 with the new filter and replaces the list; for example, tab 2
                // loads page 1 of completed tasks.
                if (tab != null && isAdapterInitialised()) {
                    start = 1
                    columnName = when (tab.position) {
                        1 -> {
                            "open"
                        }
                        2 -> {
                            "completed"
                        }
                        else -> {
                            ""
                        }
                    }
                    var id = auditModel.id
                    NewAuditPresenter.loadAudit(context, false, id, limit, start, columnName) { model ->
                        if (model != null) {
                            auditModel.audit = model
                            auditTaskList = auditModel.allTasks as MutableList<TaskModel>
                            adapter.refresh(auditTaskList)
                        }
                    }
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {}

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

        })
        // Input controls appear only for a user allowed to perform this audit, and only while its
        // status is "open"; the method string picks which of the manual entry, scanner or chooser
        // buttons is set up.
        if (isUserAssignedToPerformThisAudit()) {
            binding.progressBarInfoText.visibility = View.VISIBLE
            if (auditModel.audit.status == "open") {
                binding.footerButtons.visibility = View.VISIBLE
                when (auditModel.audit.method) {
                    "manually_enter_id" -> {// manual input
                        binding.inputBarcode.visibility = View.VISIBLE
                        binding.prompt.visibility = View.GONE
                        binding.inputBarcode.setOnClickListener { inputBarcode() }
                    }
                    "barcode_scan" -> {// barcode scan
                        binding.scanAudit.visibility = View.VISIBLE
                        binding.prompt.visibility = View.GONE
                        binding.scanAudit.setOnClickListener { openScanner() }
                    }
                    "prompt_each_time" -> {
                        binding.scanAudit.visibility = View.GONE
                        binding.inputBarcode.visibility = View.GONE
                        binding.prompt.visibility = View.VISIBLE
                        binding.prompt.setOnClickListener { createChooserDialogue() }
                    }
                }
            }
        } else {
            // For users not allowed to perform this audit, all three input buttons are hidden.
            binding.scanAudit.visibility = View.GONE
            binding.inputBarcode.visibility = View.GONE
            binding.prompt.visibility = View.GONE
        }
        binding.finishAudit.setOnClickListener { finishAudit() }
        return binding.root
    }

    /**
     * Checks the lateinit adapter without reading it, since reading an uninitialised lateinit
     * property throws.
     */
    fun isAdapterInitialised() = ::adapter.isInitialized

    /**
     * Unregisters from EventBus so events posted while the scanner screen is in front do not reach
     * this fragment; onFragmentResume registers again. The helper's barcode is cleared before the
     * scanner opens, and the scanner receives scan_type 2 with the audit model.
     */
    private fun openScanner() {
        EventBus.getDefault().unregister(this)
        auditPerformHelper?.barcode = ""
        val arguments = Bundle()
        arguments.putInt("scan_type", 2)
        arguments.putSerializable(AUDIT_MODEL, auditModel)
        fragmentNavigator.navigateTo(AuditBarcodeScanner::class.java, true, true, false, arguments)
    }

    /**
     * True only when the user holds perform permission and either created the audit or is assigned
     * to it.
     */
    private fun isUserAssignedToPerformThisAudit(): Boolean {
        return if (UiTemplateData.getUser().allowPerformAudit()) {
            auditModel.isCreatedByMe || auditModel.isAssignedToMe
        } else {
            false
        }
    }

    /**
     * Shows or hides the finish button and the footer together from canUserFinishThisAudit, which
     * overrides the footer visibility set in onCreateView. An expired session is logged and leaves
     * both views as they were.
     */
    private fun refreshFinishCheck() {
        try {
            if (UiTemplateData.getUser() != null) {
                binding.finishAudit.visibility = if (canUserFinishThisAudit()) View.VISIBLE else View.GONE
                binding.footerButtons.visibility = if (!canUserFinishThisAudit()) View.GONE else View.VISIBLE
            }
        } catch (e: InvalidUserSessionException) {
            LogService.err("User session expired", "User session expired " + e.message)
        }
    }

    /**
     * An admin who is not assigned to the audit can never finish it. Otherwise the user needs
     * perform permission, and even then a sectionStatus of "completed" or "incomplete" blocks
     * finishing; for example, a non-admin with permission and sectionStatus "open" gets true.
     */
    private fun canUserFinishThisAudit(): Boolean {
        var canFinish = false
        if (UiTemplateData.getUser().isAdmin()) {
            if (!auditModel.isAssignedToMe) return canFinish
        }
        canFinish = UiTemplateData.getUser().allowPerformAudit()
        if (canFinish) {
            if (auditModel.sectionStatus == "completed" ||
                auditModel.sectionStatus == "incomplete") {
                canFinish = false
            }
        }
        return canFinish
    }

    /**
     * Called from both onResume and onFragmentResume, so the shared header shows this screen's
     * buttons and title whenever it returns to the front.
     */
    private fun refreshHeaderConfig() {
        // header visibility flags: full header normally, reduced header when opened from the detail screen
        if (!fromDetail)
            (fragmentNavigator as HeaderedFragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_BackAndInfo, this)
        else
            (fragmentNavigator as HeaderedFragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_Back, this)
        (fragmentNavigator as HeaderedFragmentNavigator).setHeaderText(getString(R.string.audit_progress_title))
    }

    /**
     * Pages forward only on downward scrolls (dy > 0), once the last loaded row is visible, that
     * is, when the first visible position plus the visible child count reaches the item count.
     */
    fun initScrollListener() {
        binding.taskList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0) {
                    visibleItemCount = linearLayoutManager.childCount
                    totalItemCount = linearLayoutManager.itemCount
                    pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition()
                    if (isLoading) {
                        if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                            // Stops once the pages already requested cover the total. With limit
                            // 20 and 45 items: start 1 gives 20 < 45 and loads page 2, start 2
                            // gives 40 < 45 and loads page 3, and start 3 gives 60, so no request
                            // is made.
                            if (start * limit < auditModel.audit.totalItemsCount.toInt()) {
                                start++
                                isLoading = false
                                // The filter is re-read from the selected tab so that appended
                                // pages match the current tab.
                                columnName = when (binding.progressTab.selectedTabPosition) {
                                    1 -> {
                                        "open"
                                    }
                                    2 -> {
                                        "completed"
                                    }
                                    else -> {
                                        ""
                                    }
                                }
                                // Page 1 comes from loadAudit, which replaces the whole audit;
                                // later pages come from loadAuditEntityObject, which returns only
                                // entity objects.
                                if (start == 1) {
                                    NewAuditPresenter.loadAudit(context, false, auditModel.id, limit, start, columnName) { model ->
                                        if (model != null) {
                                            isLoading = true
                                            auditModel.audit = model
                                            val taskList = auditModel.allTasks
                                            auditTaskList.addAll(taskList)
                                            adapter.addData(auditTaskList)
                                        }
                                    }
                                } else {
                                    NewAuditPresenter.loadAuditEntityObject(context, false, auditModel.id, limit, start, columnName) { model ->
                                        if (model != null) {
                                            isLoading = true
                                            (auditModel.audit.expandDetails.entitiesAttribute.get(0) as AuditExpandDetailObjects).entityObjects = model.entityObjects
                                            val taskList = auditModel.allTasks
                                            auditTaskList.addAll(taskList)
                                            adapter.addData(auditTaskList)
                                        }
                                    }
                                }
                            }
                            Log.e("mLayoutManager", "Last Item Wow !")
                        }
                    }
                }
            }
        })
    }

    /**
     * Each start reloads from page 1: start is reset to 0 so that loadAudit's increment makes it
     * 1, and the filter follows the tab currently selected.
     */
    override fun onStart() {
        super.onStart()
        refreshFinishCheck()
        start = 0
        columnName = when (binding.progressTab.selectedTabPosition) { 1 -> "open"; 2 -> "completed"; else -> "" }
        loadAudit()
    }

    /**
     * Replaces the task list with the loaded page, stores the audit's scanned count in the shared
     * companion field, rebuilds the adapter in initList and re-evaluates the finish button. A null
     * model leaves the screen unchanged.
     */
    private fun loadAudit() {
        start++
        NewAuditPresenter.loadAudit(context, false, auditModel.id, limit, start, columnName) { model ->
            if (model != null) {
                auditModel.audit = model
                auditTaskList = auditModel.allTasks as MutableList<TaskModel>
                scannedItemCount = auditModel.audit.scannedItemsCount.toInt()
                initList()
                refreshFinishCheck()
            }
        }
    }

    /**
     * Opens the summary screen with a copy from makeACopy and with FROM_DETAIL set to true.
     */
    private fun finishAudit() {
        val arguments = Bundle()
        val copy = auditModel.makeACopy()
        arguments.putSerializable(AUDIT_MODEL, copy)
        arguments.putBoolean("FROM_DETAIL", true)
        fragmentNavigator.navigateTo(NewAuditPerformSummaryFragment::class.java, true, true, false, arguments)
    }

    /**
     * Users who may create audits and who created this one get AuditSummaryFragment; all others
     * get NewAuditViewFragment. Both receive a copy flagged FROM_PERFORM.
     */
    private fun gotoAuditDetail() {
        val arguments = Bundle()
        val copy = auditModel.makeACopy()
        arguments.putSerializable(AUDIT_MODEL, copy)
        arguments.putBoolean("FROM_PERFORM", true)
        if (UiTemplateData.getUser().allowToCreateAudit() && auditModel.isCreatedByMe) {
            fragmentNavigator.navigateTo(AuditSummaryFragment::class.java, true, true, false, arguments)
        } else {
            fragmentNavigator.navigateTo(NewAuditViewFragment::class.java, true, true, false, arguments)
        }
    }

    /**
     * Handles the header buttons set up by refreshHeaderConfig: back leaves the screen and info
     * opens the audit detail.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.header_back -> {
                goBack()
            }
            R.id.header_info -> {
                gotoAuditDetail()
            }
        }
    }

    /**
     * Does nothing before the first load has built the adapter; afterwards it redraws the list and
     * the progress from the current task list.
     */
    private fun refreshList() {
        if (isAdapterInitialised()) {
            adapter.refresh(auditTaskList)
            displayProgress()
        }
    }

    private fun initList() {
        // Row taps open the comment editor only while the audit status is "open"; otherwise a
        // toast names the status.
        val listener = object : HFRecyclerView.OnItemClickListener<TaskModel> {

            override fun onItemClicked(item: TaskModel) {
                if (auditModel.audit.status == "open")
                    gotoEditComment(item)
                else
                    MyToast.show(activity, "Audit ${auditModel.audit.status}", Toast.LENGTH_SHORT)
            }

            override fun onLoadMoreClicked(item: TaskModel) {}

        }
        // A new adapter is created for every full load, replacing any previous one on the
        // RecyclerView.
        adapter = NewAuditSummaryAdapter(auditTaskList, listener)
        binding.taskList.adapter = adapter
        displayProgress()
    }

    /**
     * An empty entityId skips the row update entirely. Otherwise, the task under that entity whose
     * detail id matches the entry's objectId is marked "manual" or "scanned" and given the entry
     * id and flags; if no task matches, only the toast is shown.
     */
    private fun onEntryComplete(entry: NewAuditEntry, entityId: String, isExistingEntry: Boolean) {
        MyToast.showTop(activity, "Barcode captured successfully!", Toast.LENGTH_SHORT)
        if (!TextUtils.isEmpty(entityId)) {
            val task = auditModel.getTasks(entityId).firstOrNull { it.detail.id == entry.objectId }
            if (task != null) {
                if (entry.isManualStatus()) {
                    task.detail.status = "manual"
                } else {
                    task.detail.status = "scanned"
                }
                task.detail.auditEntryId = entry.id
                task.detail.entityExists = entry.entityExists
                task.detail.setNewItem(entry.newItem)
                adapter.refresh(auditTaskList)
                displayProgress()
            }
        }
    }

    /**
     * The percentage uses integer division and avoids dividing by zero: 15 scanned of 60 gives 25,
     * 1 of 3 gives 33, and a total of 0 gives 0. Both the bar and the text read the shared
     * companion count.
     */
    private fun displayProgress() {
        binding.progressBar.progress = if (auditModel.audit.totalItemsCount.toInt() > 0)
            scannedItemCount * 100 / auditModel.audit.totalItemsCount.toInt() else 0
        binding.progressBarText.text = "$scannedItemCount of ${auditModel.audit.totalItemsCount} Completed"
    }

    /**
     * Builds a title and a five-line EditText in code, prefilled with any existing comment and
     * limited by passing 240 to UIUtil.setEditTextMaxLength.
     */
    private fun gotoEditComment(model: TaskModel) {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        val titleText = TextView(context)
        titleText.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        titleText.text = "Comment"
        titleText.setTextColor(context!!.resources.getColor(android.R.color.black))
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        titleText.gravity = Gravity.CENTER
        val textInput = EditText(context)
        textInput.hint = "Input comment"
        textInput.setLines(5)
        UIUtil.setEditTextMaxLength(textInput, 240)
        textInput.setText(model.detail.comment ?: "")
        textInput.setTextColor(context!!.resources.getColor(R.color.gray_1))
        textInput.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        textInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        textInput.gravity = Gravity.CENTER
        layout.addView(titleText)
        layout.addView(textInput)
        val dialog = AlertDialog.Builder(activity)
                .setView(layout)
                .setPositiveButton("Save") { _, _ -> }
                .setNegativeButton("Cancel") { g, _ -> g.dismiss() }
                .show()
        // replaces the default positive handler so the dialog stays open while the comment is empty
        (dialog.getButton(AlertDialog.BUTTON_POSITIVE)).setOnClickListener {
            if (TextUtils.isEmpty(textInput.text.toString())) {
                MyToast.show(activity, "Please input a comment.", Toast.LENGTH_SHORT)
            } else {
                // The second argument is false for tasks whose status is "not-scanned" and true
                // for any other status.
                if (model.detail.status == "not-scanned") {
                    auditPerformHelper!!.addCommentForTask(model, false, textInput.text.toString())
                } else {
                    auditPerformHelper!!.addCommentForTask(model, true, textInput.text.toString())
                }
                dialog.dismiss()
            }
        }
    }

    private fun inputBarcode() {
        // Posting to the view's queue defers showing the dialog; if the view is gone, nothing is
        // shown. The dialog is shown through the parent fragment manager.
        view?.post {
            val newFragment: DialogFragment = ManualBarcodeDialog.newInstance(false, auditModel)
            val ft: FragmentTransaction = parentFragmentManager.beginTransaction()
            newFragment.show(ft, ManualBarcodeDialog::class.java.simpleName)
        }
    }

    /**
     * Lets the user pick the input method for each scan; the picked item calls the same
     * inputBarcode or openScanner used by the dedicated buttons.
     */
    private fun createChooserDialogue() {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        val titleText = TextView(context)
        titleText.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        titleText.text = "Barcode input"
        titleText.setTextColor(context!!.resources.getColor(android.R.color.holo_blue_light))
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        titleText.gravity = Gravity.CENTER
        val subtitle = TextView(context)
        subtitle.text = "Please choose a way to enter the Barcode"
        subtitle.setTextColor(context!!.resources.getColor(android.R.color.holo_blue_light))
        subtitle.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        subtitle.gravity = Gravity.CENTER
        layout.addView(titleText)
        layout.addView(subtitle)
        AlertDialog.Builder(activity)
                .setCustomTitle(layout)
                .setItems(R.array.audit_input_chooser) { dialog: DialogInterface?, which: Int ->
                    // item order: manual input, scanner, cancel
                    when (which) {
                        0 -> {
                            inputBarcode()
                        }
                        1 -> {
                            openScanner()
                        }
                        2 -> {
                            dialog?.dismiss()
                        }
                    }

                }
                .create().show()
    }

    /**
     * Called by the helper, so input restarts with the audit's configured method; an unrecognised
     * method string does nothing.
     */
    private fun decideInputMethod() {
        when (auditModel.audit.method) {
            "manually_enter_id" -> {
                inputBarcode()
            }
            "barcode_scan" -> {
                openScanner()
            }
            "prompt_each_time" -> {
                createChooserDialogue()
            }
        }
    }

    /**
     * These subscribers receive events posted by ManualBarcodeDialog and the detail screen. They
     * only arrive while this fragment is registered, which openScanner suspends.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(entityObject: ManualBarcodeDialog.OpenScanner) {
        openScanner()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(entityObject: ManualBarcodeDialog.OpenFieldConfiguration) {
        doUpdateFields(auditModel)
    }

    /**
     * Opens field configuration for the given model, with FROM_SCANNER set to false.
     */
    private fun doUpdateFields(auditModel: AuditModel) {
        val arguments = Bundle()
        arguments.putSerializable(AUDIT_MODEL, auditModel)
        arguments.putBoolean("FROM_SCANNER", false)
        fragmentNavigator.navigateTo(FieldConfiguration::class.java, true, true, false, arguments)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(entityObject: ManualBarcodeDialog.OpenManualBarcode) {
        inputBarcode()
    }

    /**
     * A found entity object is handed to the helper for processing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(entityObject: EntityObject) {
        auditPerformHelper?.dealWithFoundObject(entityObject)
    }

    /**
     * ASYNC delivery runs this handler on a background thread, so the search does not run on the
     * main thread; the serial number is trimmed first.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onEvent(serialNumber: ManualBarcodeDialog.ManualSerialNumber) {
        auditPerformHelper?.executeSearchBarcodeEntities(serialNumber.number.trim(), true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(detail: AuditEntityDetailFragment.BackFromDetail?) {
        // The parameter is nullable, so it is checked before being forwarded to the helper.
        if (detail != null) {
            auditPerformHelper?.onEventBackFromDetail(detail)
        }
    }

    /**
     * Starts location updates again once the permission arrives, under the same gpsLocation flag
     * as onViewCreated.
     */
    override fun onPermissonGranted() {
        if (auditModel.audit.gpsLocation != null && auditModel.audit.gpsLocation == true)
            locationHelper.startLocationUpdates(activity)
    }

    /**
     * Permission requests go through the fragment's permission helper with the current view, and
     * every location fix is written to AuditPerformHelper.LOCATION.currentLocation.
     */
    private val locationHelper: NewLocationHelper = object: NewLocationHelper() {

        override fun requestPermission(permission: String) {
            getPermissionHelper().requestPermission(view, permission)
        }

        override fun onLocationChanged(location: Location?) {
            AuditPerformHelper.LOCATION.currentLocation = location
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Location tracking runs only when the audit's gpsLocation flag is true; null counts as
        // off.
        if (auditModel.audit.gpsLocation != null && auditModel.audit.gpsLocation == true)
            locationHelper.startLocationUpdates(activity)
    }

    override fun onFragmentResume() {
        super.onFragmentResume()
        refreshHeaderConfig()
        displayProgress()
        // Re-registers only if not already registered, since registering the same subscriber twice
        // makes EventBus throw; this restores events after openScanner unregistered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        refreshList()
    }

    override fun onResume() {
        super.onResume()
        refreshHeaderConfig()
    }

    /**
     * Releases EventBus, location updates, the binding and the helper; once the helper is null,
     * event handlers that call it through ?. do nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        locationHelper.stopLocationUpdates(context)
        _binding = null
        auditPerformHelper = null
    }

    companion object {
        /**
         * Argument key for the AuditModel, used both to read this fragment's arguments and to pass
         * the model to other screens.
         */
        const val AUDIT_MODEL = "AUDIT_MODEL"
        /**
         * Lives in the companion object, so one value is shared by every instance of this
         * fragment; loadAudit sets it from the audit's scannedItemsCount.
         */
        var scannedItemCount = 0
    }

}
