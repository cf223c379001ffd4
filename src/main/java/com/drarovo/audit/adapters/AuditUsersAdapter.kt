/*
 * Shows UserModel entries as checkbox rows. The entry whose id matches UiTemplateData's user gets
 * " (Myself)" after its name, and each checkbox follows the model's isSelected flag. selectAll and
 * unSelectAll set that flag across listData and redraw every row.
 */
package com.drarovo.audit.adapters

import com.drarovo.R
import com.drarovo.activities.base.list.CheckboxListAdapter
import com.drarovo.activities.base.list.CheckboxListAdapterHolder
import com.drarovo.activities.users.ItemClickListener
import com.drarovo.audit.model.UserModel
import com.drarovo.ui.UiTemplateData

class AuditUsersAdapter<T>(val users: List<UserModel<T>>, onItemClickListener: ItemClickListener) : CheckboxListAdapter<UserModel<T>>(users, onItemClickListener) {

    override fun getItemLayoutId(): Int {
        return R.layout.new_audit_users_item
    }

    override fun fillWithValues(holder: CheckboxListAdapterHolder?, position: Int) {
        val user = getItem(position)

        if (user.id == UiTemplateData.getUser().id) {
            holder?.nameTxt?.text = user.name + " (Myself)"
        } else
            holder?.nameTxt?.text = user.name


        holder?.setChecked(user.isSelected)
    }

    /**
     * Overridden only to return the UserModel<T> type; it hands the call to the base class.
     */
    override fun getItem(position: Int): UserModel<T> {
        return super.getItem(position)
    }

    fun selectAll() {
        for (user in listData) {
            user.isSelected = true
        }
        notifyDataSetChanged()
    }

    /**
     * Unlike AuditFieldsAdapter.unSelectAll, only the flag is reset here and no nested selections
     * are cleared.
     */
    fun unSelectAll() {
        for (user in listData) {
            user.isSelected = false
        }
        notifyDataSetChanged()
    }

    fun clear() {
        clearList()
    }
}
