/*
 * Tells DiffUtil how two AuditModel lists differ. Rows are matched by getIdentifier() and count as
 * unchanged when their getContentIdentifier() values are equal, so only the rows that moved or
 * changed need updating.
 */
package com.drarovo.audit.adapters

import androidx.recyclerview.widget.DiffUtil

import com.drarovo.audit.model.AuditModel

class AuditListDiffUtilCallback(private var oldItems: ArrayList<AuditModel>, private var newItems: ArrayList<AuditModel>) : DiffUtil.Callback() {

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldItems[oldItemPosition].getContentIdentifier() == newItems[newItemPosition].getContentIdentifier()
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldItems[oldItemPosition].getIdentifier() == newItems[newItemPosition].getIdentifier()
    }

    override fun getNewListSize(): Int {
        return newItems.size
    }

    override fun getOldListSize(): Int {
        return oldItems.size
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        // Returning no payload means a changed row is bound again in full.
        return null
    }
}
