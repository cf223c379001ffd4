package com.drarovo.lists.adapters;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public abstract class EndlessRecyclerViewScrollListener
        extends RecyclerView.OnScrollListener {

    /**
     * Base threshold. The grid constructors multiply it.
     */
    private int visibleThreshold = 5;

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

    private final RecyclerView.LayoutManager mLayoutManager;

    /**
     * LinearLayoutManager
     */
    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
    }

    /**
     * GridLayoutManager
     */
    public EndlessRecyclerViewScrollListener(GridLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
        // Scaled by getSpanCount(). If it returns 3, the threshold becomes 5 * 3 = 15.
        this.visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
    }

    /**
     * StaggeredGridLayoutManager
     */
    public EndlessRecyclerViewScrollListener(
            StaggeredGridLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
        // Scaled by getSpanCount(). If it returns 2, the threshold becomes 5 * 2 = 10.
        this.visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
    }

    /**
     * help to find the last visible item
     * @param lastVisibleItemPositions lastVisibleItemPositions
     * @return int
     */
    private int getLastVisibleItem(int[] lastVisibleItemPositions) {
        // Takes the largest position. For {7, 9, 8} it returns 9. An empty array gives 0.
        int maxSize = 0;
        for (int i = 0; i < lastVisibleItemPositions.length; i++) {
            if (i == 0) {
                maxSize = lastVisibleItemPositions[i];
            } else if (lastVisibleItemPositions[i] > maxSize) {
                maxSize = lastVisibleItemPositions[i];
            }
        }
        return maxSize;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int lastVisibleItemPosition = 0;
        int totalItemCount = mLayoutManager.getItemCount();

        // determine the last effective item
        if (mLayoutManager instanceof StaggeredGridLayoutManager) {
            int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager) mLayoutManager)
                    .findLastVisibleItemPositions(null);
            lastVisibleItemPosition = getLastVisibleItem(lastVisibleItemPositions);
        } else if (mLayoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) mLayoutManager)
                    .findLastVisibleItemPosition();
        } else if (mLayoutManager instanceof GridLayoutManager) {
            lastVisibleItemPosition = ((GridLayoutManager) mLayoutManager)
                    .findLastVisibleItemPosition();
        }

        // this reset the pages
        if (totalItemCount < previousTotalItemCount) {
            // A smaller count restarts paging at page 1. loading becomes true only when the count
            // drops to 0, so the next rise counts as the first page.
            this.currentPage = 1;
            this.previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }
        // If is still loading and there is a change in the total number of
        // items from the last time
        if (loading && (totalItemCount > previousTotalItemCount)) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        // If not loading and the last visible item is within the threshold
        // of the end, request the next page.
        if (!loading && (lastVisibleItemPosition + visibleThreshold) > totalItemCount) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
            loading = true;
        }
    }

    /**
     * After a load that adds no items, loading stays true until the count grows. Calling
     * setLoading(false) lets another request fire.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    // Defines the process for actually loading more data based on page
    protected abstract void onLoadMore(int page, int totalItemsCount);
}
