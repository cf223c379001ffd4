/*
 * Base RecyclerView adapter for rows that pair a name with a checkbox. Subclasses supply the row
 * layout id and fill each row, while this class holds the backing list, inflates rows and hands
 * the shared click listener to a holder each time it is bound. The list can be replaced, appended
 * to or cleared, and each change is followed by a full refresh. Filtering uses a filter that is
 * created on first request and keeps the list reference that was current at that moment.
 */
package com.drarovo.activities.base.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.drarovo.activities.users.ItemClickListener;

import java.util.List;

public abstract class CheckboxListAdapter<T> extends RecyclerView.Adapter<CheckboxListAdapterHolder>
        implements Filterable {
    @SuppressWarnings("WeakerAccess")
    protected List<T> listData;

    private final ItemClickListener itemClickListener;
    private CheckboxListFilter<T> filter;

    public CheckboxListAdapter(List<T> listData, ItemClickListener itemClickListener) {
        this.listData = listData;
        this.itemClickListener = itemClickListener;
    }

    protected abstract void fillWithValues(CheckboxListAdapterHolder holder, int position);

    protected abstract int getItemLayoutId();

    /**
     * Swaps the list reference itself, so later append and clear calls act on the list passed in
     * here.
     */
    public void setInitialData(List<T> listData) {
        this.listData = listData;
        this.notifyDataSetChanged();
    }

    /**
     * Like updateData, this appends in place, so the current list must be non-null and modifiable
     * or addAll throws.
     */
    public void addToCurrentData(List<T> list){
        this.listData.addAll(list);
        this.notifyDataSetChanged();
    }

    public void updateData(List<T> listData) {
        this.listData.addAll(listData);
        this.notifyDataSetChanged();
    }

    /**
     * Empties the caller's own list object, because the adapter keeps the same reference it was
     * given.
     */
    public void clearList(){
        listData.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new CheckboxListFilter<>(listData, this);
        }
        return filter;
    }

    public T getItem(int position) {
        return listData.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of failing.
        return listData == null ? 0 : listData.size();
    }

    public List<T> getListData() {
        return listData;
    }

    @Override
    public void onBindViewHolder(CheckboxListAdapterHolder holder, int position) {
        // The listener is set again on every bind, so recycled holders always have it before they
        // can be clicked.
        holder.setItemClickListener(itemClickListener);
        fillWithValues(holder, position);
    }

    @Override
    public CheckboxListAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(getItemLayoutId(), parent, false);
        return new CheckboxListAdapterHolder(v);
    }
}
