package com.drarovo.ui.widgets.stickylistheader;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the delegate's rows with a header row in front of each group, so list view positions
 * count the header rows and adapter positions do not.
 */
class StickyListHeadersAdapterWrapper extends BaseAdapter {
    final StickyListHeadersAdapter delegate;
    /**
     * Adapter positions of the first row of each group, in ascending order.
     */
    private final List<Integer> groupStarts = new ArrayList<>();

    StickyListHeadersAdapterWrapper(Context context, StickyListHeadersAdapter delegate) {
        this.delegate = delegate;
        delegate.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                updateGroups();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                updateGroups();
                notifyDataSetInvalidated();
            }
        });
        updateGroups();
    }

    private void updateGroups() {
        groupStarts.clear();
        for (int i = 0; i < delegate.getCount(); i++) {
            if (i == 0 || delegate.getHeaderId(i) != delegate.getHeaderId(i - 1)) {
                groupStarts.add(i);
            }
        }
    }

    /**
     * List view position of the row at the given adapter position.
     */
    int translateAdapterPosition(int position) {
        int headers = 0;
        while (headers < groupStarts.size() && groupStarts.get(headers) <= position) {
            headers++;
        }
        return position + headers;
    }

    /**
     * Adapter position shown at the given list view position. A header row gives the position of
     * the first row of its group.
     */
    int translateListViewPosition(int position) {
        int headers = 0;
        while (headers < groupStarts.size() && groupStarts.get(headers) + headers <= position) {
            headers++;
        }
        return isHeader(position) ? position - headers + 1 : position - headers;
    }

    private boolean isHeader(int position) {
        for (int i = 0; i < groupStarts.size(); i++) {
            if (groupStarts.get(i) + i == position) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        return delegate.getCount() + groupStarts.size();
    }

    @Override
    public Object getItem(int position) {
        return delegate.getItem(translateListViewPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return isHeader(position) ? delegate.getHeaderId(translateListViewPosition(position))
                : delegate.getItemId(translateListViewPosition(position));
    }

    @Override
    public int getViewTypeCount() {
        return delegate.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? delegate.getViewTypeCount()
                : delegate.getItemViewType(translateListViewPosition(position));
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isHeader(position) && delegate.isEnabled(translateListViewPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return isHeader(position) ? delegate.getHeaderView(translateListViewPosition(position), convertView, parent)
                : delegate.getView(translateListViewPosition(position), convertView, parent);
    }
}
