/*
 * Shows a list of strings as rows inflated from users_item, binding each string into a
 * GroupListAdapterHolder and giving every row the same click listener. The activity fills it a
 * page at a time, replacing the list for the first page and appending for later ones, while
 * getFilter hands back one GroupFilter that republishes its matches through setInitialData.
 */
package com.drarovo.activities.searchFilter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.drarovo.R;

import java.util.ArrayList;
import java.util.List;

class GroupAdapter extends RecyclerView.Adapter implements Filterable {

    private final ItemClickListener itemClickListener;
    private List<String> fieldAdapterData = new ArrayList<>();
    private GroupFilter filter;

    public GroupAdapter(ArrayList<String> fieldAdapterData, ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Appends into whichever list the adapter holds now, which after setInitialData is the
     * caller's own list object.
     */
    public void addToCurrentData(List<String> listData) {
        fieldAdapterData.addAll(listData);
        notifyDataSetChanged();
    }

    public void clearList(List<String> ListData) {
        fieldAdapterData.clear();
        notifyDataSetChanged();
    }

    public List<String> getData() {
        return fieldAdapterData;
    }

    @Override
    public Filter getFilter() {
        // Built once, from the rows held at that moment; later calls return the same instance.
        if (filter == null) {
            filter = new GroupFilter(fieldAdapterData, this);
        }

        return filter;
    }

    public String getItem(int position) {
        return fieldAdapterData.get(position);
    }

    @Override
    public int getItemCount() {
        // Reports zero rows when setInitialData was given null.
        return fieldAdapterData == null ? 0 : fieldAdapterData.size();
    }

    /**
     * After this call the adapter holds the caller's list object itself, so later appends go into
     * that list. Clearing first empties the previous list; a GroupFilter keeps its own copy.
     */
    public void setInitialData(List<String> initialListData) {
        fieldAdapterData.clear();
        fieldAdapterData = initialListData;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // RecyclerView passes the base holder type; the cast relies on onCreateViewHolder creating
        // only GroupListAdapterHolder.
        onBindViewHolder((GroupListAdapterHolder) holder, position);
    }

    public void onBindViewHolder(GroupListAdapterHolder holder, int position) {
        holder.nameTxt.setText(fieldAdapterData.get(position));
        holder.setItemClickListener(itemClickListener);
    }

    @Override
    public GroupListAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.users_item, parent, false);
        return new GroupListAdapterHolder(v);
    }
}
