package com.drarovo.activities.searchFilter;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

class GroupFilter extends Filter {

    private final GroupAdapter adapter;

    /**
     * A copy of the list the adapter held when getFilter first ran; a copy, because publishing
     * results hands the adapter a new list through setInitialData, which clears the one it held.
     */
    private final List<String> filterList;

    public GroupFilter(List<String> filterList, GroupAdapter adapter) {

        this.adapter = adapter;
        this.filterList = new ArrayList<>(filterList);
    }
    //FILTERING OCCURS
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();

        //CHECK CONSTRAINT VALIDITY
        if (constraint != null && constraint.length() > 0) {
            String query = constraint.toString().toUpperCase();
            List<String> filtered = new ArrayList<>();
            for (String item : filterList) {
                if (item.toUpperCase().contains(query)) {
                    filtered.add(item);
                }
            }
            results.count = filtered.size();
            results.values = filtered;
        } else {
            results.count = filterList.size();
            results.values = new ArrayList<>(filterList);
        }
        return results;
    }

    //NOW WE HAVE TO PUBLISH THE FILTERED DATA
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        //REFRESH
        adapter.setInitialData((List<String>) results.values);
    }
}
