/*
 * Wires up a task list page: a zone filter strip, a RecyclerView backed by UserTasksAdapter and a
 * swipe-to-refresh wrapper, all looked up from the page root. It listens to the adapter, the zone
 * filter and the swipe gesture itself, and forwards each to the caller's Events with itself as the
 * first argument. The caller feeds data back through setListRiaZone, setListTaskSummary, setPage
 * and addPage, and drives the spinner through showLoading and hideLoading. Paging starts from a
 * scroll listener, which asks for the adapter's next page when its footer row becomes the last
 * visible one.
 */
package br.com.evmevo.capex.views

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import br.com.evmevo.capex.R
import br.com.evmevo.capex.adapters.UserTasksAdapter
import br.com.evmevo.capex.data.PageResult
import br.com.evmevo.capex.models.RiaZone
import br.com.evmevo.capex.models.TaskSummary

class TasksPageView(private val layoutTasksPage: View, private val events: Events) : UserTasksAdapter.Events,
    ZoneFilterView.Events, SwipeRefreshLayout.OnRefreshListener {
    interface Events {
        fun onRefreshBySwipe(tasksPageView: TasksPageView)
        fun onSelectZone(tasksPageView: TasksPageView, riaZoneSelected: RiaZone)
        fun onSelectedUserTask(tasksPageView: TasksPageView, taskSummary: TaskSummary)
        fun shouldFetchMore(
            visibleItemCount: Int,
            lastVisibleItemPosition: Int,
            totalItemCount: Int
        ): Boolean

        fun fetchMore(tasksPageView: TasksPageView, nextPage: Int)
    }

    private var zoneFilterLinearLayout: LinearLayout =
        layoutTasksPage.findViewById(R.id.zoneFilterLinearLayout)

    private var zoneFilterView: ZoneFilterView
    private var listTaskSummary = arrayListOf<TaskSummary>()
    private var userTasksAdapter: UserTasksAdapter
    private var swipeRefreshLayout: SwipeRefreshLayout = layoutTasksPage.findViewById(R.id.swipeRefreshLayout)
    private var recyclerView: RecyclerView = layoutTasksPage.findViewById(R.id.recyclerView)

    /**
     * Order matters here. The layout manager must be set before setupScrollListener, which reads
     * it only once and would otherwise keep a null manager and never page.
     */
    init {
        zoneFilterView = ZoneFilterView(zoneFilterLinearLayout, this)
        userTasksAdapter = UserTasksAdapter(this)
        recyclerView.layoutManager = LinearLayoutManager(layoutTasksPage.context)
        recyclerView.adapter = userTasksAdapter
        swipeRefreshLayout.setOnRefreshListener(this)
        setupScrollListener()
    }

    fun setListRiaZone(listRiaZone: List<RiaZone>) {
        zoneFilterView.setZones(listRiaZone)
    }

    fun setListTaskSummary(listTaskSummary: List<TaskSummary>) {
        // Copies the list, so later changes to the caller's list do not reach the adapter.
        this.listTaskSummary = ArrayList(listTaskSummary)
        userTasksAdapter.setListUserTaskSummary(this.listTaskSummary)
    }

    fun setPage(page: PageResult.Success<TaskSummary>) {
        userTasksAdapter.setPage(page)
    }

    fun addPage(page: PageResult.Success<TaskSummary>) {
        userTasksAdapter.addPage(page)
    }

    /**
     * One of the implemented callback interfaces needs a context, and this returns the page root's
     * context.
     */
    override fun getContext(): Context = layoutTasksPage.context

    override fun onSelectZone(riaZone: RiaZone) {
        events.onSelectZone(this, riaZone)
    }

    override fun onSelectedUserTask(userTaskSummary: TaskSummary) {
        events.onSelectedUserTask(this, userTaskSummary)
    }

    override fun onRefresh() {
        // Stops the swipe spinner right away. The caller can show it again with showLoading while
        // it reloads.
        swipeRefreshLayout.isRefreshing = false
        events.onRefreshBySwipe(this)
    }

    // Asks for the next page once the footer item scrolls into view
    private fun setupScrollListener() {
        val linearLayout = recyclerView.layoutManager
        val linearLayoutManager = when {
            linearLayout is LinearLayoutManager -> linearLayout
            else -> null
        }
        val recycleViewScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(
                recyclerView: RecyclerView,
                dx: Int,
                dy: Int
            ) {
                super.onScrolled(recyclerView, dx, dy)
                // The whole block is skipped when the captured layout manager is not a
                // LinearLayoutManager.
                linearLayoutManager?.let {
                    val immutableVisibleItemCount = linearLayoutManager.childCount
                    val immutableTotalItemCount = linearLayoutManager.itemCount
                    val lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition()
                    val isFooterItem = userTasksAdapter.isFooterItem(lastVisibleItemPosition)

                    // This runs on every scroll callback, so fetchMore can be requested again on
                    // each scroll while the footer stays the last visible row and hasNext is true.
                    // nextPage!! throws if nextPage is null at that point.
                    if (userTasksAdapter.hasNext && isFooterItem) {
                        events.fetchMore(this@TasksPageView, userTasksAdapter.nextPage!!)
                    }
                }
            }
        }
        recyclerView.addOnScrollListener(recycleViewScrollListener)
    }

    fun showLoading() {
        swipeRefreshLayout.isRefreshing = true
    }

    fun hideLoading() {
        swipeRefreshLayout.isRefreshing = false
    }


}
