/*
 * A text field that shows a clear icon on its right side while it has focus and holds text, and
 * empties itself when that icon is tapped. The view registers itself through super for touch,
 * focus and text events. The public setters for touch and focus listeners only store the caller's
 * listener, which then receives whatever this view does not handle. Every text change also goes to
 * an optional CustomTextChangedListener: performSearch for non-empty text, didClearText when the
 * text becomes empty.
 */
package com.drarovo.ui.widgets.edittext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public class ClearableEditText extends AppCompatEditText implements View.OnTouchListener, View.OnFocusChangeListener, TextWatcher {

    /**
     * Package-private so subclasses can notify it; null means nobody is told about text changes.
     */
    CustomTextChangedListener listener;
    private Drawable mClearTextIcon;
    private View.OnFocusChangeListener mOnFocusChangeListener;
    private View.OnTouchListener mOnTouchListener;

    public ClearableEditText(Context context) {
        super(context);
        init(context);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Runs from every constructor, after the superclass is built, so getCurrentHintTextColor
     * already reflects the inflated attributes.
     */
    @SuppressLint("ClickableViewAccessibility")
    void init(Context context) {
        Drawable delDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        // Wrapping lets the tint apply without affecting other users of the same system drawable.
        delDrawable = DrawableCompat.wrap(delDrawable);
        DrawableCompat.setTint(delDrawable, getCurrentHintTextColor());
        mClearTextIcon = delDrawable;
        // setCompoundDrawables uses the drawable's own bounds, so they must be set before the icon
        // is first shown; the icon is a square sized by its intrinsic height.
        mClearTextIcon.setBounds(0, 0, mClearTextIcon.getIntrinsicHeight(), mClearTextIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        // super is used because this class's own setters only store external listeners and would
        // never register this view.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            // On gaining focus the icon reappears only if there is text to clear.
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }

        if (mOnFocusChangeListener != null) {
            mOnFocusChangeListener.onFocusChange(view, hasFocus);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Outside focus the icon stays hidden even when text is set programmatically.
        if (isFocused()) {
            setClearIconVisible(s.length() > 0);
        }
        if (listener == null) {
            return;
        }
        if (s.length() > 0) {
            listener.performSearch(s.toString());
        } else {
            listener.didClearText();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Ignore
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Ignore
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        final int x = (int) motionEvent.getX();
        // The tap zone is the strip to the left of the right padding, as wide as the icon.
        // Example: width 400, right padding 16 and icon width 48 give x > 336. Every event in that
        // strip is consumed, so the external touch listener never sees it.
        if (mClearTextIcon.isVisible() && x > getWidth() - getPaddingRight() - mClearTextIcon.getIntrinsicWidth()) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // Clearing happens on release, and it runs onTextChanged again, which hides the
                // icon and calls didClearText.
                setText("");
            }
            return true;
        }
        return mOnTouchListener != null && mOnTouchListener.onTouch(view, motionEvent);
    }


    void setClearIconVisible(boolean visible) {
        // The visible flag is what onTouch checks, so it must stay in step with the drawable slot.
        mClearTextIcon.setVisible(visible, false);
        final Drawable[] compoundDrawables = getCompoundDrawables();
        // Only the right slot changes; left, top and bottom drawables set by others are kept.
        setCompoundDrawables(
                compoundDrawables[0],
                compoundDrawables[1],
                visible ? mClearTextIcon : null,
                compoundDrawables[3]
        );
    }

    public void setListener(CustomTextChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener listener) {
        mOnFocusChangeListener = listener;
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        mOnTouchListener = listener;
    }

    public interface CustomTextChangedListener {
        void performSearch(String text);

        void didClearText();
    }

}
