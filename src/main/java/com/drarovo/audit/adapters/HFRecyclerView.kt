/*
 * Keeps every row in datas and leaves both the row type and its holder to subclasses. setData
 * replaces the list and clear empties it, and each is followed by a full refresh.
 * onCreateViewHolder falls back to getItemView when a view type is switched off or its factory
 * returns null.
 */
package com.drarovo.audit.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Adapter over a list of rows whose item type, from getCurrentItemType, picks the view: 0 header,
 * 2 section heading, 3 footer, anything else an item. Header, section and footer views are used
 * only when switched on in the constructor; otherwise such rows get item views.
 */
abstract class HFRecyclerView<T>(private val withHeader: Boolean, private val withFooter: Boolean, private val withSection: Boolean) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val datas = ArrayList<T>()

    /**
     * A position outside datas throws IndexOutOfBoundsException.
     */
    fun getItem(position: Int): T = datas[position]

    fun setData(items: ArrayList<T>) {
        // The items are copied into datas, so later changes to the caller's list do not show until
        // setData is called again.
        datas.clear()
        datas.addAll(items)
        notifyDataSetChanged()
    }

    fun clear() {
        datas.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = datas.size

    override fun getItemViewType(position: Int): Int = getCurrentItemType(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // For example, viewType 2 with withSection false reaches the else branch and gives null,
        // so the elvis returns an item view. The same happens when getSectionView itself returns
        // null.
        return when {
            viewType == TYPE_HEADER && withHeader -> getHeaderView(inflater, parent)
            viewType == TYPE_SECTION && withSection -> getSectionView(inflater, parent)
            viewType == TYPE_FOOTER && withFooter -> getFooterView(inflater, parent)
            else -> null
        } ?: getItemView(inflater, parent)
    }

    abstract fun getCurrentItemType(position: Int): Int

    abstract fun getHeaderView(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder?

    abstract fun getFooterView(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder?

    abstract fun getItemView(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder

    abstract fun getSectionView(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder?

    interface OnItemClickListener<T> {
        fun onItemClicked(model: T)

        fun onLoadMoreClicked(model: T)
    }

    interface OnSectionSortListener {
        fun onSort(position: Int, sectionStatus: String, sortOption: String)
    }

    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_SECTION = 2
        const val TYPE_FOOTER = 3
    }
}
