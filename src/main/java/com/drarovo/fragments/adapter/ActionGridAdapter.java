/*
 * Feeds a grid where each cell shows an attachment's image and name, both taken from the list
 * given to the constructor. getCount and getView both read that list at call time. getView reuses
 * the recycled cell when there is one, then has Glide load the image from the attachment's local
 * file path.
 */
package com.drarovo.fragments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.sdk.data.dao.ActionAttachement;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

public class ActionGridAdapter extends BaseAdapter {

    /**
     * Stored as passed in, not copied, so the grid's size and cells follow whatever this list
     * holds when the grid next asks.
     */
    private final List<ActionAttachement> actionAttachementList;

    private final Context mContext;

    public ActionGridAdapter(Context context, List<ActionAttachement> attachementList) {
        mContext = context;
        actionAttachementList = attachementList;
    }


    @Override
    public int getCount() {
        return this.actionAttachementList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Read before any view work; position must lie in 0 to size minus 1 or get throws.
        ActionAttachement attachment = this.actionAttachementList.get(position);

        if (convertView == null){
            // Inflated only when nothing is recycled; attachToRoot is false because the grid adds
            // the cell itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.action_image_grid_item, parent, false);
        }

        ImageView imageView = convertView.findViewById(R.id.action_item_image);
        TextView textView = convertView.findViewById(R.id.action_item_text);

        // Glide loads asynchronously into the ImageView and drops any earlier load still pending
        // on that view, so a reused cell ends up with this position's image.
        Glide.with(mContext).load(new File(attachment.getLocalUrl())).into(imageView);

        textView.setText(attachment.getName());
        return convertView;
    }
}
