/*
 * Forwards three hooks to one listener: progress refreshes and the start and stop of touch
 * tracking. Without a listener the tracking hooks do nothing, and only onProgressRefresh still
 * runs the parent's version.
 */
package com.drarovo.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Vertical seek bar that reports progress and touch tracking to one OnSeekBarChangeListener.
 */
public class VerticalSeekBar extends AbsVerticalSeekBar {
    private OnSeekBarChangeListener mOnSeekBarChangeListener;

    public VerticalSeekBar(Context context) {
        this(context, null);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        // Defaults to the platform seek bar style, so that style's progress drawable and max
        // apply.
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mOnSeekBarChangeListener = listener;
    }

    @Override
    void onProgressRefresh(float scale, boolean fromUser) {
        // The parent runs first, so its handling of the new fraction is done before the listener
        // hears. The listener gets the integer progress rather than the fraction.
        super.onProgressRefresh(scale, fromUser);
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onProgressChanged(this, getProgress(), fromUser);
        }
    }

    @Override
    void onStartTrackingTouch() {
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStartTrackingTouch(this);
        }
    }

    @Override
    void onStopTrackingTouch() {
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStopTrackingTouch(this);
        }
    }

    /**
     * Takes a VerticalSeekBar, so a platform SeekBar listener cannot be passed in directly.
     */
    public interface OnSeekBarChangeListener {
        void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(VerticalSeekBar seekBar);

        void onStopTrackingTouch(VerticalSeekBar seekBar);
    }
}
