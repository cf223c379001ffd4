/*
 * Row holder that finds a name text and an optional checkbox in the inflated row and makes the
 * whole row clickable. A click flips the checkbox and then reports the row's layout position and
 * its new checked state to the listener the adapter set at bind time.
 */
package com.drarovo.activities.base.list;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarovo.R;
import com.drarovo.activities.users.ItemClickListener;
import com.google.android.material.checkbox.MaterialCheckBox;

public class CheckboxListAdapterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final TextView nameTxt;
    private final MaterialCheckBox mMaterialCheckBox;
    private ItemClickListener itemClickListener;

    CheckboxListAdapterHolder(View itemView) {
        super(itemView);
        nameTxt = itemView.findViewById(R.id.name);
        mMaterialCheckBox = itemView.findViewById(R.id.selectedUserCheckbox);
        itemView.setOnClickListener(this);

    }

    public boolean isChecked() {
        // A row layout without the checkbox view always reports unchecked.
        return mMaterialCheckBox != null && mMaterialCheckBox.isChecked();
    }

    @Override
    public void onClick(View view) {
        setChecked(!isChecked());
        // isChecked is read after the toggle, so the listener gets the new state, or false when
        // there is no checkbox. The listener must have been set by a bind first.
        itemClickListener.onItemClick(view, getLayoutPosition(), isChecked());
    }

    public void setChecked(boolean checked) {
        if (mMaterialCheckBox != null) {
            mMaterialCheckBox.setChecked(checked);
        }
    }

    void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
