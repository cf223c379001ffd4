package com.drarovo.fragments.navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.sdk.data.gson.GsonGroupActionItem;

import java.util.List;

/**
 * Shows each action's name, with a white background if it can be applied and gray if not.
 */
public class VariableActionAdapter extends ArrayAdapter<GsonGroupActionItem> {
	public Context context;
	public VariableActionAdapter(Context context, int resource, List<GsonGroupActionItem> objects) {
		super(context, resource, objects);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Get the data item
		GsonGroupActionItem actionItem = getItem(position);

		// Check if an existing view is being reused, otherwise inflate the view
		if (convertView == null) {
			// Inflates only when no recycled view is passed in.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.action_item_dialog_list , parent, false);
		}

		// Lookup view for data population
		TextView tvName = (TextView) convertView.findViewById(R.id.va_item_text_view);

		// Populate the data into the template view using the data object
		tvName.setText(actionItem.getAction().getName());
		
		// Both branches set the colour, so a recycled row never keeps the colour of its previous
		// item.
		if(actionItem.getCouldBeApplied()){
			tvName.setBackgroundColor(context.getResources().getColor(R.color.white));

		}else{
			tvName.setBackgroundColor(context.getResources().getColor(R.color.gray_3));
		}


		// Return the completed view to render on screen
		return convertView;
	}
}
