/*
 * Shows filter fields as tappable rows in a RecyclerView and narrows them by a search term.
 * setData keeps two copies of the input: a full list used for searching, and a filtered list that
 * drives the row count and binding. setSearchFilter rebuilds the filtered list from the full one.
 * A tap passes the row's name and key to the FilterFieldChooser.
 */
package com.drarovo.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarovo.R;
import com.drarovo.data.model.FilterField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FilterFieldAdapter extends  RecyclerView.Adapter<FilterFieldAdapter.FieldViewHolder> {

    private List<FilterField> data = Collections.emptyList();
    private FilterFieldChooser filterFieldChooser;
    private List<FilterField> filtered = Collections.emptyList();

    /**
     * The context argument is neither stored nor used.
     */
    public FilterFieldAdapter( Context context) {

    }

    /**
     * Returns the full list from the last setData, not the search-narrowed rows.
     */
    public List<FilterField> getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        return filtered!=null? filtered.size() : 0;
    }
    /**
     * Copies the input twice, so filtering never alters the caller's list or the full list kept
     * for later searches.
     */
    public void setData(List<FilterField> data) {
        this.data = new ArrayList<>(data);
        this.filtered = new ArrayList<>(data);
        this.notifyDataSetChanged();
    }

    public void setFilterFieldChooser(FilterFieldChooser filterFieldChooser) {
        this.filterFieldChooser = filterFieldChooser;
    }
    /**
     * Matches substrings of the name without regard to case. For example, with names Status and
     * Start date, the term sta keeps both and DATE keeps only Start date. An empty term keeps
     * every field, and searchTerm must not be null.
     */
    public void setSearchFilter(String searchTerm) {
        filtered.clear();
        for (FilterField filterData: data){
            if(filterData.getName().toLowerCase().contains(searchTerm.toLowerCase())){
                filtered.add(filterData);
            }
        }
        notifyDataSetChanged();
    }



    @Override
    public void onBindViewHolder(FieldViewHolder holder, final int position) {
        holder.textView.setText(filtered.get(position).getName());
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A chooser must be set before any row is tapped.
                filterFieldChooser.onListClick(filtered.get(position).getName(), filtered.get(position).getKey());
            }
        });
    }

    @Override
    public FieldViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_filed_chooser_item, parent, false);
        return new FieldViewHolder(rowView);
    }

    public class FieldViewHolder extends RecyclerView.ViewHolder {

        final TextView textView;

        FieldViewHolder(View h) {
            super(h);
            textView = h.findViewById(R.id.field_chooser_radio_btn);
        }

    }
    public interface FilterFieldChooser {
        public void onListClick(String name, String key);
    }
}
