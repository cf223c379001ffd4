/*
 * Callback for a tapped row, given its view and adapter position.
 */
package com.drarovo.activities.searchFilter;

import android.view.View;

interface ItemClickListener {
    void onItemClick(View v, int pos);
}
