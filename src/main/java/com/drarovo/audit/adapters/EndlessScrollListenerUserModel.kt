package com.drarovo.audit.adapters

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drarovo.audit.model.UserModel

abstract class EndlessScrollListenerUserModel(private val mLinearLayoutManager: LinearLayoutManager?, private val limit: Int) : RecyclerView.OnScrollListener() {
    private var currentCallUserList: List<UserModel<*>> = emptyList()

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)


        // Upward scrolls (negative dy) never trigger loading.
        if (dy < 0)
            return

        if (mLinearLayoutManager == null) return
        // load more once the list can't scroll further down and the last page was full
        if (!recyclerView.canScrollVertically(1) && currentCallUserList.size == limit) {
            onLoadMore(mLinearLayoutManager.findLastVisibleItemPosition())
        }
    }

    /**
     * Call this after each fetch with that page's results so the full-page check stays current.
     */
    fun setCurrentCallUserList(currentCallUserList: List<UserModel<*>>) {
        this.currentCallUserList = currentCallUserList
    }

    /**
     * Callback method to be invoked when you reach the end of a list,
     * @param lastVisiblePosition (int) The position which is the last visible on display that you
     * load more data according to that.
     */
    protected abstract fun onLoadMore(lastVisiblePosition: Int)
}
