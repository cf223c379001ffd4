/*
 * Shows one audit's progress summary: a progress bar, entity tabs and a paged list of task rows,
 * where each row opens a comment dialog. onCreate reads the serialized AuditModel from the
 * arguments and builds an AuditPerformHelper whose callbacks send navigation and saved comments
 * back into this fragment's adapter. onCreateView builds the tabs and listeners, then calls
 * loadAudit, whose result creates the adapter. After that, tab changes and downward scrolling
 * fetch pages through NewAuditPresenter and replace or append rows. These callbacks all share
 * auditModel.audit, auditTaskList, start and isLoading, and header buttons reach onClick.
 */
package com.drarovo.audit.fragments

import android.app.AlertDialog
import android.content.DialogInterface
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

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drarovo.R
import com.drarovo.audit.adapters.HFRecyclerView
import com.drarovo.audit.adapters.NewAuditSummaryAdapter
import com.drarovo.audit.fragments.redesign.AuditSummaryFragment
import com.drarovo.audit.model.AuditModel
import com.drarovo.audit.model.TaskModel
import com.drarovo.audit.utils.AuditPerformHelper
import com.drarovo.audit.utils.UIUtil
import com.drarovo.databinding.NewAuditSummaryFragmentBinding
import com.drarovo.fragments.base.BaseFragment
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator
import com.drarovo.presenters.AuditPresenter
import com.drarovo.presenters.CommonPresenter
import com.drarovo.presenters.NewAuditPresenter
import com.drarovo.sdk.data.dao.Audit
import com.drarovo.sdk.data.dao.AuditEntry
import com.drarovo.sdk.data.dto.AuditExpandDetailObjects
import com.drarovo.sdk.data.dto.NewAuditEntry
import com.drarovo.ui.UiTemplateData
import com.drarovo.ui.widgets.HeaderMenu
import com.drarovo.ui.widgets.MyToast
import com.drarovo.utils.DateUtil
import com.google.android.material.tabs.TabLayout


class NewAuditPerformSummaryFragment : BaseFragment(), CommonPresenter.OnAuditCallback {

    /**
     * Set in onCreateView and cleared in onDestroy. The loadAudit callback checks this field
     * before touching views, because the result can arrive after the view is gone.
     */
    private var _binding: NewAuditSummaryFragmentBinding? = null

    // This property is only valid between onCreateView and
    // onDestroy.
    private val binding get() = _binding!!
    /**
     * Assigned in onCreate from the AUDIT_MODEL argument. Almost every method reads it, so none of
     * them may run before onCreate.
     */
    private lateinit var auditModel: AuditModel
    private var fromDetail = false
    /**
     * These three scroll metrics are overwritten on each downward scroll and are only read inside
     * that same callback.
     */
    private var pastVisiblesItems = 0
    private var visibleItemCount = 0
    private var totalItemCount = 0
    /**
     * One-based page number. start * limit gives the item count that the loaded pages cover, for
     * example 2 * 20 = 40.
     */
    private var start = 1
    private var limit = 20
    /**
     * Shared by the list and both scroll listeners, which read visible positions from it.
     */
    private val linearLayoutManager = LinearLayoutManager(activity)
    /**
     * True means a new page request may start. It is cleared when a request is sent and set back
     * only when a non-null page arrives.
     */
    private var isLoading = true

    companion object {
        /**
         * Argument key for the boolean that refreshHeaderConfig uses to choose between back-only
         * and back-plus-info headers.
         */
        const val FROM_DETAIL = "FROM_DETAIL"
        const val FROM_PERFORM = "FROM_PERFORM"
    }



    private lateinit var auditPerformHelper: AuditPerformHelper
    /**
     * Reassigned from auditModel.allTasks on every first-page load. Page loads append to it.
     */
    private lateinit var auditTaskList: MutableList<TaskModel>

    private lateinit var adapter: NewAuditSummaryAdapter // must be lateinit as initialization
    // is async
    private fun createReopenAuditDialog(callback: (Boolean) -> Unit) {
        // Calls back with true on Confirm and false on Cancel, each after dismissing. Closing the
        // dialog with back or an outside tap invokes neither.
        AlertDialog.Builder(activity)
            .setTitle("Reopen Audit")
            .setMessage("Reopening audit will move audit from Closed status to Open for all assigned users. Audited items will keep completed status")
            .setPositiveButton("Confirm") { dialog, _ ->
                dialog.dismiss()
                callback(true)
            }
            .setNeutralButton("Cancel") { dialog, _ ->
                dialog.dismiss()
                callback(false)
            }
            .show()
    }

