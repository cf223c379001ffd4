/*
 * Shows a list of group actions, one name per row, taken from the wrapped action list. When the
 * return flag is set and an action has a non-empty return name, that name is shown in place of the
 * normal one. Actions that can be applied get black text on white, and all others get white text
 * on gray.
 */
package com.drarovo.lists.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.lists.adapters.common.GeneralViewHolder;
import com.drarovo.sdk.data.gson.GsonGroupActionItem;
import com.drarovo.sdk.data.gson.GsonGroupActionList;

public class GroupActionsAdapter extends BaseAdapter {

	private final static String TAG = GroupActionsAdapter.class.toString();

	private final Context ctx;
	private final LayoutInflater inflater;
	private final GsonGroupActionList items;
	private boolean isReturnAction;

	public GroupActionsAdapter(final Context context, GsonGroupActionList groupActions) {
		items = groupActions;
		ctx = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null action list counts as empty.
		return items != null ? items.size() : 0;
	}

	@Override
	public GsonGroupActionItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_group_actions_list, parent, false);
		}

		final GsonGroupActionItem item = items.get(position);
		// A null entry returns the row unchanged, so a recycled row can still show the previous
		// action's text and colors.
		if (item == null) {
			return convertView;
		}

		final TextView name = (TextView) GeneralViewHolder.get(convertView, R.id.action_name);

		if (item.getAction() != null && isReturnAction && !TextUtils.isEmpty(item.getAction().getReturnName())) {
			name.setText(item.getAction().getReturnName());
		} else if (item.getAction() != null) {
			name.setText(item.getAction().getName());
		} else {
			name.setText("");
		}

		if (item.getCouldBeApplied()) {
			name.setTextColor(ctx.getResources().getColor(R.color.black));
			convertView.setBackgroundColor(ctx.getResources().getColor(R.color.white));
		} else {
			name.setTextColor(ctx.getResources().getColor(R.color.white));
			convertView.setBackgroundColor(ctx.getResources().getColor(R.color.gray_1));
		}

		return convertView;
	}

	/**
	 * No redraw is triggered here; call this before the list is first drawn or refresh it
	 * afterwards.
	 */
	public void setReturnAction(boolean isReturnAction) {
		this.isReturnAction = isReturnAction;
	}
}
