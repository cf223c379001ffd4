/*
 * Shows plan options as rows of a radio button and a name, and keeps the one checked position in
 * the adapter rather than in the views. setChecked and clearChecked change that position and
 * notify the list, so getView rebinds each row. init swaps in a new options list.
 */
package com.drarovo.lists.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.sdk.data.dto.PlanOption;

import java.util.List;

public class DefaultLocationsListAdapter extends BaseAdapter {

	private List<PlanOption> items;

	/**
	 * -1 means no row is checked.
	 */
	private int checkedItem = -1;

	private final LayoutInflater inflater;

	public DefaultLocationsListAdapter(Context context, List<PlanOption> items) {
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	public void clearChecked() {
		checkedItem = -1;
		notifyDataSetInvalidated();
		notifyDataSetChanged();
	}

	public int getChecked() {
		return checkedItem;
	}

	@Override
	public int getCount() {
        if (items == null) return 0;

		return items.size();
	}

	@Override
	public Object getItem(int position) {
        if (items != null) return items.get(position);

		return items.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Row ids are simply positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DefaultLocationsViewHolder holder;

		// A new row stores its holder in the view tag, and a recycled row reads it back, so child
		// lookups happen once per view.
		if (convertView == null) {
			holder = new DefaultLocationsViewHolder();
			convertView = inflater.inflate(R.layout.default_locations_list_item,
					parent, false);
			holder.isChecked = (RadioButton) convertView
					.findViewById(R.id.default_locations_list_item_radio_button);

			holder.item_text = (TextView) convertView
					.findViewById(R.id.default_locations_list_item_textview);

			convertView.setTag(holder);
		} else {
			holder = (DefaultLocationsViewHolder) convertView.getTag();
		}

		holder.item_text.setText(items.get(position).getName());

		// Each row is unchecked first, because a recycled view may still be checked from its
		// earlier position. With setChecked(2), only the row at position 2 ends up checked.
		holder.isChecked.setChecked(false);

		if (checkedItem != -1 && checkedItem == position) {
			holder.isChecked.setChecked(true);
		}

		return convertView;
	}

	/**
	 * checkedItem is not reset here, so a previously checked position stays checked against the
	 * new list.
	 */
	public void init(List<PlanOption> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public void setChecked(int position) {
		checkedItem = position;
		notifyDataSetInvalidated();
		notifyDataSetChanged();
	}

	static class DefaultLocationsViewHolder {
		RadioButton isChecked;
		TextView item_text;
	}
}