    private fun displayProgress(){
        // The total counts listed items plus custom records, so unlisted items also count toward
        // completion.
        val totalAssetCount = auditModel.audit.totalItemsCount.plus(auditModel.audit.customRecords.size)

        // Integer percentage. For example, 7 scanned of 30 gives 700 / 30 = 23. The guard avoids
        // dividing by zero when the audit has no items.
        binding.progressBar.progress = if(totalAssetCount > 0){
            auditModel.audit.scannedItemsCount.let{
                (it*100)/totalAssetCount
            }
        }else{
            0
        }
        // Uses the same total as the bar so the label and the bar agree.
        binding.progressBarText.text = "${auditModel.audit.scannedItemsCount} of ${totalAssetCount} Completed"
    }


    /**
     * "all" yields the full auditTaskList, an entity id that entity's tasks, and "unlisted" the
     * custom record tasks. A null tag gives a new empty list, so callers never receive null.
     */
    private fun filterListByTab() : MutableList<TaskModel>{
        // The tag comes from the selected tab as set in initTabs. "all" returns auditTaskList
        // itself, not a filtered copy.
        return when (val currentTabEntity = getSelectedEntityId()) {
            "all" -> auditTaskList
            "unlisted" -> auditModel.getCustomRecordsTasks()
            null -> mutableListOf<TaskModel>()
            else -> {
                // Entity tabs are tagged with entityId, so the match is by id. When the audit has
                // a single entity, its "All" tab carries that entity's id and lands here too.
                auditTaskList.filter { it.entityId == currentTabEntity }.toMutableList()
            }
        }
    }

    /**
     * Returns null when no tab is selected or the tag is not a String.
     */
    private fun getSelectedEntityId(): String? {
        val tab = binding.progressTab.getTabAt(binding.progressTab.selectedTabPosition)
        return tab?.tag as? String
    }


    private fun gotoAuditDetail(){
        val bundle = Bundle()
        // Stored under the same key that onCreate reads, so either target fragment can load it the
        // same way.
        bundle.putSerializable("AUDIT_MODEL", auditModel.makeACopy())

        // Users who may create audits and created this one go to AuditSummaryFragment. Everyone
        // else goes to NewAuditViewFragment.
        if(UiTemplateData.getUser().allowToCreateAudit() && auditModel.isCreatedByMe) {
            fragmentNavigator.navigateTo(AuditSummaryFragment::class.java, true, true, false, bundle)
        }else{
            fragmentNavigator.navigateTo(NewAuditViewFragment::class.java, true, true, false, bundle)
        }
    }

    private fun gotoEditComment(data:TaskModel) {
        // Builds the dialog content in code: a centred title above a five-line input capped at 240
        // characters.
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL

        val title = TextView(context)
        title.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        title.text = "Comment"
        title.setTextColor(context!!.resources.getColor(android.R.color.black))
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        title.gravity = Gravity.CENTER

        val input = EditText(context)
        input.hint = "Input comment"
        input.setLines(5)
        UIUtil.setEditTextMaxLength(input, 240)
        // Prefills the input with the task's current comment, or with nothing when it has none.
        input.setText(if(data.detail.comment== null) "" else data.detail.comment)
        input.setTextColor(context!!.resources.getColor(R.color.gray_1))

        input.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        input.gravity = Gravity.CENTER

        layout.addView(title)
        layout.addView(input)


        val builder = AlertDialog.Builder(activity)

        // The Save listener set here is replaced below. This lets a click with empty input leave
        // the dialog open instead of auto-dismissing.
        val dialog = builder
            .setView(layout)
            .setPositiveButton("Save") { dialog, _ ->
            }
            .setNegativeButton("Cancel") { dialog, _ ->
                dialog.dismiss()
            }
            .show()

        // Buttons exist only after show(), so this lookup must follow it.
        val button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        button.setOnClickListener {

            if (TextUtils.isEmpty(input.text.toString())) {
                MyToast.show(activity, "Please input a comment.", Toast.LENGTH_SHORT)
            } else {
                // The boolean tells the helper whether the task already has an entry.
                // "not-scanned" tasks pass false, and all other statuses pass true.
                if(data.detail.status=="not-scanned") {
                    auditPerformHelper.addCommentForTask(data, false, input.text.toString())
                }else{
                    auditPerformHelper.addCommentForTask(data, true, input.text.toString())
                }
                dialog.dismiss()
            }
        }

    }

