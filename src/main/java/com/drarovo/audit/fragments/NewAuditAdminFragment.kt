/*
 * Shows the admin audit screen as three segmented tabs: the first loads audits with perform set to
 * false, the second with perform true, and the third loads audit templates. Each full load
 * replaces dataMap with the result, flattens it into list through AuditDataManager and builds a
 * new NewAuditAdapter. Later load-more and sort callbacks append to or replace one section of
 * dataMap and push the rebuilt list back into that adapter. Search text, tab switches and
 * AuditModel events from the EventBus all go through the same reload paths. An empty result swaps
 * the list for an inflated no-audits placeholder or the emptyText label, and the placeholder is
 * removed again before data is shown.
 */
package com.drarovo.audit.fragments

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import com.drarovo.R
import com.drarovo.audit.adapters.HFRecyclerView
import com.drarovo.audit.adapters.NewAuditAdapter
import com.drarovo.audit.fragments.redesign.CreateAuditFragment
import com.drarovo.audit.model.AuditDataManager
import com.drarovo.audit.model.AuditModel
import com.drarovo.audit.widget.AuditSegmentedTab
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator
import com.drarovo.ui.UiTemplateData
import com.drarovo.ui.widgets.HeaderMenu
import com.drarovo.ui.widgets.MaterialProgressFactory
import com.drarovo.utils.DialogFactory
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Also acts as the CreateAuditFragment.Communicator, so the create screen can report back whether
 * an audit was created.
 */
class NewAuditAdminFragment : NewAuditAdminBaseFragment(), CreateAuditFragment.Communicator {

    private lateinit var tab: AuditSegmentedTab
    /**
     * Set the first time displayNoAudits inflates the placeholder and never cleared afterwards, so
     * removeNoAuditsIfNeeded treats it only as a sign that a placeholder may be attached.
     */
    private var noAuditsLayout: View? = null

    /**
     * Sorting and pagination are reset when the object is constructed, before any view exists, so
     * the first load starts from the defaults.
     */
    init {
        resetSorting()
        resetPagination()
    }

    companion object {
        /**
         * Boolean argument that opens CreateAuditFragment as soon as this fragment is first
         * created, with ENTITY_ID as the optional preselected entity.
         */
        const val GOTO_CREATE_AUDIT = "GOTO_CREATE_AUDIT"
        const val ENTITY_ID = "ENTITY_ID"
    }

