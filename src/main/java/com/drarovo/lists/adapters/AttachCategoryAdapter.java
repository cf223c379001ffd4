/*
 * Lists Entity categories with an icon loaded by Glide and a name. The list is empty until setData
 * supplies entities.
 */
package com.drarovo.lists.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.lists.adapters.common.GeneralViewHolder;
import com.drarovo.sdk.data.dao.Entity;
import com.bumptech.glide.Glide;

import java.util.List;

public class AttachCategoryAdapter extends BaseAdapter {

    private final Context mContext;
    private List<Entity> entities = null;
    
    public AttachCategoryAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return entities != null ? entities.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The row id is parsed from the entity's id string, so "42" gives 42 and a non-numeric id
        // throws NumberFormatException.
        return Long.valueOf(entities.get(position).getId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_choose_category, parent, false);
        }
        
        ImageView icon = (ImageView) GeneralViewHolder.get(convertView, R.id.category_icon);
        TextView name = (TextView) GeneralViewHolder.get(convertView, R.id.category_name);
        
        Glide.with(mContext).load(entities.get(position).getIcon()).into(icon);
        name.setText(entities.get(position).getName());
        
        return convertView;
    }
    
    /**
     * Keeps the given list itself, not a copy; null is allowed and shows no rows.
     */
    public void setData(List<Entity> entities) {
        this.entities = entities;
        notifyDataSetChanged();
    }

    @Override
    public Entity getItem(int position) {
        return entities.get(position);
    }
}