    private fun gotoFinishAudit() {
        val bundle = Bundle()
        bundle.putSerializable("AUDIT_MODEL", auditModel.makeACopy())
        fragmentNavigator.navigateTo(NewAuditFinishFragment::class.java, true, true, false, bundle)
    }

    /**
     * Non-admins who are not the audit's user get the button hidden and nothing else runs. For
     * everyone else, the checks below run in order and later ones can override earlier ones.
     */
    private fun handleAuditReopenButton() {
        val isAdmin = UiTemplateData.getUser().isAdmin()
        if(!isAdmin) {
            if (!auditModel.audit.userId.equals(UiTemplateData.getUserID(), true)) {
                binding.reopenAudit.visibility = View.GONE
                return
            }
        }

        if(auditModel.audit.dueDate!=null){
            val dateString = DateUtil.calendarToStringDate(auditModel.audit.dueDate)
            // Shows the button when the formatted due date equals a fixed string, ignoring case.
            if (dateString.equals("Dec 31 2100", true)) {
                binding.reopenAudit.visibility = View.VISIBLE
            }
        }
        // The whole condition holds only when allowScanningAfterDueDate is true.
        if((auditModel.audit.allowScanningAfterDueDate==true || auditModel.audit.allowScanningAfterDueDate!=null) && auditModel.audit.allowScanningAfterDueDate==true){
            binding.reopenAudit.visibility = View.VISIBLE
        }

        // A non-null dueStatus other than past_due (in any letter case) shows the button. past_due
        // hides it and returns, overriding both earlier checks.
        if(auditModel.audit.dueStatus?.lowercase() != null && !auditModel.audit.dueStatus?.lowercase().equals("past_due")){
            binding.reopenAudit.visibility = View.VISIBLE
        }else{
            if(auditModel.audit.dueStatus?.lowercase().equals("past_due")){
                binding.reopenAudit.visibility = View.GONE
                return
            }
        }

        // Reached only when dueStatus was not past_due. A null dueStatus hides the button even if
        // an earlier check showed it.
        if(auditModel.audit.dueStatus==null){
            binding.reopenAudit.visibility = View.GONE
            return
        }
    }


    /**
     * Creates a new adapter on every successful loadAudit. The adapter gets the full
     * auditTaskList, whatever tab is selected.
     */
    private fun initList() {
        val listener: HFRecyclerView.OnItemClickListener<TaskModel> =
            object : HFRecyclerView.OnItemClickListener<TaskModel> {
                override fun onItemClicked(data: com.drarovo.audit.model.TaskModel) {
                    // Comments can be edited only while status equals "open" exactly. Any other
                    // status is shown in a toast.
                    if(auditModel.audit.status.equals("open")){
                        gotoEditComment(data)
                    }else{
                        MyToast.show(activity, "Audit "+ auditModel.audit.status, Toast.LENGTH_SHORT)
                    }

                }

                override fun onLoadMoreClicked(data: com.drarovo.audit.model.TaskModel) {

                }
            }

        // Once this assignment runs, isAdapterInitialised turns true and tab selections start
        // reloading data.
        adapter = NewAuditSummaryAdapter(
            auditTaskList,
            listener
        )
        binding.auditSummaryList.setAdapter(adapter)

        displayProgress()
    }

    /**
     * With more than one entity, the tabs are All, Unlisted, then one per entity. With exactly one
     * entity, they are All tagged with its id, then Unlisted. A null or empty list adds no tabs,
     * which makes filterListByTab return an empty list.
     */
    private fun initTabs(selectFirst:Boolean = true, retrieveAudit:Boolean = true) {
        val tabLayout: TabLayout = binding.progressTab

        if(auditModel.audit.auditEntitiesAttribute!=null){
            if(auditModel.audit.auditEntitiesAttribute.size > 1){
                // Passing false adds each tab without selecting it, so building fires no selection
                // events.
                tabLayout.addTab(tabLayout.newTab().setText("All").setTag("all"), false)
                tabLayout.addTab(tabLayout.newTab().setText("Unlisted").setTag("unlisted"), false)
                for (item in auditModel.audit.auditEntitiesAttribute) {
                    tabLayout.addTab(tabLayout.newTab().setText(item.entityName).setTag(item.entityId), false)
                }
            }else{
                if(!auditModel.audit.auditEntitiesAttribute.isEmpty()) {
                    tabLayout.addTab(tabLayout.newTab().setText("All")
                        .setTag(auditModel.audit.auditEntitiesAttribute.get(0).entityId), false)
                    tabLayout.addTab(tabLayout.newTab().setText("Unlisted").setTag("unlisted"), false)
                }
            }

        }

        // In onCreateView the tab listener is registered after this call, so this first selection
        // triggers no reload.
        if (selectFirst) {
            // By default, select the "All" tab
            tabLayout.getTabAt(0)?.select()
        }

    }



