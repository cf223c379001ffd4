/*
 * Holds the text view of one embeddable list row and passes a tap on the whole row to an
 * ItemClickListener, along with the row's layout position.
 */
package com.drarovo.activities.embedded;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarovo.R;
import com.drarovo.activities.users.ItemClickListener;

public class EmbeddableAdapterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    final TextView nameTxt;
    private ItemClickListener itemClickListener;

    public EmbeddableAdapterHolder(View itemView) {
        super(itemView);

        nameTxt = itemView.findViewById(R.id.embeddableObjectName);

        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Expects setItemClickListener to have run first, which the adapter does on every bind.
        // The third argument is always true.
        itemClickListener.onItemClick(v, getLayoutPosition(), true);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
