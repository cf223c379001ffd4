/*
 * Binds one group row: the constructor finds the name TextView and registers the holder as the
 * row's click listener. onClick then passes the clicked view and the row's position to the
 * ItemClickListener that was set.
 */
package com.drarovo.activities.searchFilter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarovo.R;

/**
 * Holder for one group row. The whole row is clickable; clicks do nothing until
 * setItemClickListener is called.
 */
class GroupListAdapterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    final TextView nameTxt;
    private ItemClickListener itemClickListener;

    GroupListAdapterHolder(View itemView) {
        super(itemView);
        nameTxt = itemView.findViewById(R.id.name);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            // getLayoutPosition is the position as last laid out, which can lag the adapter's data
            // while updates are pending.
            itemClickListener.onItemClick(v, getLayoutPosition());
        }
    }

    void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
