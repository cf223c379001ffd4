/*
 * Shows items of any type as checkbox rows. Each label comes from the item's toString() and each
 * checked state from isSelected, which concrete subclasses supply.
 */
package com.drarovo.audit.adapters

import com.drarovo.R
import com.drarovo.activities.base.list.CheckboxListAdapter
import com.drarovo.activities.base.list.CheckboxListAdapterHolder
import com.drarovo.activities.users.ItemClickListener

abstract class AuditFieldValuesAdapter<T>(val items: java.util.ArrayList<T>, itemClickListener: ItemClickListener) : CheckboxListAdapter<T>(items, itemClickListener) {

    override fun getItemLayoutId(): Int {
        return R.layout.new_audit_filter_field_item
    }

    override fun fillWithValues(holder: CheckboxListAdapterHolder, position: Int) {
        holder.nameTxt.text = getItem(position).toString()
        holder.setChecked(isSelected(getItem(position)))
    }

    /**
     * Asked again on every bind, so a changed answer appears once the row is rebound.
     */
    abstract fun isSelected(item: T): Boolean

}
