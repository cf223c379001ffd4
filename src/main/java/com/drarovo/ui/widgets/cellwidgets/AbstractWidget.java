/*
 * Base for the cell widgets: a vertical LinearLayout with 5dp top and bottom padding, a
 * transparent background and an optional bold title view as a child. Subclasses supply the date
 * cell that onDate writes a picked date into, as month/day/year. setIsHistoryWidget strips the
 * children tagged "item_divider", and subclasses may override it to do nothing.
 */
package com.drarovo.ui.widgets.cellwidgets;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.widgets.CellView;

public abstract class AbstractWidget extends LinearLayout {

    private static final String TAG = AbstractWidget.class.getSimpleName();
    private TextView mTitle;
    /**
     * Screen density used to turn dp into pixels; for example, 5dp at density 2.0 gives 10px.
     */
    final float density;
    abstract protected CellView getDateField();

    protected DatePickerDialog.OnDateSetListener onDate = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int mYear, int mMonth, int mDay) {
            // DatePicker months are zero-based, hence the +1, so month 0 is shown as "1".
            getDateField().setValue((mMonth + 1) + "/" + mDay + "/" + mYear);
        }
    };

    public AbstractWidget(Context context) {
        // Passes a null title, so setTitle adds no title view and mTitle stays null.
        this(context, null);
    }

    AbstractWidget(Context context, String title) {
        super(context);
        this.density = context.getResources().getDisplayMetrics().density;

        this.setOrientation(VERTICAL);
        this.setBackgroundColor(this.getResources().getColor(android.R.color.transparent));

        this.setTitle(title);
        this.setPadding(0, (int) (5 * density), 0, (int) (5 * density));

    }

    private void removeAllDividers() {
        LogService.log(TAG, "removeAllDividers : " + this.getChildCount());
        // Walks backwards so that removing a child does not shift the indexes still to be visited.
        // Each child's tag must be a String or null for the cast below.
        for (int i = this.getChildCount() - 1; i >= 0; i--) {
            String tag = (String) this.getChildAt(i).getTag();
            LogService.log(TAG, "(String) getChildAt(" + i + ").getTag() : " + tag);

            if (tag != null && tag.contentEquals("item_divider")) {
                LogService.log(TAG, "remove divider");
                this.removeViewAt(i);
            }
        }

    }

    @Override
    public void addView(View child) {
        super.addView(child);
    }

    public void hide() {
        this.setVisibility(View.GONE);
    }

    public void setIsHistoryWidget() {
        LogService.log(TAG, "setIsHistoryWidget");
        removeAllDividers();
    }


    void setTitle(String title) {
        // A null or empty title leaves any current title as it is.
        if (title != null && title.length() > 0) {
            try {
                if (mTitle != null) {
                    this.removeView(mTitle);
                }
            } catch (Exception e) {

                LogService.log(TAG, "warning when tryin to remove old title view, probably there wasn`t any (its ok) " + e.getMessage());

            }
            // The new title view is appended after the existing children, so it comes first only
            // when the layout is empty at this point, as it is in the constructor.
            mTitle = new TextView(this.getContext());
            mTitle.setText(title);
            mTitle.setTextSize(17);
            mTitle.setPadding((int) (3 * density), 0, 0, (int) (3 * density));
            mTitle.setTextColor(getResources().getColor(R.color.gray_1));
            mTitle.setTypeface(Typeface.DEFAULT_BOLD);
            try {
                this.removeView(mTitle);
            } catch (Exception e) {

                LogService.log(TAG, "warning when tryin to remove old title view, probably there wasn`t any (its ok) " + e.getMessage());

            }
            this.addView(mTitle);
        }
    }

    /**
     * Has no effect until a title view exists.
     */
    void setTitleVisibility(boolean visible) {
        if (mTitle != null) {
            LogService.log("", "AbstractWidget.setTitleVisibility() " + visible);
            mTitle.setVisibility(visible ? VISIBLE : GONE);
        }
    }


}
