/*
 * Lists depreciation records by building a new DepreciationHistoryFieldWidget for each row from
 * the inflater's context and that position's record.
 */
package com.drarovo.lists.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drarovo.sdk.data.dto.DepreciationData;
import com.drarovo.ui.widgets.cellwidgets.DepreciationHistoryFieldWidget;

import java.util.List;

public class DepreciationHistoryAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
    private final List<DepreciationData> mFields;

    public DepreciationHistoryAdapter(LayoutInflater inflater, List<DepreciationData> fields) {
        this.mInflater = inflater;
        this.mFields = fields;
    }

	public int getCount() {
		// A null list gives zero rows, and getItem then returns null.
		return mFields != null ? mFields.size() : 0;
	}

	public Object getItem(int position) {
		return mFields != null ? mFields.get(position) : null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * convertView is ignored, so every call builds a fresh widget.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		return new DepreciationHistoryFieldWidget(mInflater.getContext(), mFields.get(position));
	}
}
