package com.drarovo.lists.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.lists.adapters.common.FilterableAdapter;
import com.drarovo.sdk.data.dao.Entity;

import java.util.ArrayList;

/**
 * Shows entity names from the filtered list kept by FilterableAdapter.
 */
public class QuickActionListAdapter extends FilterableAdapter {

	protected static final String TAG = "QuickActionListAdapter";

	public QuickActionListAdapter(Context context) {
		super();
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int _position, View _convertView, ViewGroup _parent) {
		View view = _convertView;
		AttachViewholder holder;
		if (_convertView == null) {
			/*** now get new viewholder object to get the elements of the layout file ***/
			holder = new AttachViewholder();

			/****** Takes the elements of the layout file *****/
			view = inflater.inflate(R.layout.quick_list_item, _parent, false);
			holder.name = (TextView) view.findViewById(R.id.item_name);//this holder.name is used to set the name of the entity

			/***** Set tag objects to get the values of the layout elements *****/
			view.setTag(holder);

		} else {
			/*** there are already elements it means no need to take again the objects of xml... it will reduce the time  ***/
			holder = (AttachViewholder) _convertView.getTag();
		}
		// Reads tempItems, the filtered list, not allItems. A position is valid only for the
		// filtered list.
		holder.name.setText(tempItems.get(_position).getName());
		return view;
	}

	/**
	 * Both lists start as the same list object. The suggestions string is stored as type.
	 */
	public void init(ArrayList<Entity> items, String suggestions) {
		this.allItems = items;
		this.tempItems = items;
		this.type = suggestions;
		notifyDataSetChanged();
	}

	
}
