package com.drarovo.activities.users;

import android.view.View;

/**
 * Listener used when a item on a list is clicked.
 */
public interface ItemClickListener {
    /**
     * Reports the clicked row view, its adapter position and whether it was a long press.
     */
    void onItemClick(View view, int position, boolean longClick);
}
