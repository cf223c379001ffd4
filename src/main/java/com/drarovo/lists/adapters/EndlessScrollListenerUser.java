/*
 * Requests the next page of users when a vertical list is scrolled down to its bottom, and passes
 * the current item count as the offset. The last page received must be handed in through
 * setCurrentCallUserList.
 */
package com.drarovo.lists.adapters;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarovo.sdk.data.dao.User;

import java.util.Collections;
import java.util.List;

public abstract class EndlessScrollListenerUser extends RecyclerView.OnScrollListener {

    private final LinearLayoutManager mLinearLayoutManager;
    private final int limit;
    /**
     * Starts empty, so no load is requested until a page has been set.
     */
    private List<User> currentCallUserList = Collections.emptyList();

    protected abstract void onLoadMore(int offset);

    public EndlessScrollListenerUser(LinearLayoutManager linearLayoutManager, int limit) {
        this.mLinearLayoutManager = linearLayoutManager;
        this.limit = limit;
    }


    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);


        // dy < 0 => scrolling up
        // dy > 0 => scrolling down
        if(dy < 0) {
            // Upward scrolls never trigger a load.
            return;
        }
        if(mLinearLayoutManager == null) {
            return;
        }

        // canScrollVertically(1) is false at the bottom. A load happens only if the last page held
        // exactly limit users. With limit 20, a full page and 40 items shown, onLoadMore(40) is
        // called. A page of 7 users ends further loads.
        if(!recyclerView.canScrollVertically(1) && currentCallUserList.size() == limit) {
            int totalItemCount = mLinearLayoutManager.getItemCount();
            onLoadMore(totalItemCount);
        }
    }

    public void setCurrentCallUserList(List<User> userList) {
        currentCallUserList = userList;
    }
}
