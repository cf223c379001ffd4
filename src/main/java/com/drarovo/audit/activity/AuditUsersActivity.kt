/*
 * Lets the user pick users for an audit and returns them over the EventBus. Preselected users
 * arrive in the intent extra under SELECTED_USERS and are held in selectedUsers, and setUsersList
 * marks matching items before the list is shown. Single taps and the select-all toggle keep
 * selectedUsers and the toggle label in step, matching users by id. The home button posts the list
 * and closes the screen.
 */
package com.drarovo.audit.activity

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import com.drarovo.R
import com.drarovo.activities.users.UsersActivity
import com.drarovo.audit.adapters.AuditUsersAdapter
import com.drarovo.audit.utils.UIUtil
import com.drarovo.databinding.NewAuditUsersActivityBinding
import com.drarovo.sdk.data.dao.User
import org.greenrobot.eventbus.EventBus

open class AuditUsersActivity: UsersActivity() {

    /**
     * Set in setContentView and cleared in onDestroy; reading binding outside that span throws.
     */
    private var _binding: NewAuditUsersActivityBinding? = null
    private val binding get() = _binding!!

    private var selectedUsers: ArrayList<User> = ArrayList()

    companion object {
        // Extra key for the preselected user list that onCreate reads.
        const val SELECTED_USERS = "ENTITY_FIELDS"
    }

    override fun initScreen() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding.individualAudit.text = UIUtil.createTwoLineTextViewContent(
            resources.getString(R.string.individual_audit),
            resources.getString(R.string.individual_audit_hint),
            resources.getColor(R.color.gray_0),
            resources.getColor(R.color.gray_5)
        )

        binding.selectAll.setOnClickListener {
            // The toggle goes by the button's current label. Only the "select all" label
            // leads to selecting.
            if(binding.selectAll.text.toString() == resources.getString(R.string.select_all)){
                binding.selectAll.text = (resources.getString(R.string.unselect_all))
                selectAll()
            }else{
                binding.selectAll.text = (resources.getString(R.string.select_all))
                unSelectAll()
            }
        }

        var bundle = intent?.extras
        // A missing extra, or a value that is not an ArrayList, leaves the selection empty. The
        // element type is not checked.
        selectedUsers = bundle?.getSerializable(SELECTED_USERS) as? ArrayList<User> ?: arrayListOf()
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            android.R.id.home -> {
                // Posts the live selectedUsers list itself, not a copy, then closes.
                saveAndClose()
                return true
            }
            else ->super.onOptionsItemSelected(item)
        }
    }

    private fun saveAndClose() {
        EventBus.getDefault().post(selectedUsers)
        finish()
    }

    private fun selectAll() {
        // Cleared first so that the addAll below cannot add duplicates.
        selectedUsers.clear()
        (adapter as AuditUsersAdapter<Any?>).selectAll()
        // The adapter's whole list is cast to users and taken as the selection.
        selectedUsers.addAll(adapter.listData as Collection<User>)
    }

    private fun unSelectAll() {
        selectedUsers.clear()
        (adapter as AuditUsersAdapter<Any?>).unSelectAll()
    }

    override fun getLayoutId(): Int {
        return R.layout.new_audit_users_activity
    }

    override fun getToolbarTitle(): String {
        return getString(R.string.audit_assign_user_title)
    }

    override fun setUsersList(usersList: List<User>) {
        // Each incoming user is checked by id against selectedUsers, so preselected users show as
        // checked when the list loads.
        for(item in usersList){
            item.isSelected = isSelected(item)
        }
        super.setUsersList(usersList)
    }

    override fun setContentView(layoutResID: Int) {
        _binding = NewAuditUsersActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun onUserSelected(view: View?, user: User?, isSelected: Boolean) {
        if(user != null) {
            user.isSelected = isSelected

            if (isSelected) {
                addField(user)
            } else {
                removeField(user)
            }

            // Only counts are compared. With 3 items, 3 picks show "unselect all" and 2 show
            // "select all", whichever users the picks are.
            if(selectedUsers.size == adapter.itemCount){
                binding.selectAll.text = (resources.getString(R.string.unselect_all))
            }else{
                binding.selectAll.text = (resources.getString(R.string.select_all))
            }
        }
    }

    // CHECK IF FIELD EXISTS AND ADD
    private fun addField(user: User) {
        //Return if field exists
        for (selectedUser in selectedUsers) {
            // Matching by id keeps one entry per user, even when different User objects arrive for
            // the same id.
            if (selectedUser.id == user.id) {
                return
            }
        }
        selectedUsers.add(user)
    }

    private fun isSelected(user: User): Boolean {
        //Return if field exists
        for (selectedUser in selectedUsers) {
            if (selectedUser.id == user.id) {
                return true
            }
        }
        return false
    }

    open fun removeField(pf: User) {
        // Remove every selected user with the same id
        selectedUsers.removeAll { it.id == pf.id }
    }
}
