/*
 * Acts as an abstract base for audit list screens whose layout also holds a parent container, an
 * info box with a close button, a title and a description, all bound in onCreateView alongside the
 * divided RecyclerView. Per-status page numbers and sort options live in two maps, and the header
 * SearchView forwards submit and close events to doSearch and onSearchClose.
 */
package com.drarovo.audit.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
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

abstract class NewAuditBaseFragment : BaseFragment() {
    /**
     * Bound in onCreateView; reading any of these lateinit views earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var parentMain: LinearLayoutCompat
    var viewMain: View? = null
    lateinit var closeInfoBox: ImageButton
    lateinit var title_header: AppCompatTextView
    lateinit var infoBox: RelativeLayout
    lateinit var title_description: AppCompatTextView
    protected lateinit var auditList: RecyclerView
    protected var emptyText: TextView? = null
    protected lateinit var adapter: NewAuditAdapter
    protected var queryString: String? = null
    protected var list = ArrayList<AuditModel>()
    protected var dataMap = LinkedHashMap<String, ArrayList<AuditModel>>()
    protected var DEFAULT_START_PAGINATION = 1

    /**
     * Holds the current page per status key; a missing key reads as DEFAULT_START_PAGINATION.
     */
    private val selectedPagination = HashMap<String, Int?>()
    protected val selectedSortOption = HashMap<String, String>()

    /**
     * Seeds page 1 for the four status keys at construction, before any view exists.
     */
    init {
        resetPagination()
    }

    protected fun getActualPagination(status: String): Int {
        return (selectedPagination[status] ?: DEFAULT_START_PAGINATION).toInt()
    }

    protected fun getActualSortOption(status: String): String {
        // Until a value is stored, known statuses get a sort value derived by AuditDataManager
        // from a default label; other statuses, "template" included, get "".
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
        // Example: after a reset, "closed" goes from 1 to 2; a key never stored becomes
        // DEFAULT_START_PAGINATION + 1.
        selectedPagination[status] = current + 1
    }

    protected abstract val fragmentLayout: Int
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Kept in viewMain as well as returned, so subclasses can reach it later; the cast fails
        // if the layout root is not a ViewGroup.
        viewMain = inflater.inflate(fragmentLayout, container, false) as ViewGroup
        // Each !! makes a missing id in the fragmentLayout layout fail here with a
        // NullPointerException. Only emptyText may be absent.
        parentMain = viewMain?.findViewById<LinearLayoutCompat>(R.id.parent)!!
        closeInfoBox = viewMain?.findViewById<ImageButton>(R.id.closeInfoBox)!!
        title_header = viewMain?.findViewById<AppCompatTextView>(R.id.title_header)!!
        infoBox = viewMain?.findViewById<RelativeLayout>(R.id.infoBox)!!
        title_description = viewMain?.findViewById<AppCompatTextView>(R.id.title_description)!!
        auditList = viewMain?.findViewById<RecyclerView>(R.id.audit_list)!!
        emptyText = viewMain?.findViewById<TextView>(R.id.emptyText)
        val layoutManager = LinearLayoutManager(activity)
        auditList.setLayoutManager(layoutManager)
        val dividerItemDecoration =
            DividerItemDecoration(auditList.context, layoutManager.orientation)
        auditList.addItemDecoration(dividerItemDecoration)

        //Hook up the header search view
        val searchView = (fragmentNavigator as HeaderedFragmentNavigator).header
            .searchView
        // The cast above throws ClassCastException unless the navigator is a
        // HeaderedFragmentNavigator; without a search view no search hooks are set.
        if (searchView != null) {
            searchView.isSubmitButtonEnabled = true
            searchView.setIconifiedByDefault(true)
            searchView.clearFocus()
            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(s: String): Boolean {
                    doSearch(s)
                    // False lets the SearchView still perform its default submit action after
                    // doSearch runs.
                    return false
                }

                override fun onQueryTextChange(query: String): Boolean {
                    // Typed text is ignored until the user submits.
                    return false
                }
            })
            searchView.setOnCloseListener {
                onSearchClose()
                // False leaves the default close handling, clearing and collapsing the field, in
                // place after onSearchClose.
                false
            }
        }

        return viewMain
    }

    protected fun resetPagination() {
        // Uses a literal 1 rather than DEFAULT_START_PAGINATION, so the two agree only while that
        // field stays 1.
        selectedPagination.put("scheduled", 1)
        selectedPagination.put("closed", 1)
        selectedPagination.put("open", 1)
        selectedPagination.put("template", 1)
    }

    protected fun resetSorting() {
        // Stores the plain labels, whereas the fallback in getActualSortOption converts them
        // through AuditDataManager; no "template" entry is written.
        selectedSortOption.put("scheduled", "Nearest Due Date")
        selectedSortOption.put("closed", "Most Recent")
        selectedSortOption.put("open", "Recently Added")
    }

    protected abstract fun initList(fetchData: Boolean)

    protected abstract fun onSearchClose()

    protected abstract fun doSearch(text: String)

    /**
     * Subclasses and callers can test this before touching the lateinit adapter.
     */
    val isAdapterInitialised: Boolean
        get() = this::adapter.isInitialized
}
