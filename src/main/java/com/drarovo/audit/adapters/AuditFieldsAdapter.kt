/*
 * Lists PermissionField entries as checkbox rows whose label joins the field's name with its
 * parent and child names, and whose checkbox mirrors the field's isSelected flag. selectAll and
 * unSelectAll set that flag on every field in listData and then redraw the whole list.
 */
package com.drarovo.audit.adapters

import com.drarovo.R
import com.drarovo.activities.base.list.CheckboxListAdapter
import com.drarovo.activities.base.list.CheckboxListAdapterHolder
import com.drarovo.activities.users.ItemClickListener
import com.drarovo.data.model.PermissionField

class AuditFieldsAdapter(val fields: List<PermissionField>, itemClickListener: ItemClickListener) : CheckboxListAdapter<PermissionField>(fields, itemClickListener) {

    override fun getItemLayoutId(): Int {
        return R.layout.new_audit_users_item
    }

    override fun fillWithValues(holder: CheckboxListAdapterHolder?, position: Int) {
        val permissionField = getItem(position)

        // The child part is added only when both parent and child are set. With name A, parent B
        // and child C the label is A/B/C. With parent B and no child it is A/B. A child without a
        // parent gives just A.
        if (permissionField.parentPermissionField == null || permissionField.childPermissionField == null) {
            if (permissionField.parentPermissionField != null) {
                holder?.nameTxt?.text = permissionField.name + "/" + permissionField.parentPermissionField.name
            } else
                holder?.nameTxt?.text = permissionField.name
        }
        else {
            holder?.nameTxt?.text = permissionField.name + "/" + permissionField.parentPermissionField.name + "/" + permissionField.childPermissionField.name
        }

        holder?.setChecked(permissionField.isSelected)
    }

    fun selectAll() {
        for (permissionField in listData) {
            permissionField.isSelected = true
        }
        notifyDataSetChanged()
    }

    fun unSelectAll() {
        for (permissionField in listData) {
            permissionField.isSelected = false
            // Unlike selectAll, this also empties each field's selectedItems.
            permissionField.selectedItems.clear()
        }
        notifyDataSetChanged()
    }
}
