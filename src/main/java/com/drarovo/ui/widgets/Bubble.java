/*
 * Shows an integer count as a badge: setCount writes the number as text, picks a small or large
 * badge background by digit count, and shows the view only for positive counts unless stayHidden
 * is set. It also holds a string for callers to set and read.
 */
package com.drarovo.ui.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.drarovo.R;

public class Bubble extends AppCompatTextView {
    private String sourceImageFromScanner;
    private boolean stayHidden = false;

    public Bubble(Context context) {
        super(context);
        init();
    }

    public Bubble(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Bubble(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setTextColor(getResources().getColor(android.R.color.white));
        setTextSize(13);
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER);
    }

    public int getCount() {
        // Empty text reads as 0. Any other text must be a plain integer, as setCount writes it, or
        // Integer.parseInt throws NumberFormatException.
        return (getText().toString().length() > 0) ? Integer.parseInt(getText().toString()) : 0;
    }

    public String getSourceImageFromScanner() {
        return sourceImageFromScanner;
    }

    public boolean isStayHidden() {
        return stayHidden;
    }

    /**
     * Set the bubble count and visibility.
     */
    public void setCount(int count) {
        setText(Integer.toString(count));
        // set the bubble background
        setBackgroundResource(Integer.toString(count).length() > 1 ? R.drawable.badge_large : R.drawable.small_badge);
        // if the bubble is disabled, dont show it
        if (stayHidden) {
            setVisibility(View.GONE);
        } else {
            setVisibility((count > 0) ? View.VISIBLE : View.GONE);
        }
    }

    public void setSourceImageFromScanner(String sourceImageFromScanner) {
        this.sourceImageFromScanner = sourceImageFromScanner;
    }

    public void setStayHidden(boolean stayHidden) {
        this.stayHidden = stayHidden;
    }

}
