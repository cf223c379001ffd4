/*
 * Fills list rows from EntityObjects: each row gets a thumbnail, up to three text values and a
 * click listener built from the callback and that row's item. The constructor fetches the entity's
 * ordered list field names once. getView then writes the values of the first, second and third
 * names, in that order, into the name, description and price views. A row layout is inflated only
 * when no recycled view is passed in.
 */
package com.drarovo.lists.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.core.utils.ApandaFieldUtils;
import com.drarovo.lists.adapters.common.GeneralViewHolder;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.util.FieldUtils;
import com.drarovo.ui.EntityManager;
import com.drarovo.utils.CustomOnClickListener;
import com.drarovo.utils.ImageUtil;

import java.util.List;

public class ChooseObjectListAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<EntityObject> list;

    private final List<String> orderedFields;
    private final int orderedFieldsSize;

	private final CustomOnClickListener.OnCustomClickListener callBack;
	
	protected static final String TAG = "ChooseObjectListAdapter";

	public ChooseObjectListAdapter(Context context, Entity entity,
			List<EntityObject> list,
			CustomOnClickListener.OnCustomClickListener callBack) {
		inflater = LayoutInflater.from(context);

		this.callBack = callBack;

		this.list = list;

        // The field order is read once here from the entity id, and its size is cached on the next
        // line, so getView works from this snapshot.
        orderedFields = EntityManager.getOrderedListFields(entity.getId());
        orderedFieldsSize = orderedFields.size();

	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public EntityObject getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.entity_row_item, parent,
					false);
		}

		EntityObject item = getItem(position);

		TextView assetName = (TextView) GeneralViewHolder.get(convertView,
				R.id.assetName);
		TextView assetDescription = (TextView) GeneralViewHolder.get(
				convertView, R.id.assetDescription);
		TextView assetPrice = (TextView) GeneralViewHolder.get(convertView,
				R.id.assetPrice);

		GeneralViewHolder.get(convertView, R.id.right_container).setVisibility(
				View.GONE);
		GeneralViewHolder.get(convertView, R.id.ItemParent)
				.setOnClickListener(new CustomOnClickListener(callBack, item));

		ImageView assetThumb = (ImageView) GeneralViewHolder.get(convertView,
				R.id.assetImage);

		// A thumbnail is loaded only when the item has a resolved default attachment with a
		// non-empty thumb.
		if (item.getResolvedDefaultAttachment() != null
				&& !TextUtils.isEmpty(item.getResolvedDefaultAttachment()
						.getThumb())) {
			ImageUtil.load(inflater.getContext(), item
					.getResolvedDefaultAttachment().getThumb(), 150,
					assetThumb);

		} else {
			// Clearing the image keeps a recycled row from still showing the previous item's
			// thumbnail.
			assetThumb.setImageDrawable(null);
		}

		((TextView) GeneralViewHolder.get(convertView,
				R.id.assetDescription)).setText(item.getFieldsKeys().get(1));

		// With no ordered fields, the row keeps only the description taken from the item's field
		// key at index 1.
		if (orderedFieldsSize == 0) {
			return convertView;
		}

        String field;
		// The first ordered field becomes the name; a printed value that is null or the text
		// "null" in any case is shown as empty text.
		if (orderedFieldsSize > 0) {
			field = ApandaFieldUtils.printTypeValue(
					FieldUtils.getEntityObjectField(item, orderedFields.get(0)));
			if (field == null || field.equalsIgnoreCase("null"))
				field = "";
			assetName.setText(field);
		}

		// The second ordered field replaces the description set from the field keys above.
		if (orderedFieldsSize > 1) {
			field = ApandaFieldUtils.printTypeValue(
							FieldUtils.getEntityObjectField(item, orderedFields.get(
									1)));
			if (field == null || field.equalsIgnoreCase("null"))
				field = "";
			assetDescription.setText(field);
		}

		// The third ordered field fills the price view; fields past the third are never shown.
		if (orderedFieldsSize > 2) {
			field = ApandaFieldUtils.printTypeValue(
							FieldUtils.getEntityObjectField(item, orderedFields.get(
									2)));
			if (field == null || field.equalsIgnoreCase("null"))
				field = "";
			assetPrice.setText(field);
		}
		return convertView;
	}
}
