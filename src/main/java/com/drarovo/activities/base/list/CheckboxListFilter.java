/*
 * Filter that, for any non-null, non-empty constraint, returns the whole list it was built with as
 * both count and values, and returns empty results for a null or empty constraint. Publishing does
 * not read the results and only asks the adapter to redraw its rows.
 */
package com.drarovo.activities.base.list;

import android.widget.Filter;

import java.util.List;

class CheckboxListFilter<T> extends Filter {
    private final CheckboxListAdapter adapter;
    private final List<T> filterList;

    public CheckboxListFilter(List<T> filterList, CheckboxListAdapter adapter) {
        this.adapter = adapter;
        this.filterList = filterList;
    }

    @Override
    //INVOKED IN BACKGROUND THREAD
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        // The list is passed back unchanged. No item is matched against the constraint.
        if (constraint != null && constraint.length() > 0) {
            results.count = filterList.size();
            results.values = filterList;
        }
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        adapter.notifyDataSetChanged();
    }

}
