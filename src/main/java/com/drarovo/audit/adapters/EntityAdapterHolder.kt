/*
 * Row holder with a name TextView that treats a tap anywhere on the row as a click. It passes the
 * row's layout position to the ItemClickListener given through setItemClickListener.
 */
package com.drarovo.audit.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drarovo.R
import com.drarovo.activities.users.ItemClickListener

class EntityAdapterHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

    private var itemClickListener: ItemClickListener? = null

    internal val nameTxt: TextView = itemView.findViewById(R.id.name)


    init {
        itemView.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // Taps made before a listener is set are ignored, and the third argument is always true.
        if (itemClickListener != null)
            itemClickListener!!.onItemClick(v, layoutPosition, true)
    }

    fun setItemClickListener(ic: ItemClickListener) {
        itemClickListener = ic
    }
}
