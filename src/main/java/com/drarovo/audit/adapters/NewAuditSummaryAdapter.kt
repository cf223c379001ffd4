/*
 * Shows a list of tasks in which each row has a title, a status chip and a message icon, and
 * passes a row tap to the click listener with that row's TaskModel. The model travels through the
 * row view's tag: setModel stores it on bind and the click handler reads it back. addData and the
 * list form of refresh replace the whole list and redraw every row. refreshOnly rebinds just the
 * rows whose detail id matches.
 */
package com.drarovo.audit.adapters

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drarovo.R
import com.drarovo.audit.model.TaskModel
import com.drarovo.audit.utils.ChipsFactory

class NewAuditSummaryAdapter (private var tasks:List<TaskModel>,val clickListener: HFRecyclerView.OnItemClickListener<TaskModel>) :  RecyclerView.Adapter<NewAuditSummaryAdapter.ItemViewHolder>(){
    override fun getItemCount(): Int {
       return tasks.size
    }

    fun addData(listItems:List<TaskModel>){
        tasks = listItems
        notifyDataSetChanged()
    }

    fun refresh(tasks:List<TaskModel>){
        this.tasks = tasks
        notifyDataSetChanged()
    }

    fun refresh(){
        notifyDataSetChanged()
    }

    /**
     * Every position whose detail id equals the given one is notified, with the model passed only
     * as a payload. No payload-aware bind is overridden, so the row is rebound from the entry
     * already in tasks, not from taskModel.
     */
    fun refreshOnly(taskModel:TaskModel){

        for(i in 0 until tasks.size){
            if(tasks[i].detail.id.equals(taskModel.detail.id)){
               notifyItemChanged(i,taskModel)
            }
        }


    }
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val task = tasks[position]
        holder.title.text = task.title

        holder.setModel(task)
        // A non-empty statusText gives a white-text rounded chip in auditStatusColor; only when it
        // is empty does newStatusFlag choose the chip.
        if(!TextUtils.isEmpty(task.statusText)){
            holder.titleStatus.visibility = View.VISIBLE
            holder.titleStatus.text = task.statusText
            holder.titleStatus.setTextColor(holder.titleStatus.context.resources.getColor(R.color.white))
            holder.titleStatus.background = ChipsFactory.createRoundedBg(holder.titleStatus.context,task.auditStatusColor)
        }else{
            // Flags 1 and 2 show getNewStatusText in blue on a rectangular chip, and flag 3 hides
            // the chip; a flag of zero or below hides it too.
            if(task.newStatusFlag > 0){
                holder.titleStatus.visibility = View.VISIBLE
                when(task.newStatusFlag){
                    1 ->{
                        holder.titleStatus.text = task.getNewStatusText(task.newStatusFlag)
                        holder.titleStatus.setTextColor(holder.titleStatus.context.resources.getColor(R.color.panda_new_blue))
                        holder.titleStatus.background = ChipsFactory.createRectBg(holder.titleStatus.context)
                        holder.messageIcon.visibility = View.VISIBLE
                    }
                    2 ->{
                        holder.titleStatus.text = task.getNewStatusText(task.newStatusFlag)
                        holder.titleStatus.setTextColor(holder.titleStatus.context.resources.getColor(R.color.panda_new_blue))
                        holder.titleStatus.background = ChipsFactory.createRectBg(holder.titleStatus.context)
                        holder.messageIcon.visibility = View.GONE
                    }
                    3 ->{
                        holder.titleStatus.text = ""
                        holder.titleStatus.visibility = View.GONE
                        holder.messageIcon.visibility = View.VISIBLE
                    }
                }


            }else{
                holder.titleStatus.visibility = View.GONE
            }
        }
        // The message icon's final state depends only on whether the detail has a comment,
        // overriding whatever the flag branches set above.
        holder.messageIcon.visibility = if(TextUtils.isEmpty(task.detail.comment)) View.GONE else View.VISIBLE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.new_audit_progress_tasklist_item, parent, false)
        return ItemViewHolder(view,clickListener)
    }

    class ItemViewHolder(val view: View,val clickListener: HFRecyclerView.OnItemClickListener<TaskModel>) : RecyclerView.ViewHolder(view) {

        val title: TextView = view.findViewById(R.id.taskListItemTitle)
        val titleStatus: TextView = view.findViewById(R.id.taskListItemStatus)
        val messageIcon: View = view.findViewById(R.id.message_icon)

        private var model: TaskModel? = null

        /**
         * The tap reads the model from the view tag, so a row not yet bound through setModel
         * reports nothing.
         */
        init {
            view.setOnClickListener {
                if(it.tag != null){
                    clickListener.onItemClicked(it.tag as TaskModel)
                }
            }
        }
        fun setModel(model: TaskModel){
            this.model = model
            view.setTag(model)
        }
    }
}
