/*
 * Serves as an abstract base for audit list screens that show AuditModel items in a divided
 * vertical RecyclerView and pass header search events to subclass hooks. Each status key has its
 * own page number and sort option, kept in two maps that subclasses read and advance. Subclasses
 * supply fragmentLayout and build the list and adapter themselves.
 */
package com.drarovo.audit.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drarovo.R
import com.drarovo.audit.adapters.NewAuditAdapter
import com.drarovo.audit.model.AuditDataManager
import com.drarovo.audit.model.AuditModel
import com.drarovo.fragments.base.BaseFragment
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator

abstract class NewAuditAdminBaseFragment : BaseFragment() {

    protected lateinit var auditList: RecyclerView
    protected var emptyText: TextView? = null
    protected lateinit var adapter: NewAuditAdapter
    protected var queryString: String? = null
    protected var list = ArrayList<AuditModel>()
    protected var dataMap = LinkedHashMap<String, ArrayList<AuditModel>>()
    /**
     * Read only for statuses missing from selectedPagination; resetPagination writes a literal 1,
     * so changing this does not affect the four reset keys.
     */
    protected var DEFAULT_START_PAGINATION = 1

    private val selectedPagination = HashMap<String, Int?>()
    protected val selectedSortOption = HashMap<String, String>()

    init {
        resetPagination()
    }

    protected fun getActualPagination(status: String): Int {
        return (selectedPagination[status] ?: DEFAULT_START_PAGINATION).toInt()
    }

    protected fun getActualSortOption(status: String): String {
        // A stored option wins; otherwise the three known statuses get a sort value that
        // AuditDataManager derives from a default label, and any other status, "template"
        // included, gets an empty string.
        return selectedSortOption[status] ?: when (status) {
            "open" -> AuditDataManager.getOpenSortingByOption(
                "Recently Added"
            )

            "closed" -> AuditDataManager.getCompletedSortingByOption(
                "Most Recent"
            )

            "scheduled" -> AuditDataManager.getScheduledSortingByOption(
                "Nearest Due Date"
            )

            else -> ""
        }
    }

    protected fun incActualPagination(status: String) {
        val current = selectedPagination[status] ?: DEFAULT_START_PAGINATION
        // Example: after resetPagination, "open" holds 1 and becomes 2; a key never stored is read
        // as DEFAULT_START_PAGINATION (1) and stored as 2.
        selectedPagination[status] = current + 1
    }

    protected abstract val fragmentLayout: Int
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Inflated without attaching, since the fragment framework attaches the returned view; the
        // cast throws ClassCastException if the layout root is not a ViewGroup.
        val view = inflater.inflate(fragmentLayout, container, false) as ViewGroup
        auditList = view.findViewById(R.id.audit_list)
        emptyText = view.findViewById(R.id.emptyText)
        val layoutManager = LinearLayoutManager(activity)
        auditList.setLayoutManager(layoutManager)
        val dividerItemDecoration =
            DividerItemDecoration(auditList.context, layoutManager.orientation)
        auditList.addItemDecoration(dividerItemDecoration)

        //Hook up the header search view
        val searchView = (fragmentNavigator as HeaderedFragmentNavigator).header
            .searchView
        // The navigator cast just above throws ClassCastException unless the navigator is a
        // HeaderedFragmentNavigator; a header with no search view skips all search wiring.
        if (searchView != null) {
            searchView.isSubmitButtonEnabled = true
            searchView.setIconifiedByDefault(true)
            searchView.clearFocus()
            // The header view is shared and this setter keeps one listener, so the fragment whose
            // view was created last receives the callbacks.
            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(s: String): Boolean {
                    doSearch(s)
                    // False lets the SearchView also run its default submit action after doSearch.
                    return false
                }

                override fun onQueryTextChange(query: String): Boolean {
                    return false
                }
            })
            searchView.setOnCloseListener {
                onSearchClose()
                // False keeps the default close behaviour of clearing and collapsing the field
                // after onSearchClose.
                false
            }
        }

        return view
    }

    protected fun resetPagination() {
        selectedPagination.put("scheduled", 1)
        selectedPagination.put("closed", 1)
        selectedPagination.put("open", 1)
        selectedPagination.put("template", 1)
    }

    protected fun resetSorting() {
        selectedSortOption.put("scheduled", "Nearest Due Date")
        selectedSortOption.put("closed", "Most Recent")
        selectedSortOption.put("open", "Recently Added")
    }

    protected abstract fun initList(fetchData: Boolean)

    protected abstract fun onSearchClose()

    protected abstract fun doSearch(text: String)

    /**
     * Lets callers check the lateinit adapter before reading it, since an unassigned read throws
     * UninitializedPropertyAccessException.
     */
    val isAdapterInitialised: Boolean
        get() = this::adapter.isInitialized
}
