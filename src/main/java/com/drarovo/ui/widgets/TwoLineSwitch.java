/*
 * A SwitchCompat whose label is built from the TwoLineTextView styleable attributes. Two strings
 * and two colours from XML are combined by UIUtil.createTwoLineTextViewContent into one
 * CharSequence, which becomes the switch text. Only the constructors that receive an AttributeSet
 * apply this; the one-argument constructor leaves the text unset.
 */
package com.drarovo.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import com.drarovo.R;
import com.drarovo.audit.utils.UIUtil;

public class TwoLineSwitch extends SwitchCompat {

    public TwoLineSwitch(Context context) {
        super(context);
    }

    public TwoLineSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        style(context, attrs);
    }

    public TwoLineSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        style(context, attrs);
    }

    /**
     * Either string is null when its attribute is absent and is passed on as is. Colours default
     * to gray_0 and gray_5.
     */
    private void style(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TwoLineTextView);
        String textViewText1 = a.getString(R.styleable.TwoLineTextView_firstLineText);
        String textViewText2 = a.getString(R.styleable.TwoLineTextView_secondLineText);
        float textViewText1Size = a.getDimension(R.styleable.TwoLineTextView_firstLineTextSize, 12);
        float textViewText2Size = a.getDimension(R.styleable.TwoLineTextView_secondLineTextSize, 8);

        CharSequence s = UIUtil.createTwoLineTextViewContent(textViewText1,
                textViewText2,
                a.getColor(R.styleable.TwoLineTextView_firstLineTextColor, getResources().getColor(R.color.gray_0)),
                a.getColor(R.styleable.TwoLineTextView_secondLineTextColor, getResources().getColor(R.color.gray_5)),
                1,
                0.7f);
        // Runs after the super constructor has applied the XML attributes, so it replaces any
        // android:text.
        setText(s);

        // The TypedArray goes back to the system here and must not be read afterwards.
        a.recycle();
    }
}