    /**
     * A successful creation pops the top back-stack entry at once; when nothing was created
     * nothing happens.
     */
    override fun passDataCom(isCreated: Boolean, entityId: String?) {
        if (isCreated) {
            parentFragmentManager.popBackStackImmediate()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Paired with the unregister call in onDestroy; between the two, posted AuditModel events
        // reach onEvent on the main thread.
        EventBus.getDefault().register(this)
        // Runs only on first creation: after a restore savedInstanceState is non-null, so a second
        // CreateAuditFragment is not pushed.
        if (savedInstanceState == null && arguments != null && requireArguments().getBoolean(GOTO_CREATE_AUDIT, false)) {
            gotoCreateAudit(requireArguments().getString(ENTITY_ID))

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tab = view.findViewById(R.id.segmentedTabInclude)

        // The create button is shown only to users allowed to create audits, and on the template
        // tab it creates a template instead of an audit.
        if (UiTemplateData.getUser().allowToCreateAudit()) {
            view.findViewById<FloatingActionButton>(R.id.create_audit).show()
            view.findViewById<FloatingActionButton>(R.id.create_audit).setOnClickListener {
                if (tab.isThirdSelected()) {
                    gotoCreateTemplate()
                } else {
                    gotoCreateAudit(arguments?.getString(ENTITY_ID))
                }
            }
        } else {
            view.findViewById<FloatingActionButton>(R.id.create_audit).hide()
        }
        // Each tab first clears the old adapter, but only if one exists, since an adapter is built
        // only after a non-empty full load.
        tab.setTabSelector(object : AuditSegmentedTab.TabSelector {
            override fun onFirstTabSelected() {
                if (isAdapterInitialised) {
                    adapter.clear()
                }
                defaultLoadAllAudits(false)
            }

            override fun onSecondTabSelected() {
                if (isAdapterInitialised) {
                    adapter.clear()
                }
                defaultLoadAllAudits(true)
            }

            override fun onThirdTabSelected() {
                if (isAdapterInitialised) {
                    adapter.clear()
                }
                loadAuditTemplates()
            }
        })
        // When the fragment was opened to jump straight into creation the argument is true, so the
        // list loads in the background without the progress dialog.
        initList(arguments?.getBoolean(GOTO_CREATE_AUDIT, false) != true)
    }

    override val fragmentLayout: Int
        get() = R.layout.new_audit_admin_fragment

    override fun doSearch(query: String) {
        emptyText?.visibility = View.GONE
        // The trimmed query becomes the default searchText for every later load until the search
        // is closed.
        queryString = query.trim()
        refreshTabs()
    }

    /**
     * The list always opens on the second tab. showProgress only decides whether the progress
     * dialog is shown.
     */
    override fun initList(showProgress: Boolean) {
        tab.selectSecondTab()
        defaultLoadAllAudits(true, showProgress = showProgress)
    }

    override fun onSearchClose() {
        // Closing search when no query is active returns early, so the current tab is not reloaded
        // for nothing.
        if (TextUtils.isEmpty(queryString)) {
            return
        }
        queryString = null
        refreshTabs()
    }

    override fun onFragmentResume() {
        super.onFragmentResume()
        // The header is set from both resume paths, so it is restored whether this fragment came
        // back through the navigator or through the normal lifecycle.
        refreshHeaderConfig()
    }

    override fun onResume() {
        super.onResume()
        refreshHeaderConfig()
    }

    /**
     * makes sure that header configuration for THIS fragment is set.
     */
    private fun refreshHeaderConfig() {
        (fragmentNavigator as HeaderedFragmentNavigator).setHeaderConfiguration(
            HeaderMenu.Config_OpenMenuAndSearch,
            this
        )
        (fragmentNavigator as HeaderedFragmentNavigator).setHeaderText("Audits")
    }

    /**
     * Fetches one more page of a single section and appends it to that section's entries in
     * dataMap, keeping the section's chosen sort option and the current query.
     */
    private fun addMoreAudits(
        perform: Boolean,
        page: Int,
        recordsPerPage: Int = 5,
        sectionStatus: String,
        offset: Int,
        sortOption: String?,
        searchText: String? = queryString
    ) {
        AuditDataManager.loadAudits(
            requireContext(),
            perform,
            sectionStatus,
            page,
            recordsPerPage,
            sortOption ?: "",
            searchText,
            object : AuditDataManager.OnSingleAuditsCallback {
                override fun onAuditsLoadDone(total: Int, audits: List<AuditModel>) {
                    // Results for a section that is no longer in dataMap are dropped, for example
                    // after a full reload replaced the map with one lacking that section.
                    if (dataMap[sectionStatus] != null) {
                        dataMap[sectionStatus]?.addAll(audits)
                        // The second argument is true for the first tab, where perform is false.
                        list = AuditDataManager.prepareListForAdminAudits(dataMap, !perform)

                        if (!hasAudits()) {
                            if (isAdapterInitialised) adapter.clear()
                            // Only the first tab hides the list and shows the placeholder; on the
                            // second tab an empty result just clears the adapter.
                            if (!perform) {
                                // let's show no audits

                                displayNoAudits(getView() as? ViewGroup)
                                auditList.visibility = View.GONE
                            }
                        } else {
                            removeNoAuditsIfNeeded(view as? ViewGroup)
                            // offset is the number of entries already loaded in this section; with
                            // 5 loaded, the 3 new ones are handed over as starting at position 6
                            // with count 3.
                            adapter.setData(list, offset + 1, audits.size)
                        }
                    }
                }
            }
        )
    }


    /**
     * Template version of addMoreAudits: same append into dataMap, but the list is built with
     * prepareListForTemplates and no sort option is passed.
     */
    private fun addMoreTemplates(
        perform: Boolean,
        page: Int,
        recordsPerPage: Int = 5,
        sectionStatus: String,
        offset: Int,
        searchText: String? = queryString
    ) {
        AuditDataManager.loadAudits(
            requireContext(),
            perform,
            sectionStatus,
            page,
            recordsPerPage,
            query = searchText,
            callback = object : AuditDataManager.OnSingleAuditsCallback {
                override fun onAuditsLoadDone(total: Int, audits: List<AuditModel>) {
                    if (dataMap[sectionStatus] != null) {
                        dataMap[sectionStatus]?.addAll(audits)
                        // An empty result only clears the adapter here; no placeholder is shown
                        // and the list stays visible.
                        list = AuditDataManager.prepareListForTemplates(dataMap)
                        if (!hasAudits()) {
                            if (isAdapterInitialised) adapter.clear()
                        } else {
                            adapter.setData(list, offset + 1, audits.size)
                        }
                    }
                }
            }
        )
    }

    private fun hasAudits(): Boolean {
        return !list.isEmpty()
    }

    /**
     * Replaces any existing placeholder with a fresh one centered in parent; a null parent, for
     * example when the view is gone, does nothing.
     */
    private fun displayNoAudits(parent: ViewGroup?) {
        if (parent == null) return
        removeNoAuditsIfNeeded(parent)
        val child = LayoutInflater.from(context)
            .inflate(R.layout.new_audit_noaudits_layout, parent, false)
        val stringNoAuditsDescription =
            resources.getString(R.string.no_audit_description)
        // The clickable part is appended after a single space to the plain description.
        val stringToClick =
            stringNoAuditsDescription + " " + resources.getString(R.string.no_audit_description_clickable_part)
        val ss = SpannableString(stringToClick)
        val hasPermissionToCreateAudits: Boolean = UiTemplateData.getUser().allowToCreateAudit()
        if (hasPermissionToCreateAudits) {
            // The span runs from the end of the description to the end of the text, so it covers
            // the space and the clickable part; with a 20-character description it starts at index
            // 20.
            ss.setSpan(object : ClickableSpan() {
                override fun onClick(view: View) {
                    gotoCreateAudit()
                }
            }, stringNoAuditsDescription.length, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Without create permission the text is still set, but it carries no span and a tap
            // does nothing.
            child.findViewById<AppCompatTextView>(R.id.noaudits_text).linksClickable = true
        }
        child.findViewById<AppCompatTextView>(R.id.noaudits_text).text = ss
        child.findViewById<AppCompatTextView>(R.id.noaudits_text).movementMethod =
            LinkMovementMethod.getInstance()
        // RelativeLayout params are built with CENTER_IN_PARENT so the placeholder sits in the
        // middle of the fragment's root view.
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        noAuditsLayout = child
        parent.addView(child, params)
    }

    /**
     * Reloads one section with a new sort option and replaces that section's entries, instead of
     * appending to them as addMoreAudits does.
     */
    internal fun sortAudits(
        perform: Boolean,
        page: Int,
        recordsPerPage: Int = 5,
        sectionStatus: String,
        offset: Int,
        sortOption: String,
        searchText: String? = queryString
    ) {
        // The option is saved first, so later load-more calls for this section ask for pages in
        // the same order.
        selectedSortOption[sectionStatus] = sortOption
        // The map is captured by reference so a reply that arrives after a full reload has
        // replaced dataMap can be recognised.
        val requestedMap = dataMap
        AuditDataManager.loadAudits(
            requireContext(),
            perform,
            sectionStatus,
            page,
            recordsPerPage,
            sortOption,
            searchText,
            object : AuditDataManager.OnSingleAuditsCallback {
                override fun onAuditsLoadDone(total: Int, audits: List<AuditModel>) {
                    // A newer full load replaced dataMap while this request was pending, so this
                    // stale result is discarded.
                    if (requestedMap !== dataMap) return
                    dataMap[sectionStatus] = ArrayList(audits)
                    list = AuditDataManager.prepareListForAdminAudits(dataMap, !perform)

                    if (!hasAudits()) {
                        if (isAdapterInitialised) adapter.clear()
                        if (!perform) {
                            displayNoAudits(view as? ViewGroup)
                            auditList.visibility = View.GONE
                        }
                    } else {
                        removeNoAuditsIfNeeded(view as? ViewGroup)
                        adapter.setData(list, offset + 1, audits.size)
                    }
                }
            }
        )

    }

    /**
     * Full reload of the template tab; it resets pagination, replaces dataMap and builds a new
     * template adapter when anything is found.
     */
    private fun loadAuditTemplates(page: Int = DEFAULT_START_PAGINATION, recordsPerPage: Int = 5, searchText: String? = queryString) {
        resetPagination()
        emptyText?.visibility = View.GONE
        auditList.visibility = View.VISIBLE
        AuditDataManager.loadAuditTemplates(requireContext(), page, recordsPerPage, searchText, object :
            AuditDataManager.OnAuditsCallback {
            override fun onAuditsLoadDone(result: LinkedHashMap<String, ArrayList<AuditModel>>) {
                dataMap = result
                list = AuditDataManager.prepareListForTemplates(dataMap)
                if (!hasAudits()) {
                    if (isAdapterInitialised) adapter.clear()
                    // Without a search the placeholder with its create link is shown; with a
                    // search only the emptyText label appears and the list stays visible.
                    if (TextUtils.isEmpty(searchText)) {
                        displayNoAudits(view as? ViewGroup)
                    } else {
                        emptyText?.visibility = View.VISIBLE
                    }
                } else {
                    removeNoAuditsIfNeeded(view as? ViewGroup)
                    adapter = NewAuditAdapter(true, false, onItemClickListener = object :
                        HFRecyclerView.OnItemClickListener<AuditModel> {
                        override fun onItemClicked(selected: AuditModel) {
                            gotoAuditTemplateDetail(selected)
                        }

                        override fun onLoadMoreClicked(model: AuditModel) {

                            // offset is taken from the page count before it is advanced
                            val offset: Int = getActualPagination(model.sectionStatus) * 5
                            // The page count is advanced first, so the request below asks for the
                            // next page.
                            incActualPagination(model.sectionStatus)
                            val actualPage: Int = getActualPagination(model.sectionStatus)
                            // With 5 records per page and a page count of 2 before the click,
                            // offset is 10 and the page after it is requested.
                            addMoreTemplates(false, actualPage, 5, model.sectionStatus, offset)
                        }
                    }, onSectionSortListener = object : HFRecyclerView.OnSectionSortListener {
                        // Sorting has no effect on the template list.
                        override fun onSort(
                            position: Int,
                            sectionStatus: String,
                            sortOption: String
                        ) {
                        }
                    })
                    adapter.setData(ArrayList(list))
                    auditList.setAdapter(adapter)
                }
                // Runs for both empty and non-empty results, closing any progress dialog still
                // open from an earlier load.
                MaterialProgressFactory.hide()
            }
        })
    }

    internal fun gotoAuditTemplateDetail(audit: AuditModel) {
        // Templates whose entity attributes are empty show an error dialog instead of opening the
        // detail screen.
        if (audit.isAuditEntitiesAttributeEmpty()) {
            DialogFactory.showError(activity, "The group for this audit doesn't exist anymore.")
        } else {
            val bundle = Bundle()
            bundle.putSerializable("AUDIT_MODEL", audit)
            bundle.putBoolean("AUDIT_IS_TEMPLATE", true)
            fragmentNavigator.navigateTo(
                NewAuditTemplateDetailFragment::class.java,
                true,
                true,
                false,
                bundle
            )
        }
    }

    private fun gotoCreateTemplate() {
        val bundle = Bundle()
        // The same create screen is used for audits and templates, and this flag selects template
        // mode.
        bundle.putBoolean("AUDIT_IS_TEMPLATE", true)
        fragmentNavigator.navigateTo(CreateAuditFragment::class.java, true, true, false, bundle)
    }

    /**
     * Reloads whichever tab is selected, first clearing the adapter; the audit tabs show the
     * progress dialog, while the template tab does not open one itself.
     */
    private fun refreshTabs() {
        if (tab.isFirstSelected()) {
            if (isAdapterInitialised) adapter.clear()
            defaultLoadAllAudits(false, showProgress = true)
        } else if (tab.isSecondSelected()) {
            if (isAdapterInitialised) adapter.clear()
            defaultLoadAllAudits(true, showProgress = true)
        } else if (tab.isThirdSelected()) {
            if (isAdapterInitialised) adapter.clear()
            loadAuditTemplates()
        }
    }

    /**
     * Does nothing until a placeholder has been displayed at least once, and only checks the
     * direct children of parent.
     */
    private fun removeNoAuditsIfNeeded(parent: ViewGroup?) {
        try {
            if (noAuditsLayout != null && parent != null) {
                val toBeDeleted =
                    ArrayList<Int>()
                for (i in 0 until parent.childCount) {
                    if (parent.getChildAt(i).id == R.id.no_audits_parent) {
                        toBeDeleted.add(i)
                        // The loop stops at the first match, so at most one view is removed and
                        // the saved index stays valid.
                        break
                    }
                }
                for (index in toBeDeleted) {
                    parent.removeViewAt(index)
                }
            }
        } catch (e: Exception) {
            // Any failure while removing the placeholder is only printed, so a reload still goes
            // ahead.
            e.printStackTrace()
        }
    }

    /**
     * Full reload for the first tab when perform is false and the second when it is true; it
     * clears pagination and sort choices before making the request.
     */
    private fun defaultLoadAllAudits(perform: Boolean, page: Int = DEFAULT_START_PAGINATION, recordsPerPage: Int = 5, searchText: String? = queryString, showProgress: Boolean = true) {
        resetPagination()
        resetSorting()
        emptyText?.visibility = View.GONE
        auditList.visibility = View.VISIBLE
        // The progress dialog is closed at the end of the callback whether or not audits were
        // found.
        if (showProgress) MaterialProgressFactory.show(context, "Retrieving audit list...")
        AuditDataManager.loadDefaultAudits(
            requireContext(),
            perform,
            page,
            recordsPerPage,
            searchText,
            object : AuditDataManager.OnAuditsCallback {
                override fun onAuditsLoadDone(result: LinkedHashMap<String, ArrayList<AuditModel>>) {
                    dataMap = result
                    list = AuditDataManager.prepareListForAdminAudits(dataMap, !perform)
                    if (!hasAudits()) {
                        if (isAdapterInitialised) adapter.clear()
                        if (!perform) {
                            if (TextUtils.isEmpty(searchText)) {
                                displayNoAudits(view as? ViewGroup)
                            } else {
                                emptyText?.visibility = View.VISIBLE
                            }
                            auditList.visibility = View.GONE
                        } else {
                            // On the second tab the emptyText label appears only when a search
                            // found nothing, and the list stays visible.
                            if (perform && !TextUtils.isEmpty(searchText)) {
                                emptyText?.visibility = View.VISIBLE
                            }
                        }
                    } else {
                        removeNoAuditsIfNeeded(view as? ViewGroup)
                        // The adapter is rebuilt on every non-empty full load, so its listeners
                        // always hold this load's perform flag and searchText.
                        adapter = NewAuditAdapter(
                            false,
                            perform,
                            onItemClickListener = object : HFRecyclerView.OnItemClickListener<AuditModel> {
                                override fun onItemClicked(selected: AuditModel) {
                                    gotoAuditDetail(selected, perform)
                                }

                                override fun onLoadMoreClicked(audit: AuditModel) {
                                    // offset is taken from the page count before it is advanced
                                    val offset = getActualPagination(audit.sectionStatus) * 5
                                    incActualPagination(audit.sectionStatus)
                                    val actualPage=getActualPagination(audit.sectionStatus)
                                    // The section's saved sort option is passed, so the new page
                                    // follows the order the user chose for that section.
                                    addMoreAudits(
                                        perform,
                                        actualPage,
                                        5,
                                        audit.sectionStatus,
                                        offset,
                                        getActualSortOption(audit.sectionStatus)
                                    )
                                }
                            },
                            onSectionSortListener = object : HFRecyclerView.OnSectionSortListener {
                                override fun onSort(
                                    position: Int,
                                    sectionStatus: String,
                                    sortOption: String
                                ) {
                                    // reload every page loaded so far for this section
                                    val actualPagination = getActualPagination(sectionStatus)
                                    // All pages loaded so far are fetched again in one request
                                    // from the start page: with 5 records per page and a page
                                    // count of 3 this asks for 15 records, and position is passed
                                    // as the offset.
                                    sortAudits(
                                        perform,
                                        page,
                                        recordsPerPage * actualPagination,
                                        sectionStatus,
                                        position,
                                        sortOption,
                                        searchText
                                    )
                                }
                            })
                        adapter.setData(ArrayList(list))
                        auditList.setAdapter(adapter)
                    }
                    MaterialProgressFactory.hide()
                }
            })
    }

    /**
     * this is really a "going to perform audit" clicked. It does check if entities still exist
     * before initiating the fragment.
     */
    internal fun gotoAuditDetail(selected: AuditModel, perform: Boolean) {
        // Audits whose entity attributes are empty show an error dialog instead of opening a
        // screen.
        if (selected.isAuditEntitiesAttributeEmpty()) {
            DialogFactory.showError(activity, "The group for this audit doesn't exist anymore.")
        } else {
            val bundle = Bundle()
            // A copy of the model made with makeACopy is passed to the next screen rather than the
            // selected list item.
            bundle.putSerializable("AUDIT_MODEL", selected.makeACopy())
            // Completed and incomplete audits open the summary screen; any other status opens the
            // perform screen.
            if (selected.audit.status == "completed" || selected.audit.status == "incomplete") {
                fragmentNavigator.navigateTo(
                    NewAuditPerformSummaryFragment::class.java,
                    true,
                    true,
                    false,
                    bundle
                )
            } else {
                fragmentNavigator.navigateTo(
                    NewAuditPerformFragment::class.java,
                    true,
                    true,
                    false,
                    bundle
                )
            }
        }
    }

    /**
     * Opens [CreateAuditFragment] for a new audit, optionally with a preselected entity.
     */
    private fun gotoCreateAudit(preselectedEntityId: String? = null) {
        val bundle = Bundle()
        // ENTITY_ID may be null, in which case no entity is preselected.
        bundle.putString(ENTITY_ID, preselectedEntityId)
        fragmentNavigator.navigateTo(CreateAuditFragment::class.java, true, true, false, bundle)
    }

    /**
     * An AuditModel posted on the bus reloads either the template tab or, for a normal audit,
     * switches to the first tab and reloads it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(audit: AuditModel) {
        if (audit.isTemplate) {
            // audit templates
            loadAuditTemplates()
        } else {
            // default
            tab.selectFirstTab()
            if (isAdapterInitialised) {
                adapter.clear()
            }
            defaultLoadAllAudits(false)
        }
    }

}
