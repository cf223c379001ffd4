/*
 * Shows a list of entities by name, with an "All groups" entry put first, and narrows that list by
 * a case-insensitive name prefix. The constructor inserts the root entry into the list it is
 * given. getCount, getItem and getView read only tempAssets. The filter always matches against the
 * full list and hands its result to update on publish, which swaps tempAssets and refreshes the
 * view.
 */
package com.drarovo.ui.widgets.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drarovo.R;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.tag.adapters.AssetTagListAdapter;

import java.util.ArrayList;
import java.util.List;

public class FilterWidgetEntityListAdapter extends BaseAdapter implements Filterable {

	/**
	 * Caches the row's TextView in the row's tag, so a recycled row skips the findViewById lookup.
	 */
	class AssetsListViewholder {

		TextView assetName;

	}

	private final LayoutInflater inflater;
	/**
	 * The full list, root entry included; it is the caller's own list object, not a copy.
	 */
	private final List<Entity> allAssets;
	/**
	 * The list currently shown; it is the same object as allAssets until the first filter result
	 * is published.
	 */
	private List<Entity> tempAssets;
	private static final String TAG = AssetTagListAdapter.class.getSimpleName();

	public FilterWidgetEntityListAdapter(Fragment frag, List<Entity> allAssets) {
		super();

		Entity rootEntity = new Entity();
		rootEntity.setName("All groups");
		rootEntity.setId("");

		this.allAssets = allAssets;
		// Inserts at index 0 of the caller's list itself, so the caller sees the root entry too,
		// and each adapter built over the same list adds another one.
		this.allAssets.add(0, rootEntity);

		this.inflater = LayoutInflater.from(frag.getActivity());

		this.tempAssets = this.allAssets;
	}

	@Override
	public int getCount() {
		return tempAssets.size();
	}

	// Update the asset list and call notifyDataSetChanged
	private void update(List<Entity> assets) {
		this.tempAssets = assets;
		notifyDataSetChanged();
	}

	@Override
	public Filter getFilter() {

		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence charSequence) {
				LogService.log(TAG, "**** PERFORM FILTERING for: " + charSequence);

				// Runs on the filter's worker thread. An empty constraint keeps every entity,
				// since any name starts with "". A constraint of "al" keeps "All groups" along
				// with any name beginning "Al"/"al".
				List<Entity> results = getFilteredResults(charSequence);

				FilterResults fr = new FilterResults();
				fr.values = results;
				return fr;
			}

			private List<Entity> getFilteredResults(CharSequence constraint) {

				// Keep the entities whose name starts with the constraint (case-insensitive)
				List<Entity> results = new ArrayList<>();
				for (int i = 0; i < allAssets.size(); i++) {
					if (allAssets.get(i).getName().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
						results.add(allAssets.get(i));
					}
				}
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				LogService.log(TAG, "**** PUBLISHING RESULTS for: " + constraint);
				// The cast matches the ArrayList that performFiltering stored in values.
				update((List<Entity>) results.values);
			}
		};
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AssetsListViewholder holder;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.assets_tag_list_row, parent, false);
			holder = new AssetsListViewholder();
			holder.assetName = (TextView) convertView.findViewById(R.id.assetDescription);
			convertView.setTag(holder);
		}
		else {
			holder = (AssetsListViewholder) convertView.getTag();
		}
		Entity currentItem = getItem(position);
		holder.assetName.setText(currentItem.getName());
		return convertView;
	}

	@Override
	public Entity getItem(int pos) {
		return tempAssets.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Every row reports id 0.
		return 0;
	}
}