    /**
     * Fetches page start (1 on first load) with the current limit. The result is dropped when the
     * view has been destroyed meanwhile.
     */
    private fun loadAudit(){
        NewAuditPresenter.loadAudit(context, false, auditModel.id, limit, start, "") { audit ->
            if(audit!=null && _binding!=null){
                auditModel.audit = audit
                // The cast requires allTasks to be a MutableList at runtime. Otherwise it throws.
                auditTaskList = auditModel.allTasks as MutableList<TaskModel>
                initList()


            };
        }
    }


    /**
     * Completed or incomplete audits get back plus info, or back only when opened with
     * FROM_DETAIL. Every other status gets back plus finish. Passing this routes header clicks to
     * onClick.
     */
    private fun refreshHeaderConfig() {
        if (auditModel.audit.status.equals("completed") || auditModel.audit.status.equals("incomplete")) {
            if (!fromDetail) (fragmentNavigator as HeaderedFragmentNavigator).setHeaderConfiguration(
                HeaderMenu.Config_BackAndInfo, this
            ) else (fragmentNavigator as HeaderedFragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_Back, this)
            (fragmentNavigator as HeaderedFragmentNavigator).setHeaderText("Audit Summary")
        } else {
            (fragmentNavigator as HeaderedFragmentNavigator).setHeaderConfiguration(
                HeaderMenu.Config_BackAndFinish,
                this
            )
            (fragmentNavigator as HeaderedFragmentNavigator).setHeaderText("Audit Summary")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the caller did not put an AuditModel under AUDIT_MODEL.
        auditModel = arguments?.getSerializable("AUDIT_MODEL") as AuditModel
        fromDetail = arguments?.getBoolean(FROM_DETAIL, false) ?: false

        // activity!! relies on the fragment being attached, which holds during onCreate.
        auditPerformHelper = object : AuditPerformHelper(auditModel, activity!!, context) {
            override fun <B : Fragment> navigateTo(fragmentClass: Class<B>, addToBackStack: Boolean, shouldKeepBackstack: Boolean, popBackStack: Boolean, bundle: Bundle?) {
                    fragmentNavigator.navigateTo<B>(fragmentClass, addToBackStack, shouldKeepBackstack, popBackStack, bundle);
            }

            // Copies the saved entry's ids and flags onto the task, so the row reflects the saved
            // entry. Only that row is then redrawn.
            override fun onAddCommentComplete(newAuditEntry: NewAuditEntry, task: TaskModel, comment: String, isExistingEntry: Boolean) {
                task.detail.comment = comment;
                task.detail.objectId = newAuditEntry.objectId;
                task.detail.setAudit_entity_id(newAuditEntry.audit_entity_id);
                task.detail.setEntityExists(newAuditEntry.getEntityExists());
                task.detail.setNewItem(newAuditEntry.getNewItem());
                task.detail.setAuditEntryId(newAuditEntry.id);
                adapter.refreshOnly(task);

            }

        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        _binding = NewAuditSummaryFragmentBinding.inflate(inflater, container, false)

        binding.auditSummaryList.setLayoutManager(linearLayoutManager)
        val dividerItemDecoration = DividerItemDecoration(
            binding.auditSummaryList.getContext(),
            linearLayoutManager.orientation
        )
        binding.auditSummaryList.addItemDecoration(dividerItemDecoration)

        // Reopen visibility is evaluated only for completed audits. For any other status the
        // button keeps its layout default.
        if(auditModel.audit.status.equals("completed")){
            handleAuditReopenButton()
        }
        initTabs()

        initScrollListener()

        binding.progressTab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Ignored until the first load has built the adapter. After that, each selection
                // resets to page 1, reloads, and replaces the rows with the filtered list.
                if(tab !=null) {
                    if(isAdapterInitialised()) {
                        start = 1
                        NewAuditPresenter.loadAudit(context, false, auditModel.id, limit, start, "") { audit ->
                            if (audit != null) {
                                auditModel.audit = audit
                                auditTaskList = auditModel.allTasks as MutableList<TaskModel>

                                adapter.refresh( filterListByTab())

                            };
                        }
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })




        // The update request sends an Audit carrying only the id. The outcome arrives in
        // onUpdateAudit.
        binding.reopenAudit.setOnClickListener{
            createReopenAuditDialog { confirmed ->
                if (confirmed) {
                    val audit = Audit()
                    audit.id = auditModel.id
                    AuditPresenter.updateAudit(context,audit, this)
                }
            }
        }


        // Shows the up arrow once the first visible position exceeds 1, meaning the third row or
        // later is at the top.
        binding.auditSummaryList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                //set flag_arrow visible or not
                if (linearLayoutManager.findFirstVisibleItemPosition() > 1) {
                    binding.floatingUpArrow.show()
                } else {
                    binding.floatingUpArrow.hide()
                }
            }
        })
        //up arrow scroll animation
        binding.floatingUpArrow.setOnClickListener { binding.auditSummaryList.smoothScrollToPosition(0) }


