/*
 * Shows a list of AppreciationData entries, each drawn as a ApreciationHistoryFieldWidget.
 */
package com.drarovo.lists.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drarovo.sdk.data.dto.AppreciationData;
import com.drarovo.ui.widgets.cellwidgets.ApreciationHistoryFieldWidget;

import java.util.List;

public class AppreciationHistoryAdapter extends BaseAdapter {

    private final List<AppreciationData> mFields;

    private final LayoutInflater mInflater;


    public AppreciationHistoryAdapter(LayoutInflater layoutInflater,
                                      List<AppreciationData> fields) {
        mInflater = layoutInflater;
        this.mFields = fields;
    }

    @Override
    public int getCount() {
        return mFields != null ? mFields.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mFields != null ? mFields.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each call builds a new widget; a null list is never indexed
        // because getCount then reports 0.
        return new ApreciationHistoryFieldWidget(mInflater.getContext(), mFields.get(position));
    }
}
