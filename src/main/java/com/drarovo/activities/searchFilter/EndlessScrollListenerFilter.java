package com.drarovo.activities.searchFilter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll listener for search filter activity.
 */
public abstract class EndlessScrollListenerFilter extends RecyclerView.OnScrollListener {

    /**
     * Default limit
     */
    private final int limit;

    /**
     * Default layout manager
     */
    private final LinearLayoutManager mLinearLayoutManager;

    /**
     * Default constructor
     * @param linearLayoutManager Linear Layout Manager
     * @param limit limit for pagination
     */
    public EndlessScrollListenerFilter(LinearLayoutManager linearLayoutManager, int limit) {
        this.mLinearLayoutManager = linearLayoutManager;
        this.limit = limit;
    }

    /**
     * Holds the item count of the last loaded page; it starts at 0, so no further load fires until
     * setCurrentCallFieldListSize reports a count equal to limit.
     */
    private int size = 0;

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);

        // Ignore if scroll is negative
        if (dy < 0) {
            return;
        }

        // Ignore if mLinearLayoutManager is null
        if (mLinearLayoutManager == null) {
            return;
        }

        // Load more only at the bottom and when the last call returned a full page
        if (!view.canScrollVertically(1)) {
            // Only an exact full page triggers the next load: with limit 20, a page of 20 loads
            // more and a page of 13 stops paging.
            if (size == limit) {
                onLoadMore(mLinearLayoutManager.getItemCount());
            }
        }
    }

    /**
     * The argument is the value returned by the layout manager; the activity uses it as the next
     * request offset.
     */
    protected abstract void onLoadMore(int offset);

    public void setCurrentCallFieldListSize(int s){
        size = s;
    }

}
