/*
 * Shows a clear icon in the right compound-drawable slot while the text is non-empty and, on focus
 * changes, only while focused; tapping the icon area empties the text. The view registers itself
 * as its own touch and focus listener through super, and the public setters are overridden to only
 * store the caller's listeners, which run after its own handling. Text changes arrive through
 * TextWatcherAdapter calling onTextChanged.
 */
package com.drarovo.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

public class ClearableEditText extends AppCompatEditText implements View.OnTouchListener, View.OnFocusChangeListener, TextWatcherAdapter.TextWatcherListener {

    private Drawable clearIcon;
    private Listener listener;
    private View.OnTouchListener touchListener;
    private View.OnFocusChangeListener focusChangeListener;

    interface Listener {
        void didClearText();
    }

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        // Slot 2 is the right drawable. One given in XML is reused, otherwise a system icon is
        // used. Bounds are set because setCompoundDrawables draws each drawable at its own bounds.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(android.R.drawable.presence_offline);
        }

        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());

        setClearIconVisible(false);
        // Calls super because the overridden setters here only store the listener.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(new TextWatcherAdapter(this, this));
    }

    private boolean isNotEmpty(String text) {
        return text != null && text.length() > 0;
    }

    private void setClearIconVisible(boolean visible) {
        Drawable x = visible ? clearIcon : null;

        // Only the right slot changes, and the left, top and bottom drawables are kept.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], x, getCompoundDrawables()[3]);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setClearIconVisible(isNotEmpty(getText().toString()));
        } else {
            setClearIconVisible(false);
        }

        if (focusChangeListener != null) {
            focusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    @Override
    public void onTextChanged(EditText view, String text) {
        // Shows the icon for any non-empty text, whether or not the view has focus.
        setClearIconVisible(isNotEmpty(text));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A hit counts only on ACTION_UP while the icon is shown, and tests x alone. With width
        // 400, right padding 16 and a 48px icon, taps at x greater than 336 clear the text.
        if (getCompoundDrawables()[2] != null && event.getAction() == MotionEvent.ACTION_UP) {
            boolean tappedX = event.getX() > (getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth());
            if (tappedX) {
                // Clearing fires the text watcher, which hides the icon again.
                setText("");

                if (listener != null) {
                    listener.didClearText();
                }
                return true;
            }
        }

        // Touches outside the icon go to the caller's listener; with none set, false is returned
        // and the event is not consumed.
        return touchListener != null && touchListener.onTouch(v, event);

    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener onFocusChangeListener) {
        this.focusChangeListener = onFocusChangeListener;
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        this.touchListener = onTouchListener;
    }
}
