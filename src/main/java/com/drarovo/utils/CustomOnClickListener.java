package com.drarovo.utils;

import android.view.View;

/**
 * Shared click and long-click handler for list rows. It forwards each event to the callback with
 * the position and item captured when the listener was built.
 */
public class CustomOnClickListener implements View.OnClickListener, View.OnLongClickListener {
    private final OnCustomClickListener callback;
    private Object item;
    private int pos;

    /**
     * pos stays 0 here, so callbacks always report position 0.
     */
    public CustomOnClickListener(OnCustomClickListener callback, Object item) {
        this.callback = callback;
        this.item = item;
    }

    public CustomOnClickListener(OnCustomClickListener callback, int pos) {
        this.callback = callback;
        this.pos = pos;
    }

    public CustomOnClickListener(OnCustomClickListener callback, int pos, Object item) {
        this.callback = callback;
        this.pos = pos;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        callback.OnCustomClick(v, pos, item);
    }

    @Override
    public boolean onLongClick(View v) {
        callback.OnCustomLongClick(v, pos, item);
        // Returning true consumes the long press, so a normal click is not also delivered.
        return true;
    }

    public interface OnCustomClickListener {
        <T> void OnCustomClick(View v, int position, T item);

        <T> void OnCustomLongClick(View v, int position, T item);
    }
}
