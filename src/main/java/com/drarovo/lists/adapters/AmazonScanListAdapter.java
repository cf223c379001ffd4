/*
 * Lists Scan results as entity rows. The name, description and price come from the first three
 * ordered list fields of the scanned entity, and the image comes from the scan's source image. A
 * row click sends the Scan to the callback. A failure to read a field is logged, and that text
 * view keeps what it had.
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
import com.drarovo.lists.adapters.common.GeneralViewHolder;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.Scan;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.EntityManager;
import com.drarovo.utils.CustomOnClickListener;
import com.drarovo.utils.ImageUtil;

import java.util.List;

public class AmazonScanListAdapter extends BaseAdapter {

    private final CustomOnClickListener.OnCustomClickListener callBack;
    private final List<Scan> list;
    private final LayoutInflater inflater;
    private final List<String> orderedFields;
    private final int orderedFieldsSize;
    private final static String TAG = "AmazonScanListAdapter";


    public AmazonScanListAdapter(Context context, Entity entityToScan, List<Scan> list, CustomOnClickListener.OnCustomClickListener callBack) {
        this.inflater = LayoutInflater.from(context);
        this.callBack = callBack;
        this.list = list;
        // entityToScan must be non-null, and the ordered field list must be non-null because its
        // size is cached once here.
        this.orderedFields = EntityManager.getOrderedListFields(entityToScan.getId());
        this.orderedFieldsSize = orderedFields.size();
    }

    @Override
    public int getCount() {
        if (list == null)
            return 0;
        return list.size();
    }

    @Override
    public Scan getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {

        if (v == null) {
            v = inflater.inflate(R.layout.entity_row_item, parent, false);
        }
        Scan item = getItem(position);


        TextView assetName = (TextView) GeneralViewHolder.get(v, R.id.assetName);
        TextView assetDescription = (TextView) GeneralViewHolder.get(v, R.id.assetDescription);
        TextView assetPrice = (TextView) GeneralViewHolder.get(v, R.id.assetPrice);
        // The right-hand container is hidden on every row this adapter binds.
        GeneralViewHolder.get(v, R.id.right_container).setVisibility(View.GONE);

        GeneralViewHolder.get(v, R.id.ItemParent).setOnClickListener(new CustomOnClickListener(callBack, item));
        ImageView assetImage = (ImageView) GeneralViewHolder.get(v, R.id.assetImage);

        // The image is loaded at size 150; with no source image the drawable is cleared, so a
        // recycled row does not keep the previous image.
        if (!TextUtils.isEmpty(item.getSourceImage())) {
            ImageUtil.load(inflater.getContext(), item.getSourceImage(), 150, assetImage);
        } else {
            assetImage.setImageDrawable(null);
        }
        // The description first gets the second entry of the field keys, and a missing index is
        // logged; with two or more ordered fields it is overwritten below.
        try {
            TextView textView = (TextView) GeneralViewHolder.get(v, R.id.assetDescription);
            textView.setText(item.getFieldsKeys().get(1));
        } catch (Exception e) {
            LogService.err(TAG, "amazon field does not exist");
        }

        // With no ordered fields, only the image and the first description text are set.
        if (orderedFieldsSize == 0)
            return v;

        if (orderedFieldsSize > 0) {

            try {
                String value = item.getFieldValue(orderedFields.get(0));
                // A null value, or the text "null" in any case (for example "NULL"), shows as an
                // empty string.
                String result = (value != null && !value.equalsIgnoreCase("null")) ? value : "";
                assetName.setText(result);
            } catch (Exception e) {
                LogService.err(TAG, "amazon field does not exist");
            }
        }
        // Each further field fills one more view, so 2 fields set name and description and 3
        // fields also set price.
        if (orderedFieldsSize > 1) {

            try {
                String value = item.getFieldValue(orderedFields.get(1));
                String result = (value != null && !value.equalsIgnoreCase("null")) ? value : "";
                assetDescription.setText(result);
            } catch (Exception e) {
                LogService.err(TAG, "amazon field does not exist");
            }
        }
        if (orderedFieldsSize > 2) {
            try {
                String value = item.getFieldValue(orderedFields.get(2));
                String result = (value != null && !value.equalsIgnoreCase("null")) ? value : "";
                assetPrice.setText(result);
            } catch (Exception e) {
                LogService.err(TAG, "amazon field does not exist");
            }
        }


        return v;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

}
