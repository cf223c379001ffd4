/*
 * Shows a list of Entity rows by name and narrows it to names that start with typed text, ignoring
 * case. The constructor's list stays the unchanging source, while tempAssets holds the rows on
 * screen, and getCount, getItem and getView all read tempAssets. The Filter from getFilter scans
 * the full source in performFiltering, and publishResults swaps the matches in and redraws. Each
 * new constraint is therefore matched against every entity, not against the previous result.
 */
package com.drarovo.ui.tag.adapters;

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

import java.util.ArrayList;
import java.util.List;

public class AssetTagEntitiesListAdapter extends BaseAdapter implements Filterable {

    private static final String TAG = AssetTagListAdapter.class.getSimpleName();

    private final LayoutInflater inflater;
    private final List<Entity> allAssets;
    /**
     * Begins as the very same list object as allAssets; later it is replaced wholesale by each
     * published result rather than edited in place.
     */
    private List<Entity> tempAssets;

    public AssetTagEntitiesListAdapter(Fragment fragment, List<Entity> allAssets) {
        this.allAssets = allAssets;
        inflater = LayoutInflater.from(fragment.getActivity());
        tempAssets = allAssets;
    }

    private void update(List<Entity> assetList) {
        this.tempAssets = assetList;
        notifyDataSetChanged();
    }

    public int getCount() {
        return tempAssets.size();
    }

    public Filter getFilter() {
        return new Filter() {

            private List<Entity> getFilteredResults(CharSequence constraint) {
                List<Entity> newList = new ArrayList<>();
                for (int i = 0; i < allAssets.size(); i++) {
                    // Case-insensitive prefix test: constraint "ca" keeps "Camera" and "cable" but
                    // drops "Arcade"; an empty constraint keeps every entity.
                    if (allAssets.get(i).getName().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        newList.add(allAssets.get(i));
                    }
                }
                return newList;
            }

            protected FilterResults performFiltering(CharSequence constraint) {

                LogService.log(TAG, "**** PERFORM FILTERING for: " + constraint);

                List<Entity> list = getFilteredResults(constraint);
                FilterResults filterResults = new FilterResults();
                filterResults.values = list;
                return filterResults;
            }

            protected void publishResults(CharSequence constraint, FilterResults results) {
                LogService.log(TAG, "**** PUBLISHING RESULTS for: " + constraint);
                // Filter delivers this on the UI thread, so swapping tempAssets and notifying
                // together keeps getCount and getView agreeing with the list view.
                update((List<Entity>) results.values);
            }
        };
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        AssetsListViewholder viewholder = null;
        // A recycled row already carries its holder in its tag, so inflation and findViewById
        // happen only once per row view.
        if (view == null) {
            view = inflater.inflate(R.layout.assets_tag_list_row, parent, false);
            viewholder = new AssetsListViewholder();
            viewholder.assetName = (TextView) view.findViewById(R.id.assetDescription);

            view.setTag(viewholder);
        } else {
            viewholder = (AssetsListViewholder) view.getTag();
        }

        Entity asset = getItem(position);
        viewholder.assetName.setText(asset.getName());

        return view;
    }

    class AssetsListViewholder {
        TextView assetName;
    }

    /**
     * Positions index the filtered list: after filtering by "ca", position 0 is the first match,
     * not the first entity overall.
     */
    public Entity getItem(int position) {
        return tempAssets.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }
}
