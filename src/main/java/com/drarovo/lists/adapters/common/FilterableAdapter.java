/*
 * Base list adapter whose rows come from tempItems, a filtered view of allItems that subclasses
 * fill. The filter returned by getFilter keeps entities whose name starts with the typed text,
 * ignoring case. It hands the result back through filterItems, which replaces tempItems and
 * redraws the list. getCount reports zero while tempItems is null.
 */
package com.drarovo.lists.adapters.common;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.drarovo.sdk.data.dao.Entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class FilterableAdapter extends BaseAdapter implements Filterable {

	protected static final String TAG = "FilterableAdapter";
	protected List<Entity> allItems;
	protected List<Entity> tempItems;
	protected LayoutInflater inflater;
	protected String type;
	
	private void filterItems(ArrayList<Entity> filtered) {
		tempItems = filtered;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return tempItems != null ? tempItems.size() : 0;
	}

	@Override
	public Entity getItem(int position) {
		return tempItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return Integer.valueOf(tempItems.get(position).getId());
	}

	public Filter getFilter() {
		Filter filter = new Filter() {
			private ArrayList<Entity> getFilteredResults(CharSequence constraint) {
				ArrayList<Entity> filterResultsData = new ArrayList<Entity>();
                int len = allItems.size();
                String name = null;
				for (int i = 0; i < len; ++i) {
                    name = allItems.get(i).getName();
                    // Prefix match in the English locale. For example "jo" keeps "John" but not
                    // "Major", and an empty constraint keeps every item.
                    if (name.toLowerCase(Locale.ENGLISH).startsWith(constraint.toString().toLowerCase(Locale.ENGLISH))) {
						filterResultsData.add(allItems.get(i));
					}
				}
				return filterResultsData;
			}
			

			// Android runs this step off the UI thread and then calls publishResults on the UI
			// thread, so tempItems is replaced only there.
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				ArrayList<Entity> filtered = getFilteredResults(constraint);				
				FilterResults results = new FilterResults();
				results.values = filtered;		
				
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					Filter.FilterResults results) {
	
				filterItems((ArrayList<Entity>) results.values);
			}
		};
		return filter;
	}
	
	
	public class AttachViewholder {
		public TextView name;
	}
}
