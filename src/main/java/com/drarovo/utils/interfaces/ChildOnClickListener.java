/*
 * Forwards a view's clicks and long clicks to an OnCustomClickListener, adding the position, item
 * and checkbox captured when the listener was created. Each constructor sets only some of these
 * fields, and the rest keep Java defaults. The item-only constructor therefore reports position 0,
 * and the position-only constructor reports a null item and a null checkbox.
 */
package com.drarovo.utils.interfaces;

import android.view.View;

import com.google.android.material.checkbox.MaterialCheckBox;

public class ChildOnClickListener implements View.OnClickListener, View.OnLongClickListener {
    private final OnCustomClickListener callback;
    private Object item;
    private int pos;
    private MaterialCheckBox selectedUserCheckbox;

    public ChildOnClickListener(OnCustomClickListener callback, int pos) {
        this.pos = pos;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.OnCustomClick(v, pos, item, selectedUserCheckbox);
    }

    @Override
    public boolean onLongClick(View v) {
        callback.OnCustomLongClick(v, pos, item);
        // Returning true marks the long press as consumed, so the view does not also deliver a
        // click for that same press.
        return true;
    }

    public ChildOnClickListener(OnCustomClickListener callback, Object item) {
        this.item = item;
        this.callback = callback;
    }

    public ChildOnClickListener(OnCustomClickListener callback, int pos, Object item, MaterialCheckBox selectedUserCheckbox) {
        this.item = item;
        this.pos = pos;
        this.callback = callback;
        this.selectedUserCheckbox = selectedUserCheckbox;
    }

    /**
     * The item is stored as Object, so the type T is whatever the implementer's call site infers.
     */
    public interface OnCustomClickListener {
        <T> void OnCustomClick(View v, int position, T item, MaterialCheckBox selectedUserCheckbox);

        <T> void OnCustomLongClick(View v, int position, T item);
    }
}
