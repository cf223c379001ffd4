/*
 * Shows a string array as list rows, each an inflated settings item with a text label and a
 * checkbox. Rows stay empty until init supplies the row size, click listener, labels and checkbox
 * visibility, and then triggers a redraw. getView reuses recycled rows through a tagged holder and
 * gives each row a fresh click listener that carries its position.
 */
package com.drarovo.lists.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.utils.CustomOnClickListener;

public class ListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private int thumbnailWidth;
    private int thumbnailHeight;
    private CustomOnClickListener.OnCustomClickListener clicklistener;
    private String[] items;
    private CheckBox checkBox;
    /**
     * Passed straight to View.setVisibility, so it holds View.VISIBLE, INVISIBLE or GONE, and it
     * applies to every row alike.
     */
    private int checkBox_visibility;

    public ListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Before init runs, items is null, so the list shows zero rows instead of failing.
        return (this.items != null) ? this.items.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        personalSettingViewHolder holder;

        // Only new rows are inflated and sized; recycled rows keep the holder and layout params
        // they were created with.
        if (convertView == null) {
            holder = new personalSettingViewHolder();
            view = inflater.inflate(R.layout.personal_settings_item, parent, false);

            holder.checkBox = (CheckBox) view.findViewById(R.id.personal_settings_checkbox);
            holder.item_text = (TextView) view.findViewById(R.id.personal_settings_default_location);
            view.setLayoutParams(new AbsListView.LayoutParams(this.thumbnailWidth, this.thumbnailHeight));
            view.setTag(holder);
        } else {
            holder = (personalSettingViewHolder) view.getTag();
        }

        /*
         * The Name of the checkbox of this item which is asked to the user
		 */
        holder.item_text.setText(this.items[position]); // this.items is the variable in which the name is retrieved from the calling
        // place
        holder.checkBox.setVisibility(this.checkBox_visibility);

        // Set again on every bind, because a recycled view would otherwise report the position it
        // was first bound to.
        view.setOnClickListener(new CustomOnClickListener(this.clicklistener, position));


        return view;
    }

    public void init(int thumbnailWidth, int thumbnailHeight, CustomOnClickListener.OnCustomClickListener clicklistener, String[] items,
                     int checkBox_visibility) {

        this.thumbnailWidth = thumbnailWidth;
        this.thumbnailHeight = thumbnailHeight;
        this.clicklistener = clicklistener;
        this.items = items;
        this.checkBox_visibility = checkBox_visibility;
        notifyDataSetChanged();

    }

    /**
     * Caches the row's label and checkbox so findViewById runs once per inflated row.
     */
    static class personalSettingViewHolder {

        TextView item_text;
        CheckBox checkBox;

    }


}
