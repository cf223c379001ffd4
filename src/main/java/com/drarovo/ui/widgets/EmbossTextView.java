/*
 * Plain AppCompatTextView subclass that adds no behavior of its own, offering only the code and
 * XML-inflation constructors.
 */
package com.drarovo.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class EmbossTextView extends AppCompatTextView {
    public EmbossTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmbossTextView(Context context) {
        super(context);
    }
}
