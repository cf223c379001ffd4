/*
 * Binds a list of audit history records to ListView rows, one row for each record in list order.
 * getView inflates the row layout only when no recycled view is passed in. It caches the row's six
 * text views in a ViewHolder stored as the view's tag, then setFieldValues copies the record at
 * that position into them.
 */
package com.drarovo.ui.audit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.sdk.data.dto.EntityObjectAuditHistory;

import java.util.List;

public class AuditHistoryAdapter extends BaseAdapter {
	
	private final LayoutInflater	inflater;
	/**
	 * Kept as passed in, not copied, so later changes to the caller's list reach getCount and
	 * getView.
	 */
	private final List<EntityObjectAuditHistory>	items;

	public AuditHistoryAdapter(Context context, List<EntityObjectAuditHistory> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}
	
	/**
	 * All six fields are set on every call, so a recycled row never keeps text from the record it
	 * showed before.
	 */
	private void setFieldValues(ViewHolder holder, int position) {
		EntityObjectAuditHistory history = items.get(position);
		holder.auditName.setText(history.getAuditName());
		holder.userName.setText(history.getUserName());
		holder.scannedCode.setText(history.getScannedCode());
		holder.longitude.setText(history.getLongitude());
		holder.latitude.setText(history.getLatitude());
		holder.dateText.setText(history.getDate());
	}


	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the row's place in the list rather than
		// the record.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.audit_history_item, parent, false);
			holder = new ViewHolder();
			holder.auditName = (TextView) convertView.findViewById(R.id.audit_history_name);
			holder.userName = (TextView) convertView.findViewById(R.id.audit_history_user_value);
			holder.scannedCode = (TextView) convertView.findViewById(R.id.audit_history_scanned_code_value);
			holder.longitude = (TextView) convertView.findViewById(R.id.audit_history_longitude_value);
			holder.latitude = (TextView) convertView.findViewById(R.id.audit_history_latitude_value);
			holder.dateText = (TextView) convertView.findViewById(R.id.audit_history_date_value);
			// Storing the holder as the tag lets the else branch skip the findViewById lookups for
			// recycled rows.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setFieldValues(holder, position);
		return convertView;
		
	}
	
	class ViewHolder {
		TextView auditName;
		TextView userName;
		TextView scannedCode;
		TextView longitude;
		TextView latitude;
		TextView dateText;
	}

}
