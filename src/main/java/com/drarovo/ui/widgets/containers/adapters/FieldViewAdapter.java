/*
 * Serves a fixed list of ready-made FieldView instances to an AdapterView. getView returns the
 * stored view for each position and ignores convertView, so views are never recycled.
 */
package com.drarovo.ui.widgets.containers.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drarovo.ui.widgets.fields.FieldView;

import java.util.List;

class FieldViewAdapter extends BaseAdapter {

    private final List<FieldView> fieldViews;

    /**
     * The context argument is not kept.
     */
    public FieldViewAdapter(Context ctx, List<FieldView> fieldViews) {
        this.fieldViews = fieldViews;
    }

    @Override
    public int getCount() {
        return fieldViews.size();
    }

    @Override
    public Object getItem(int position) {
        return fieldViews.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return fieldViews.get(position);
    }
}
