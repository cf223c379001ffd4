/*
 * Shows the user's audits grouped into sections keyed by status, with paging and sorting for each
 * section and a search filter. onViewCreated makes the first load through defaultLoadAudits. That
 * load resets paging, fetches every section from AuditDataManager and rebuilds the adapter with
 * click, load-more and sort listeners. The inherited dataMap (status to audits) is the source of
 * truth. Sorting and load-more change only one entry of it, then rebuild the flat list and hand it
 * to the adapter. Search stores queryString and reloads, and closing the search clears it and
 * reloads through initList.
 */
package com.drarovo.audit.fragments

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import com.drarovo.R
import com.drarovo.audit.adapters.HFRecyclerView
import com.drarovo.audit.adapters.NewAuditAdapter
import com.drarovo.audit.model.AuditDataManager
import com.drarovo.audit.model.AuditModel
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator
import com.drarovo.ui.widgets.HeaderMenu
import com.drarovo.ui.widgets.MaterialProgressFactory
import com.drarovo.utils.DialogFactory

class NewAuditUserFragment : NewAuditBaseFragment() {

    override val fragmentLayout: Int
        get() = R.layout.new_audit_user_fragment
 
    override fun initList(refreshAudits: Boolean) {
        defaultLoadAudits()
    }

    /**
     * Each default is read when the method is called, so a call with no arguments uses the current
     * queryString. Only onViewCreated passes firstCall = true, which is what allows the info box
     * to appear.
     */
    private fun defaultLoadAudits(firstCall: Boolean = false,
                                  start: Int = DEFAULT_START_PAGINATION, limit: Int = 5, query: String? = queryString) {

        // Paging counters are reset before the request so that load-more for each section counts
        // from the start of this new result set.
        resetPagination()
        emptyText?.visibility = View.GONE
        title_header.visibility = View.VISIBLE
        title_description.visibility = View.VISIBLE
        MaterialProgressFactory.show(activity, "Retrieving audit list...")
        AuditDataManager.loadDefaultAudits(requireContext(), true, start, limit, query, object : AuditDataManager.OnAuditsCallback {
            override fun onAuditsLoadDone(result: LinkedHashMap<String, ArrayList<AuditModel>>) {

                dataMap = result

                // The flat list is always rebuilt from the whole dataMap, and the sort and
                // load-more callbacks follow the same step.
                list = AuditDataManager.prepareListForAdminAudits(dataMap, false)

                if (list.isEmpty()) {
                    adapter.clear()

                    // The empty-state text replaces the header only while a search query is
                    // active. An empty result without a query keeps the header and leaves the text
                    // hidden.
                    if (!TextUtils.isEmpty(query)) {
                        emptyText?.visibility = View.VISIBLE
                        title_header.visibility = View.GONE
                        title_description.visibility = View.GONE
                    }

                    hideInfoBox()
                } else {
                    // A new adapter is built on every load, so its listeners capture this call's
                    // start, limit and query.
                    adapter = NewAuditAdapter(false, true, false, false, false,
                        object : HFRecyclerView.OnItemClickListener<AuditModel> {
                            override fun onItemClicked(model: AuditModel) {
                                gotoAuditDetail(model)
                            }

                            override fun onLoadMoreClicked(model: AuditModel) {
                                // The counter is read before and after incActualPagination. For
                                // example, if it reads 1 and then 2, the request uses start 2 and
                                // limit 5, and the adapter gets position 5, so the new rows go in
                                // at 6.
                                val startPagination = getActualPagination(model.sectionStatus)
                                incActualPagination(model.sectionStatus)
                                addMoreAudits(getActualPagination(model.sectionStatus), 5, model.sectionStatus, startPagination * 5)
                            }

                        },

                        object : HFRecyclerView.OnSectionSortListener {
                            override fun onSort(position: Int, sectionStatus: String, sortOption: String) {
                                // The reload limit grows with how far the section has been paged.
                                // At pagination 3 with limit 5, the request asks for 15 rows, so
                                // the rows already shown are sorted again.
                                val startPagination = getActualPagination(sectionStatus)
                                sortAudits(start, startPagination * limit, sectionStatus, position, sortOption, query)
                            }
                        })

                    adapter.setData(ArrayList(list))
                    auditList.setAdapter(adapter)

                    // The info box can appear only on the first load, and only if at least one
                    // audit has dueStatus "new". A null dueStatus counts as not new.
                    if (firstCall) {
                        var hasNewAudits = false

                        for (item in list) {
                            val status = item.audit.dueStatus ?: ""
                            if (status == "new") {
                                hasNewAudits = true
                                break
                            }
                        }

                        if (hasNewAudits) {
                            infoBox.visibility = View.VISIBLE
                        }
                    }
                }
                // The progress dialog is hidden on both the empty and the non-empty branch.
                MaterialProgressFactory.hide()
            }
        })

    }

