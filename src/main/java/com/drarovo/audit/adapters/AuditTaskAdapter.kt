/*
 * Binds a list of TaskModel to rows that show a title and a status chip. The chip's rounded
 * background comes from the task's audit status colour and its text is white. addData and
 * refresh(tasks) replace the whole list, and they and refresh() all trigger a full
 * notifyDataSetChanged rather than a diff.
 */
package com.drarovo.audit.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drarovo.R
import com.drarovo.audit.model.TaskModel
import com.drarovo.audit.utils.ChipsFactory

class AuditTaskAdapter(private var tasks: List<TaskModel>) : RecyclerView.Adapter<AuditTaskAdapter.TaskListAdapterHolder>() {

    fun addData(listItems: List<TaskModel>) {
        this.tasks = listItems
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return tasks.size
    }

    fun refresh(tasks: List<TaskModel>) {
        this.tasks = tasks as MutableList<TaskModel>
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: TaskListAdapterHolder, position: Int) {
        val item = tasks[position]
        holder.title.text = item.title
        holder.status.text = item.statusText
        // A new background is built on every bind, so a recycled row never keeps another task's
        // colour.
        holder.status.background = ChipsFactory.createRoundedBg(holder.status.context, item.auditStatusColor)
        holder.status.setTextColor(holder.status.resources.getColor(R.color.white))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskListAdapterHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.new_audit_progress_tasklist_item, parent, false)
        return TaskListAdapterHolder(view)
    }

    /**
     * Redraws all rows from the current list, picking up changes made to the TaskModel objects
     * themselves.
     */
    fun refresh() {
        notifyDataSetChanged()
    }

    class TaskListAdapterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.taskListItemTitle)
        val status: TextView = itemView.findViewById(R.id.taskListItemStatus)
    }
}
