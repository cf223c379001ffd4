/*
 * Shows a full-screen dialog for picking users, or user templates whose members join the user
 * selection, and on close writes the chosen users into the audit held by the activity-scoped
 * shared view model. The factory methods put arguments in a bundle; onCreate reads them, and
 * onCreateView wires the list, search field and segmented tab, then starts the first load. Pages
 * arrive through AuditDataManager callbacks. The offset field is written before each request and
 * read when the result lands, to decide between replacing and appending adapter rows.
 * selectedUsers and selectedUserTemplates outlive tab switches and searches, and row check marks
 * are recomputed from them on each load.
 */
package com.drarovo.audit.dialog.redesign

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.drarovo.R
import com.drarovo.audit.adapters.AuditUsersAdapter
import com.drarovo.audit.adapters.EndlessScrollListenerUserModel
import com.drarovo.audit.model.AuditDataManager
import com.drarovo.audit.model.UserModel
import com.drarovo.audit.utils.UIUtil
import com.drarovo.audit.viewmodel.AuditSharedViewModel
import com.drarovo.audit.widget.AuditUsersSegmentedTab
import com.drarovo.databinding.NewAuditUsersActivityBinding
import com.drarovo.sdk.data.dao.User
import com.drarovo.sdk.data.dto.NewAuditUsersAttribute
import com.drarovo.sdk.data.dto.UserTemplate
import com.drarovo.utils.CollectionUtils

open class AuditUsersDialog : DialogFragment() {

    /**
     * Ids passed straight to AuditDataManager.loadUsers; stays null when the FILTERED_LIST
     * argument is absent.
     */
    private var filteredListIds: List<String>? = null
    protected lateinit var userAdapter: AuditUsersAdapter<User>
    protected lateinit var userTemplateAdapter: AuditUsersAdapter<UserTemplate>

    /**
     * Handed only to the scroll listener; the load calls pass their own count of 100.
     */
    private val limit = 20
    /**
     * Offset of the latest request: 0 makes the next result replace the adapter data, and a
     * positive value makes it append.
     */
    private var offset = 0
    /**
     * The selection that saveAndClose writes out. Users pulled in from templates land here too,
     * and addField keeps entries unique by id.
     */
    private var selectedUsers = ArrayList<User>()
    private var selectedUserTemplates = ArrayList<UserTemplate>()

    private lateinit var endlessScrollListenerUser: EndlessScrollListenerUserModel
    /**
     * Updated on every keystroke, but only sent to the server with the next load.
     */
    private var search: String = ""
    lateinit var tab: AuditUsersSegmentedTab
    /**
     * Picks the target list in saveAndClose and hides the individual-audit checkbox.
     */
    private var emailUsers: Boolean = false
    private var individual: Boolean = false
    private lateinit var auditSharedViewModel: AuditSharedViewModel

    // This property is only valid between onCreateView and onDestroy.
    private var _binding: NewAuditUsersActivityBinding? = null
    private val binding get() = _binding!!

