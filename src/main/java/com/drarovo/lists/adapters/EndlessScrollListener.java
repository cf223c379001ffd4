package com.drarovo.lists.adapters;

import android.widget.AbsListView;

/**
 * ListView counterpart of EndlessRecyclerViewScrollListener: asks for the next page when the last
 * visible row comes within the threshold of the end.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    private final int visibleThreshold = 5;

    /**
     * Starts at 1, so the first onLoadMore call receives page 2.
     */
    private int currentPage = 1;

    private int previousTotalItemCount = 0;

    /**
     * Starts true so the first rise in totalItemCount is taken as the initial page arriving, not
     * as a reason to load.
     */
    private boolean loading = true;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A smaller count means the list was reset; paging starts again at page 1.
        if (totalItemCount < previousTotalItemCount) {
            this.currentPage = 1;
            this.previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }
        if (loading && (totalItemCount > previousTotalItemCount)) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        if (!loading && (firstVisibleItem + visibleItemCount + visibleThreshold) >= totalItemCount) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
            loading = true;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    // Defines the process for actually loading more data based on page
    public abstract void onLoadMore(int page, int totalItemsCount);
}