    internal fun gotoAuditDetail(model: AuditModel) {
        // An audit with no entities opens an error dialog and does not navigate.
        if (model.isAuditEntitiesAttributeEmpty()) {
            DialogFactory.showError(getActivity(), "The group for this audit doesn't exist anymore.")
        } else {
            val bundle = Bundle()
            bundle.putSerializable("AUDIT_MODEL", model)
            fragmentNavigator.navigateTo(NewAuditPerformFragment::class.java, true, true, false, bundle)
        }
    }

    internal fun sortAudits(start: Int, limit: Int = 5, status: String, position: Int, sortOption: String, query: String? = queryString) {
        // The choice is stored for each status so that addMoreAudits later fetches further pages
        // of this section in the same order.
        selectedSortOption[status] = sortOption

        AuditDataManager.loadAudits(requireContext(), true, status, start, limit, sortOption, query, object : AuditDataManager.OnSingleAuditsCallback {
            override fun onAuditsLoadDone(total: Int, result: List<AuditModel>) {
                // The sorted page replaces the section's previous entries instead of being
                // appended to them.
                dataMap[status] = ArrayList(result)

                list = AuditDataManager.prepareListForAdminAudits(dataMap, false)

                if (list.isEmpty()) {
                    adapter.clear()
                } else {
                    // The adapter receives position + 1 and the number of fetched rows, so it can
                    // update from the row after the given position.
                    adapter.setData(list, position + 1, result.size)
                }
            }
        })

    }

    private fun addMoreAudits(start: Int, limit: Int, status: String, position: Int, query: String? = queryString) {
        AuditDataManager.loadAudits(requireContext(), true, status, start, limit, selectedSortOption[status], query, object : AuditDataManager.OnSingleAuditsCallback {
            override fun onAuditsLoadDone(total: Int, result: List<AuditModel>) {

                // Fetched rows are appended only when the section already exists in dataMap.
                // Otherwise the result is dropped and the list is left as it is.
                dataMap[status]?.let {
                    it.addAll(result)
                    list = AuditDataManager.prepareListForAdminAudits(dataMap, false)

                    if (list.isEmpty()) {
                        adapter.clear()
                    } else {
                        adapter.setData(list, position + 1, result.size)
                    }
                }
            }
        })
    }

    override fun doSearch(query: String) {
        emptyText?.visibility = View.GONE
        // A blank or whitespace-only query does not reload and does not change queryString, but it
        // still hides the empty-state text.
        if (!TextUtils.isEmpty(query.trim())) {
            queryString = query.trim()
            defaultLoadAudits()
        }
    }

    override fun onSearchClose() {
        // If no search was active, there is nothing to undo, so the list is not reloaded.
        if (TextUtils.isEmpty(queryString)) {
            return
        }
        queryString = null
        initList(true)
    }

    private fun hideInfoBox() {
        // The view is removed one second later, after the fade has run, and the header's bottom
        // margin is then set to 50.
        parentMain.postDelayed({
            parentMain.removeView(infoBox)
            val params = title_description.layoutParams as LinearLayoutCompat.LayoutParams
            params.bottomMargin = 50
        }, 1000)

        infoBox.animate().translationY(0f).alpha(0f)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        closeInfoBox.setOnClickListener { v -> hideInfoBox() }
        defaultLoadAudits(true)
    }

    /**
     * This requires fragmentNavigator to be a HeaderedFragmentNavigator. Any other type makes the
     * cast throw.
     */
    private fun refreshHeaderConfig() {
        (fragmentNavigator as HeaderedFragmentNavigator)
            .setHeaderConfiguration(HeaderMenu.Config_OpenMenuAndSearch, this)
        (fragmentNavigator as HeaderedFragmentNavigator).setHeaderText("Audits")
    }

    /**
     * The header is set again on both resume paths, so it comes back after other screens have
     * changed it.
     */
    override fun onResume() {
        super.onResume()
        refreshHeaderConfig()
    }

    override fun onFragmentResume() {
        super.onFragmentResume()
        refreshHeaderConfig()
    }

}
