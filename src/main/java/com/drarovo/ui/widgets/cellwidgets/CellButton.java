/*
 * A bold, centered, white-text TextView used as a clickable button, with the given background
 * drawable or a default selector.
 */
package com.drarovo.ui.widgets.cellwidgets;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.drarovo.R;

public class CellButton extends AppCompatTextView {

    public CellButton(Context context, String text) {
        // Uses the default cell-button selector as the background.
        this(context, text, R.drawable.selector_cellbutton);
    }

    public CellButton(Context context, String text, int drawable) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // A 6dp padding above and below; for example, density 3.0 gives 18px.
        int verticalPadding = (int) (6 * density);
        this.setPadding(0, verticalPadding, 0, verticalPadding);
        this.setGravity(Gravity.CENTER);
        this.setClickable(true);
        this.setTextSize(20);
        this.setTypeface(Typeface.DEFAULT_BOLD);
        this.setText(text);
        this.setBackgroundResource(drawable);
        this.setTextColor(context.getResources().getColor(android.R.color.white));
    }
}
