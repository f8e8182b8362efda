/*
 * Shows a paged list of task summaries in a RecyclerView, where a summary with riaId "-1" sits
 * last as a loading row. setPage replaces all rows and the page cursor, while addPage appends a
 * later page after first dropping the old loading row. nextPage and hasNext tell the caller
 * whether another page can be requested. Taps on content rows are passed to the Events listener.
 */
package br.com.evmevo.capex.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.com.evmevo.capex.R
import br.com.evmevo.capex.adapters.holders.UserTaskHolder
import br.com.evmevo.capex.data.PageResult
import br.com.evmevo.capex.models.TaskSummary

class UserTasksAdapter(
        private val userTasksAdapterListener: Events
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val HEADER = 0
        private const val CONTENT = 1
        private const val FOOTER = 2
    }

    interface Events {
        fun onSelectedUserTask(userTaskSummary: TaskSummary)
        fun getContext(): Context
    }

    /**
     * Page number to request next, taken from the last applied page; null means no more pages.
     */
    var nextPage: Int? = null
        private set

    val hasNext: Boolean
        get() = nextPage != null

    private val listTaskSummary: MutableList<TaskSummary> = mutableListOf()

    fun setListUserTaskSummary(tasks: List<TaskSummary>) {
        listTaskSummary.clear()
        listTaskSummary.addAll(tasks)

        notifyDataSetChanged()
    }

    fun addPage(page: PageResult.Success<TaskSummary>) {
        // A result whose next equals the current nextPage is dropped, so the same page delivered
        // twice adds no duplicate rows; an empty page also leaves rows and cursor unchanged.
        if (nextPage != page.next) {
            if (!page.data.isNullOrEmpty()) {
                nextPage = page.next
                removeFooter()
                listTaskSummary.addAll(page.data)
                // The start is counted after the footer is gone: 11 rows with footer drop to 10,
                // adding 11 gives 21, so 11 rows are reported inserted from position 10.
                notifyItemRangeInserted(listTaskSummary.size - page.data.size, page.data.size)
            }
        }
    }

    private fun removeFooter() {
        val lastIndex = listTaskSummary.lastIndex
        // The check on lastIndex keeps an empty list from being indexed.
        if (lastIndex >= 0 && isFooterItem(lastIndex)) {
            listTaskSummary.removeAt(lastIndex)
            notifyItemRemoved(lastIndex)
        }
    }

    fun isFooterItem(position: Int): Boolean {
        return getItemViewType(position) == FOOTER
    }

    fun setPage(page: PageResult.Success<TaskSummary>) {
        nextPage = page.next
        setListUserTaskSummary(page.data ?: emptyList())
    }

    // A task with riaId "-1" stands for the loading footer
    override fun getItemViewType(position: Int) : Int {
        return if (listTaskSummary[position].riaId == "-1")
            FOOTER
        else
            CONTENT
    }

    override fun onBindViewHolder(userTaskHolder: RecyclerView.ViewHolder, position: Int) {
        // Loading rows have nothing to bind; their plain list view is shown as inflated.
        if (!isFooterItem(position))
            bindContent(position, userTaskHolder)
    }

    private fun bindContent(position: Int, holder: RecyclerView.ViewHolder) {
        val userTaskSummary = listTaskSummary[position]
        val userTaskHolder = holder as UserTaskHolder
        userTaskHolder.bindView(userTaskSummary)

        // The listener is set again on every bind, so a recycled holder reports the summary it now
        // shows, not an earlier one.
        holder.itemView.setOnClickListener {
            userTasksAdapterListener.onSelectedUserTask(userTaskSummary)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every view type other than CONTENT gets the loading-row holder.
        return if (viewType == CONTENT)
            createContent(parent)
        else
            createFooter(parent)
    }

    private fun createContent(parent: ViewGroup): UserTaskHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.holder_task_summary, parent, false)
        return UserTaskHolder(view)
    }

    private fun createFooter(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
                android.R.layout.simple_list_item_1, parent, false
        )

        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun getItemCount(): Int {
        return listTaskSummary.size
    }
}
