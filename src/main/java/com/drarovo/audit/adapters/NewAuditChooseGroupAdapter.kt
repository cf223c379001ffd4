/*
 * Lists group entities by name in users_item rows, and every row is wired to one shared
 * ItemClickListener through EntityAdapterHolder.
 */
package com.drarovo.audit.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drarovo.R
import com.drarovo.activities.users.ItemClickListener
import com.drarovo.sdk.data.dao.Entity

class NewAuditChooseGroupAdapter : RecyclerView.Adapter<EntityAdapterHolder>() {
    private var groupData: List<Entity> = ArrayList()
    private lateinit var itemClickListener: ItemClickListener

    /**
     * Despite its name this is an ordinary method, not a constructor. It must run before any bind,
     * because itemClickListener is lateinit and reading it earlier throws. It swaps the list
     * without notifying the view.
     */
    fun NewAuditChooseGroupAdapter(groups: List<Entity>, itemClickListener: ItemClickListener) {
        groupData = groups
        this.itemClickListener = itemClickListener
    }

    fun getItem(position: Int): Entity {
        return groupData[position]
    }

    override fun getItemCount(): Int {
        return groupData.size
    }

    override fun onBindViewHolder(holder: EntityAdapterHolder, position: Int) {
        holder.nameTxt.text = groupData[position].name
        holder.setItemClickListener(itemClickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EntityAdapterHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.users_item, parent, false)
        return EntityAdapterHolder(v)
    }
}