        loadAudit()


        return binding.root
    }

    /**
     * Paging listener, separate from the arrow listener above. It reacts only to downward scrolls
     * while isLoading allows a request.
     */
    fun initScrollListener() {
        binding.auditSummaryList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = linearLayoutManager.childCount
                    totalItemCount = linearLayoutManager.itemCount
                    pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition()
                    if (isLoading) {
                        // True when the last item is visible. For example, 8 visible rows starting
                        // at position 12 of 20 gives 20 >= 20.
                        if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                            val start_last = start * limit
                            // Requests another page only while loaded pages cover fewer items than
                            // totalItemsCount. For example, 1 * 20 < 45 moves on to page 2.
                            if (start_last < auditModel.audit.totalItemsCount.toInt()) {
                                start = start + 1
                                isLoading = false
                                if (start == 1) {
                                    NewAuditPresenter.loadAudit(
                                        context, false, auditModel.id, limit,
                                        start, ""
                                    ) { audit ->
                                        if (audit != null) {
                                            isLoading = true
                                            auditModel.audit = audit
                                            auditTaskList.addAll(auditModel.allTasks)
                                            adapter.addData(filterListByTab())

                                        };
                                    }
                                } else {
                                    // Fetches the entity objects for the new page and stores them
                                    // on the first entitiesAttribute entry. It then appends the
                                    // tasks that allTasks now yields and passes the adapter the
                                    // list filtered by the current tab.
                                    NewAuditPresenter.loadAuditEntityObject(
                                        context, false, auditModel.id, limit,
                                        start, ""
                                    ) { audit ->
                                        if (audit != null) {
                                            isLoading = true
                                            (auditModel.audit.expandDetails.entitiesAttribute[0] as AuditExpandDetailObjects).entityObjects =
                                                (audit).entityObjects

                                            auditTaskList.addAll(auditModel.allTasks)
                                            adapter.addData(filterListByTab())

                                        };
                                    }
                                }
                            }
                            // Logs on every scroll that reaches the end, whether or not a page was
                            // requested.
                            Log.e("mLayoutManager", "Last Item Wow !")
                            //Do pagination.. i.e. fetch new data
                        }
                    }
                }
            }
        })
    }


    /**
     * Handles the header buttons that refreshHeaderConfig set up, passing this fragment as the
     * listener.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.header_back -> goBack()
            R.id.header_info -> gotoAuditDetail()
            R.id.header_finish -> gotoFinishAudit()
            else -> {}
        }
    }

    override fun onFragmentResume() {
        super.onFragmentResume()
        // The header is also refreshed in onResume, so it is restored whichever resume path runs.
        refreshHeaderConfig()
    }

    override fun onResume() {
        super.onResume()
        refreshHeaderConfig()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared in onDestroy rather than when the view is destroyed. Callbacks that check
        // _binding skip their UI work once it is null.
        _binding = null
    }


    /**
     * Lets the tab listener skip until loadAudit has created the adapter.
     */
    fun isAdapterInitialised(): Boolean {
        return this::adapter.isInitialized
    }

    override fun onCreateAudit(audit: Audit?) {
        TODO("Not yet implemented")
    }

    override fun onUpdateAudit(audit: Audit?) {
        // A non-null result confirms the reopen with a toast and navigates to
        // NewAuditAdminFragment with popBackStack set. A null result does nothing.
        if(audit!=null){
            Toast.makeText(context, "Audit Reopen successfully", Toast.LENGTH_SHORT).show();
            fragmentNavigator.navigateTo(NewAuditAdminFragment::class.java,
                false, false, true, null )
        }
    }

    override fun onCreateAuditEntry(entry: AuditEntry?, entryPublishedSuccessfully: Boolean) {
        TODO("Not yet implemented")
    }

    override fun onStartCompleteAudit() {
        TODO("Not yet implemented")
    }

    override fun onCompleteAudit() {
        TODO("Not yet implemented")
    }
}