    companion object {
        const val SELECTED_USERS = "SELECTED_USERS"
        const val FILTERED_LIST = "FILTERED_LIST"
        /**
         * Null arguments are left out of the bundle, so onCreate falls back to an empty selection,
         * no id filter and individual = false.
         */
        fun newInstance(
            selectedListContent: ArrayList<User>?,
            individual: Boolean?,
            filteredListIds: List<String>? = null
        ): AuditUsersDialog {
            val dialog = AuditUsersDialog()
            val args = Bundle()
            selectedListContent?.let { args.putSerializable(SELECTED_USERS, it) }
            filteredListIds?.let { args.putStringArrayList(FILTERED_LIST, ArrayList(it)) }
            individual?.let { args.putBoolean("INDIVIDUAL", it) }
            dialog.arguments = args
            return dialog
        }

        /**
         * Sets only the selection and the email flag, so users are loaded without an id filter.
         */
        fun newInstanceForEmailUsers(selectedListContent: ArrayList<User>?) : AuditUsersDialog{
            val dialog = AuditUsersDialog()
            val args = Bundle()
            selectedListContent?.let { args.putSerializable(SELECTED_USERS, it) }
            args.putBoolean("EMAIL_USERS", true)
            dialog.arguments = args
            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Gives the dialog its full-screen theme; onStart also stretches the window.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)

        filteredListIds = arguments?.getStringArrayList(FILTERED_LIST)
        emailUsers = arguments?.getBoolean("EMAIL_USERS", false) ?: false
        individual = arguments?.getBoolean("INDIVIDUAL", false) ?: false

        val value = arguments?.getSerializable(SELECTED_USERS)
        // Anything other than an ArrayList, including a missing argument, gives an empty
        // selection. The elements are cast to User without a per-item check.
        selectedUsers = when (value) {
            is ArrayList<*> -> value as ArrayList<User>
            else -> ArrayList()
        }

        // Scoped to the activity, so the audit edited here is the same instance other screens of
        // that activity observe.
        auditSharedViewModel = ViewModelProvider(requireActivity()).get(AuditSharedViewModel::class.java)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A plain Dialog subclass, used so the back key can save the selection before closing.
        return object : Dialog(
            requireContext(),
            theme
        ) {
            // Saves the current selection when the dialog is closed with the back button
            override fun onBackPressed() {
                saveAndClose()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = NewAuditUsersActivityBinding.inflate(inflater, container, false)
        // Email mode reuses the same layout with different texts and no individual-audit option.
        if (emailUsers) {
            binding.individualAudit?.visibility = View.GONE
            binding.helpText.text = getString(R.string.help_text_email_report)
            binding.title.text = getString(R.string.email_report_title)
        }
        // Set before the listener is attached, so this initial value is not written back to the
        // model.
        binding.individualAudit?.isChecked = individual
        binding.back.setOnClickListener {
            saveAndClose()
        }

        binding.individualAudit.text = UIUtil.createTwoLineTextViewContent(
            resources.getString(R.string.individual_audit),
            resources.getString(R.string.individual_audit_hint),
            resources.getColor(R.color.gray_0),
            resources.getColor(R.color.gray_5)
        )
        // Writes to auditModel only while auditLiveData holds an audit; otherwise the toggle stays
        // in the view only.
        binding.individualAudit?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (auditSharedViewModel.auditLiveData.value != null) {
                auditSharedViewModel.auditModel.audit.individualAudit = isChecked
            }
        }

        // The audit's stored flag wins over the argument. The listener is attached by now, so it
        // writes the same value back.
        auditSharedViewModel.auditModel.audit.individualAudit?.let {
            binding.individualAudit?.isChecked = it
        }
        binding.selectAll.setOnClickListener {
            // The toggle state is read back from the button label. The first branch runs only
            // while the label shows the "select all" string.
            if (binding.selectAll.text.toString() == resources.getString(R.string.select_all)) {
                binding.selectAll.text = resources.getString(R.string.unselect_all)
                selectAll()
            } else {
                binding.selectAll.text = resources.getString(R.string.select_all)
                unSelectAll()
            }
        }
        tab = binding.rootView.findViewById(R.id.usersSegmentedTab) as AuditUsersSegmentedTab
        val layoutManager = LinearLayoutManager(activity)
        binding.usersRecycler.layoutManager = layoutManager
        binding.usersRecycler.itemAnimator = DefaultItemAnimator()
        binding.usersRecycler.addItemDecoration(
            DividerItemDecoration(
                activity,
                DividerItemDecoration.VERTICAL
            )
        )
        binding.usersSearch.setSubmitButtonEnabled(true)
        // Expanding the action view and turning off iconified mode keeps the search field open;
        // clearFocus then drops the focus that expanding gave it.
        binding.usersSearch.onActionViewExpanded()
        binding.usersSearch.setIconifiedByDefault(false)
        binding.usersSearch.clearFocus()
        // Rows report a position, and the model at that position is passed on with the new checked
        // state.
        userAdapter = AuditUsersAdapter(ArrayList(),
            onItemClickListener = { _, position, isSelected: Boolean ->
                onUserSelected(
                    userAdapter.getItem(position), isSelected
                )
            })

        userTemplateAdapter = AuditUsersAdapter(ArrayList(),
            onItemClickListener = { _, position, isSelected: Boolean ->
                onTemplateSelected(userTemplateAdapter.getItem(position), isSelected)
            })

        binding.usersRecycler.adapter = userAdapter

        // The listener supplies the offset. The tab selected at that moment decides whether users
        // or templates are paged in.
        endlessScrollListenerUser =
            object : EndlessScrollListenerUserModel(layoutManager, limit) {
                override fun onLoadMore(offset: Int) {
                    if (tab.isFirstSelected()) {
                        loadUsers(offset)
                    } else {
                        loadUserTemplates(offset)
                    }
                }
            }
        binding.usersRecycler.addOnScrollListener(endlessScrollListenerUser)
        binding.usersSearch.setOnQueryTextListenerWithCancelButton(object :
            SearchView.OnQueryTextListener {
            // Typing only stores the query; nothing is loaded until submit or close.
            override fun onQueryTextChange(query: String): Boolean {
                search = query
                return false
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                doSearch(query)
                return false
            }
        })
        // Closing resets the query and offset and reloads the current tab from the start.
        // Returning false keeps SearchView's default close behaviour.
        binding.usersSearch.setOnCloseListener {
            search = ""
            offset = 0
            if (tab.isFirstSelected()) {
                loadUsers(offset)
            } else {
                loadUserTemplates(offset)
            }
            false
        }
        binding.rootView.requestFocus()
        // Switching tabs swaps the adapter and empties it before loading. The selection lists are
        // fields, so choices on either tab are kept.
        tab.setTabSelector(object : AuditUsersSegmentedTab.TabSelector {
            override fun onFirstTabSelected() {
                binding.usersRecycler.adapter = userAdapter
                userAdapter.clear()
                loadUsers(offset)
            }

            override fun onSecondTabSelected() {
                binding.usersRecycler.adapter = userTemplateAdapter
                userTemplateAdapter.clear()
                loadUserTemplates(offset)

            }
        })
        // The users tab is shown first, loaded from offset 0.
        loadUsers(offset)
        return binding.root
    }
    /**
     * Drops the binding so the view hierarchy is not held after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    /**
     * Covers only rows currently loaded in the adapter, and replaces rather than extends the tab's
     * selection list.
     */
    private fun selectAll() {
        if (tab.isFirstSelected()) {
            selectedUsers.clear()
            userAdapter.selectAll()
            selectedUsers.addAll(userAdapter.listData.map { it.userModel })
        } else {
            selectedUserTemplates.clear()
            userTemplateAdapter.selectAll()
            selectedUserTemplates.addAll(userTemplateAdapter.listData.map { it.userModel })
        }
    }

    private fun refreshView() {
    }
    /**
     * Clears the whole selection list for the tab, including entries not loaded in the adapter.
     */
    private fun unSelectAll() {
        if (tab.isFirstSelected()) {
            selectedUsers.clear()
            userAdapter.unSelectAll()
        } else {
            selectedUserTemplates.clear()
            userTemplateAdapter.unSelectAll()
        }
    }

    /**
     * On the users tab the query goes to the server from offset 0. On the templates tab
     * searchTemplates filters the fetched page locally instead.
     */
    private fun doSearch(search: String) {
        this.search = search
        binding.usersSearch.clearFocus()
        offset = 0
        if (tab.isFirstSelected()) {
            loadUsers(offset)
        } else {
            searchTemplates()
        }
    }

    /**
     * Matched by id, because loaded rows are new objects distinct from the ones passed in the
     * arguments.
     */
    private fun isUserSelected(user: User): Boolean {
        return selectedUsers.any { it.id == user.id }
    }

    private fun isUserTemplateSelected(template: UserTemplate): Boolean {
        return selectedUserTemplates.any { it.id == template.id }
    }

    /**
     * Marks each row from selectedUsers, then replaces or appends according to the offset of the
     * request that produced this page. An empty result ends with clearList.
     */
    private fun setUsersList(
        usersList: List<UserModel<User>>
    ) {
        for (item in usersList) {
            item.isSelected = isUserSelected(item.userModel)
        }

        if (offset == 0) {
            userAdapter.setInitialData(usersList)

        } else if (offset > 0) {
            userAdapter.addToCurrentData(usersList)
        }

        if (CollectionUtils.isNullOrEmpty(usersList)) {
            userAdapter.clearList()

        }

    }

    private fun setUserTemplateList(
        usersList: List<UserModel<UserTemplate>>
    ) {
        for (item in usersList) {
            item.isSelected = isUserTemplateSelected(item.userModel)
        }

        if (offset == 0) {
            userTemplateAdapter.setInitialData(usersList)

        } else if (offset > 0) {
            userTemplateAdapter.addToCurrentData(usersList)
        }

        if (CollectionUtils.isNullOrEmpty(usersList)) {
            userTemplateAdapter.clearList()

        }
    }

    /**
     * Adds the user only if no entry with that id exists, so repeated clicks cannot create
     * duplicates.
     */
    private fun addField(user: User) {
        val selectedUser = selectedUsers.firstOrNull { it.id == user.id }

        if (selectedUser == null) {
            selectedUsers.add(user)
        }
    }

    private fun addTemplateField(template: UserTemplate) {
        val selectedTemplate = selectedUserTemplates.firstOrNull { it.id == template.id }

        if (selectedTemplate == null) {
            selectedUserTemplates.add(template)
        }
    }

    /**
     * Removes every entry carrying the id, not just the first.
     */
    open fun removeField(user: User) {
        selectedUsers.removeAll { it.id == user.id }
    }

    open fun removeTemplateField(template: UserTemplate) {
        selectedUserTemplates.removeAll { it.id == template.id }
    }

    /**
     * Adds each member of every selected template not already present, as a new User built from id
     * and name only.
     */
    private fun addUsersFromTemplate() {
        for (template in selectedUserTemplates) {
            template.users?.forEach { user ->
                val selectField = selectedUsers.firstOrNull { it.id == user.id }

                if (selectField == null) {
                    selectedUsers.add(User(user.id, user.name))
                }
            }
        }
    }

    /**
     * Drops every member of the deselected template, then re-adds members of templates still
     * selected. Example: A = {1,2} and B = {2,3} are both selected; deselecting A removes 1 and 2,
     * and B brings 2 back. A user chosen individually who belongs to A is dropped as well.
     */
    private fun removeUsersByTemplate(templateModel: UserModel<UserTemplate>) {
        selectedUsers.removeAll { selectedUser -> templateModel.userModel.users.map { it.id }.contains(selectedUser.id) }
        addUsersFromTemplate()
    }

    /**
     * The offset argument is stored before the request, because setUserTemplateList reads the
     * field when the callback runs.
     */
    private fun loadUserTemplates(offset: Int) {
        this.offset = offset
        AuditDataManager.loadUserTemplates(
            requireContext(),
            offset,
            100,
            search,
            object : AuditDataManager.OnUserTemplatesCallback {
                override fun onUserTemplatesLoadDone(userTemplates: List<UserModel<UserTemplate>>) {
                    setUserTemplateList(userTemplates)
                    endlessScrollListenerUser.setCurrentCallUserList(userTemplates)
                }
            })
    }

    /**
     * Always requests offset 0 and does not write the offset field; doSearch has already set it to
     * 0.
     */
    private fun searchTemplates() {
        AuditDataManager.loadUserTemplates(
            requireContext(),
            0,
            100,
            search,
            object : AuditDataManager.OnUserTemplatesCallback {
                override fun onUserTemplatesLoadDone(userTemplates: List<UserModel<UserTemplate>>) {
                    // Keeps only exact, case-insensitive name matches: the query "ops" keeps "Ops"
                    // but not "Ops team".
                    val filteredUserTemplateList = userTemplates.filter { it.name.equals(search, ignoreCase = true) }
                    setUserTemplateList(filteredUserTemplateList)
                    endlessScrollListenerUser.setCurrentCallUserList(filteredUserTemplateList)
                }
            })
    }

    private fun loadUsers(offset: Int) {
        this.offset = offset
        AuditDataManager.loadUsers(
            requireContext(),
            offset,
            100,
            search,
            filteredListIds,
            object : AuditDataManager.OnUsersCallback {
                // On every page result, selected users missing from the page are appended as extra
                // rows, so they stay visible and checked.
                override fun onUsersLoadDone(users: List<UserModel<User>>) {
                    val usersList = arrayListOf<UserModel<User>>()
                    selectedUsers.forEach { selectUser ->
                        val loadUser = users.firstOrNull { it.userModel.id == selectUser.id }
                        if (loadUser == null) {
                            // Rebuilt from id and name only, so other User fields are not carried
                            // into the row.
                            val user = UserModel.createFromUser(User(selectUser.id, selectUser.name))
                            usersList.add(user)
                        }
                    }
                    val lists = users.toMutableList()
                    lists.addAll(usersList)

                    setUsersList(lists)
                    endlessScrollListenerUser.setCurrentCallUserList(lists)
                }
            })
    }

    /**
     * After updating the selection, the select-all label is set by comparing counts. For example,
     * 20 selected users against 20 adapter rows shows the unselect-all text.
     */
    private fun onUserSelected(adapterModel: UserModel<User>, isSelected: Boolean) {
        adapterModel.isSelected = isSelected
        val user = adapterModel.userModel
        if (isSelected) {
            addField(user)
        } else {
            removeField(user)
        }
        if (selectedUsers.size == userAdapter.itemCount) {
            binding.selectAll.text = resources.getString(R.string.unselect_all)
        } else {
            binding.selectAll.text = resources.getString(R.string.select_all)
        }
    }

    /**
     * Unlike single users, template clicks also add or remove the template's members in
     * selectedUsers.
     */
    private fun onTemplateSelected(adapterModel: UserModel<UserTemplate>, isSelected: Boolean) {
        adapterModel.isSelected = isSelected
        val template = adapterModel.userModel
        if (isSelected) {
            addTemplateField(template)
            addUsersFromTemplate()
        } else {
            removeTemplateField(template)
            removeUsersByTemplate(adapterModel)
        }
        if (selectedUserTemplates.size == userTemplateAdapter.itemCount) {
            binding.selectAll.text = resources.getString(R.string.unselect_all)
        } else {
            binding.selectAll.text = resources.getString(R.string.select_all)
        }
    }

    /**
     * The target list is cleared and refilled from selectedUsers, so deselected users disappear
     * from the audit. refresh is called in both branches so observers see the change.
     */
    private fun saveAndClose() {
        if (auditSharedViewModel.auditLiveData.value != null) {
            if (emailUsers) {
                auditSharedViewModel.auditLiveData.value!!.audit.auditEmailUsersAttributes.clear()
                selectedUsers.forEach {
                    auditSharedViewModel.auditLiveData.value!!.audit.auditEmailUsersAttributes.add(
                        NewAuditUsersAttribute(it.id, it.name))
                }
                auditSharedViewModel.refresh()
            }else {
                auditSharedViewModel.auditLiveData.value!!.audit.auditUsersAttributes.clear()
                selectedUsers.forEach {
                    auditSharedViewModel.auditLiveData.value!!.audit.auditUsersAttributes.add(
                        NewAuditUsersAttribute(it.id, it.name))
                }
                auditSharedViewModel.refresh()
            }
        }
        // Runs even when no audit is loaded. The state-loss variant lets it dismiss after the
        // host's state has been saved.
        dismissAllowingStateLoss()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home button saves and closes the same way the back key does.
        if (item.itemId == android.R.id.home) {
            saveAndClose()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
        // Dialog windows otherwise keep their default size; this makes the window fill the screen
        // after it is shown.
        dialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
    }
}
