/*
 * Shows a list of EntityObject rows by display name and narrows it to names that begin with typed
 * text, ignoring case. The list given to the constructor is kept as the source, and tempAssets
 * holds the rows currently shown. getCount, getItem and getView read only tempAssets. The Filter
 * from getFilter builds matches from the full source in performFiltering, and publishResults
 * installs them and asks the view to redraw. Each search starts over from every asset.
 */
package com.drarovo.ui.tag.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.data.dao.Tag;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.tag.fragments.PhotoTagFragment;

import java.util.ArrayList;
import java.util.List;

public class AssetTagListAdapter extends BaseAdapter implements Filterable {

    private static final String TAG = AssetTagListAdapter.class.getSimpleName();

    private final LayoutInflater inflater;
    private final List<EntityObject> allAssets;
    /**
     * Shares the allAssets object until the first filter result arrives; after that it points at a
     * fresh list built by getFilteredResults.
     */
    private List<EntityObject> tempAssets;

    public AssetTagListAdapter(PhotoTagFragment fragment, List<EntityObject> allAssets, List<Tag> selectedTags) {
        this.allAssets = allAssets;
        inflater = LayoutInflater.from(fragment.getActivity());
        tempAssets = allAssets;
    }

    private void update(List<EntityObject> assetList) {
        this.tempAssets = assetList;
        notifyDataSetChanged();
    }

    public int getCount() {
        return tempAssets.size();
    }

    public Filter getFilter() {
        return new Filter() {

            private List<EntityObject> getFilteredResults(CharSequence constraint) {
                List<EntityObject> newList = new ArrayList<>();
                for (int i = 0; i < allAssets.size(); i++) {
                    // Lowercases both sides before a prefix check, so "Pu" matches "pump" and
                    // "PUMP" but not "Sump"; with an empty constraint every asset is kept.
                    if (allAssets.get(i).getDisplayName().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        newList.add(allAssets.get(i));
                    }
                }
                return newList;
            }

            protected FilterResults performFiltering(CharSequence constraint) {

                LogService.log(TAG, "**** PERFORM FILTERING for: " + constraint);

                List<EntityObject> list = getFilteredResults(constraint);
                FilterResults filterResults = new FilterResults();
                filterResults.values = list;
                return filterResults;
            }

            protected void publishResults(CharSequence constraint, FilterResults results) {
                LogService.log(TAG, "**** PUBLISHING RESULTS for: " + constraint);
                // Runs after performFiltering has finished, on the UI thread, so replacing the
                // shown list here cannot race with getView reading it.
                update((List<EntityObject>) results.values);
            }
        };
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        AssetsListViewholder viewholder = null;
        // Without a recycled view a row is inflated and its TextView cached in a holder stored as
        // the tag; recycled rows just read that holder back.
        if (view == null) {
            view = inflater.inflate(R.layout.assets_tag_list_row, parent, false);
            viewholder = new AssetsListViewholder();
            viewholder.assetName = (TextView) view.findViewById(R.id.assetDescription);

            view.setTag(viewholder);
        } else {
            viewholder = (AssetsListViewholder) view.getTag();
        }

        EntityObject asset = getItem(position);
        viewholder.assetName.setText(asset.getDisplayName());

        return view;
    }

    class AssetsListViewholder {
        TextView assetName;
    }

    /**
     * Reads from the filtered list, so the same position can name a different asset before and
     * after a filter is applied.
     */
    public EntityObject getItem(int position) {
        return tempAssets.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }
}
