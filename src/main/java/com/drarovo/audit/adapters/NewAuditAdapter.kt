/*
 * Drives a RecyclerView list of audits grouped into status sections. It builds on HFRecyclerView,
 * which supplies the datas list, getItem and the choice between header, footer, section and item
 * holders. Each AuditModel picks its own row kind through getListItemType. onBindViewHolder fills
 * item rows with name, subtitle and a coloured status chip, footer rows with the model that the
 * load-more button reports, and section rows with a title and an optional sort spinner. Row taps
 * go to onItemClickListener, load-more taps to its onLoadMoreClicked, and spinner changes to
 * onSectionSortListener. setData diffs a new page against the current list, then replaces the
 * list's contents.
 */
package com.drarovo.audit.adapters

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DiffUtil
import com.drarovo.R
import com.drarovo.audit.model.AuditModel
import com.drarovo.audit.utils.ChipsFactory

class NewAuditAdapter(val isTemplateTab: Boolean, val isAssigned: Boolean,
                      withHeader: Boolean = false, withfooter: Boolean = true, withSection: Boolean = true,
                      val onItemClickListener: HFRecyclerView.OnItemClickListener<AuditModel>,
                      val onSectionSortListener:HFRecyclerView.OnSectionSortListener) : HFRecyclerView<AuditModel>(withHeader, withfooter, withSection) {


    /**
     * Nested holder types for each row kind; the private constructor lets only the subclasses
     * declared inside it extend it.
     */
    abstract class ViewHolder private constructor(v: View) : RecyclerView.ViewHolder(v) {

        class HeaderViewHolder(view: View) : ViewHolder(view)


        /**
         * Keeps the model bound to the footer row so the load-more button can hand it back; a tap
         * before any bind does nothing while model is still null.
         */
        class FooterViewHolder(view: View, val clickListener: OnItemClickListener<AuditModel>) : ViewHolder(view) {
            private val loadMoreBtn = view.findViewById<ImageView>(R.id.load_more_btn)
            var model: AuditModel? = null

            init {
                loadMoreBtn.setOnClickListener {
                    model?.let {
                        clickListener.onLoadMoreClicked(it)
                    }
                }
            }
        }


        /**
         * Keeps the bound AuditModel so a tap anywhere on the row reports it to the listener; taps
         * before binding are dropped while model is null.
         */
        class ItemViewHolder(view: View, val clickListener: OnItemClickListener<AuditModel>) : ViewHolder(view) {

            val title: TextView = view.findViewById<View>(R.id.audit_list_item_title) as TextView
            val subTitle: TextView = view.findViewById<View>(R.id.audit_list_item_sub_title) as TextView
            val endtext = view.findViewById<View>(R.id.audit_list_item_end_text) as TextView
            val titleStatus: TextView = view.findViewById<View>(R.id.audit_list_item_title_status) as TextView

            var model: AuditModel? = null

            init {
                view.setOnClickListener {
                    model?.let {
                        clickListener.onItemClicked(it)
                    }
                }
            }


        }


        class SectionViewHolder(view: View) : ViewHolder(view) {
            val title: TextView = view.findViewById<View>(R.id.audit_status_title) as TextView
            val spinner:AppCompatSpinner = view.findViewById<View>(R.id.scheduled_audit_sort) as AppCompatSpinner
        }
    }

    /**
     * The row kind comes from the model itself; with no data the method returns 1 without indexing
     * into the empty list.
     */
    override fun getCurrentItemType(position: Int): Int {
        return if(datas.isNotEmpty()){
            val entity = datas[position]
            entity.getListItemType()
        }else
            1
    }

    override fun getHeaderView(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder? {
        return null
    }

    override fun getFooterView(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
       val footerView =
                inflater.inflate(R.layout.new_audit_main_load_more_divider, parent, false)
        return ViewHolder.FooterViewHolder(footerView, onItemClickListener)
    }

    /**
     * The title is cleared at inflation so a new holder starts with an empty title until it is
     * bound.
     */
    override fun getItemView(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.new_audit_main_item, parent, false)
        (view.findViewById<View>(R.id.audit_list_item_title) as AppCompatTextView).text = ""
        return ViewHolder.ItemViewHolder(view, onItemClickListener)
    }

    override fun getSectionView(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val sectionView = inflater.inflate(R.layout.new_audit_main_section, parent, false)
        (sectionView.findViewById<View>(R.id.audit_status_title) as AppCompatTextView).text = ""
        return ViewHolder.SectionViewHolder(sectionView)
    }


    /**
     * Does nothing while datas is empty; otherwise the holder's class decides which fields are
     * filled from the model at this position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        if (datas.isNotEmpty()) {
            val model = getItem(position)
            when (holder) {
                is ViewHolder.ItemViewHolder -> {
                    holder.title.text = model.audit.name
                    holder.subTitle.text = model.getSubTitle()
                    holder.model = model

                    // The chip is shown with the model's text and colour when auditStatusText is
                    // not empty. It is hidden again when the section status reads Completed in any
                    // case, unless the chip itself says Incomplete. Example: section Completed
                    // with chip Incomplete stays visible, and with chip Passed it is hidden.
                    if (!TextUtils.isEmpty(model.auditStatusText)){
                        holder.titleStatus.visibility = View.VISIBLE
                        holder.titleStatus.text  = model.auditStatusText
                        holder.titleStatus.background = ChipsFactory.createRoundedBg(holder.titleStatus.context,model.auditStatusColor)
                        if(model.getStatusText(isAssigned).equals("Completed", true)
                            && !model.auditStatusText.equals("Incomplete", true)){
                            holder.titleStatus.visibility = View.GONE
                        }
                    }else{
                        holder.titleStatus.visibility = View.GONE
                    }

                    // On the template tab the chip is hidden in every case, overriding the rules
                    // above.
                    if(isTemplateTab)
                        holder.titleStatus.visibility = View.GONE
                }
                is ViewHolder.FooterViewHolder -> {

                    holder.model = model

                }
                is ViewHolder.SectionViewHolder -> {
                    holder.title.text = model.getStatusText(isAssigned)
                    // A positive value is used as the array resource id for the spinner's entries;
                    // zero or below hides the spinner.
                    if (model.getStatusSpinner() > 0){
                        holder.spinner.visibility = View.VISIBLE
                        val adapter = ArrayAdapter.createFromResource(
                            holder.spinner.context,
                            model.getStatusSpinner(),
                            R.layout.my_simple_spinner_item
                        )
                        adapter.setDropDownViewResource(R.layout.my_simple_spinner_item)
                        holder.spinner.adapter = adapter
                        // The tag carries the section status so the listener can read it back
                        // later; onSort casts it to String.
                        holder.spinner.tag = model.sectionStatus
                        // Only selections after the first callback trigger a sort
                        var check = 0
                        // A new listener and counter are created on every bind, so the skip starts
                        // over each time the row is rebound, and the position passed to onSort is
                        // the one captured at bind time.
                        holder.spinner.onItemSelectedListener = object :AdapterView.OnItemSelectedListener{
                            override fun onItemSelected(
                                adapterView: AdapterView<*>,
                                view: View?,
                                selectedPosition: Int,
                                id: Long
                            ) {
                                check++
                                if(check > 1){
                                    onSectionSortListener.onSort(position,holder.spinner.tag as String,holder.spinner.selectedItem.toString())
                                }
                            }

                            override fun onNothingSelected(adapterView: AdapterView<*>) {

                            }

                        }
                    }else
                        holder.spinner.visibility = View.GONE
                }
            }
        }
    }

    /**
     * DiffUtil compares the old datas with items and dispatches its updates before datas is
     * overwritten. The diff must be computed while datas still holds the old list, because
     * clearing first would compare against an empty list.
     */
    fun setData(items:ArrayList<AuditModel>, startIndex:Int, pageSize:Int){

        notifyItemRangeChanged(startIndex,pageSize)
        val diffResult = DiffUtil.calculateDiff(AuditListDiffUtilCallback(datas,items))
        diffResult.dispatchUpdatesTo(this)
        // The elements are copied into the existing list rather than the reference being replaced,
        // so datas and items remain separate lists afterwards.
        datas.clear()
        datas.addAll(items)

    }
}
