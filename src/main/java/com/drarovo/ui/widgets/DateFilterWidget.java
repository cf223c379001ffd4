/*
 * Builds a four-button horizontal tab bar (All, under three months, under one month, expired) in
 * code and reports the tapped choice as an int code. Every constructor runs init, which creates
 * the buttons, gives them ids and backgrounds, then lays them out with phone or tablet sizing
 * depending on Constants.IS_LARGE. Each button routes its click back to this view's onClick, which
 * moves the selected state to the tapped button and forwards its code to the listener set through
 * setListener. reset reuses that same path by clicking All.
 */
package com.drarovo.ui.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.drarovo.R;
import com.drarovo.constants.Constants;

public class DateFilterWidget extends LinearLayout implements View.OnClickListener {

    private Button threeMonthsButton;
    private Button allButton;
    private Button oneMonthButton;
    private Button expiredButton;

    /**
     * Codes passed to OnFiltered are 0 for all, 1 for under three months, 2 for under one month
     * and 3 for expired; no other value is ever sent.
     */
    private static final int  LESS_THAN_3_MONTHS = 1;
    private static final int ALL = 0;
    private static final int LESS_THAN_1_MONTH = 2;
    private static final int EXPIRED = 3;


    /**
     * Stays null until setListener is called; clicks still move the selection but notify nobody.
     */
    private OnFilterListener filterListener;


    /**
     * Package-private, so only classes in this package can implement it and register through
     * setListener.
     */
    interface OnFilterListener {
        void OnFiltered(int filter);
    }

    public DateFilterWidget(Context context) {
        super(context);
        init(context);
    }


    public DateFilterWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DateFilterWidget(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
        init(context);
    }

    private void applySelectors() {
        allButton.setBackgroundResource(R.drawable.selector_tab_left);
        threeMonthsButton.setBackgroundResource(R.drawable.selector_tab_center_3months);
        oneMonthButton.setBackgroundResource(R.drawable.selector_tab_center_1month);
        expiredButton.setBackgroundResource(R.drawable.selector_tab_right_expired);
    }

    /**
     * Runs once per instance from each constructor; it adds views, so a second call would append
     * another set of four buttons.
     */
    private void init(Context context) {

        // With a weight sum of 4 and weight 1 per button, each of the four buttons gets a quarter
        // of the row width.
        setWeightSum(4);
        allButton = new Button(context);
        threeMonthsButton = new Button(context);
        oneMonthButton = new Button(context);
        expiredButton = new Button(context);

        // onClick switches on these ids, so each button must keep its own id.
        allButton.setId(R.id.filter_all);
        threeMonthsButton.setId(R.id.filter_less_than_three_months);
        oneMonthButton.setId(R.id.filter_less_than_a_month);
        expiredButton.setId(R.id.filter_expired);

        allButton.setText("All");
        threeMonthsButton.setText("< 3 months");
        oneMonthButton.setText("< 1 month");
        expiredButton.setText("Expired");

        // Gives each position its own background drawable, with left and right variants for the
        // two end buttons.
        applySelectors();

        if(Constants.IS_LARGE){
            setupButtonsTablet(allButton, threeMonthsButton, oneMonthButton, expiredButton);  // for tablets :)
            setBackgroundResource(R.drawable.filter_tablet_bg);
        }else{
            setupBtns(allButton, threeMonthsButton, oneMonthButton, expiredButton);
            this.setBackgroundResource(R.drawable.widget_bg);
        }
        // Runs after both drawable backgrounds above, so the silver color becomes this row's
        // background in place of either drawable.
        setBackgroundColor(context.getResources().getColor(R.color.silver));

        // All starts selected without notifying the listener; call reset to also send code 0.
        allButton.setSelected(true);
        // Converts five density-independent pixels to pixels, e.g. 5 * 2.0 = 10 px on a density
        // 2.0 screen; the cast truncates any fraction.
        final int PADDING = (int) (5 * getResources().getDisplayMetrics().density);
        setPadding(PADDING, PADDING, PADDING, PADDING);
    }

    private void setupBtns(Button... btns) {
        // One params object is shared by all buttons: zero width plus weight 1 lets the weights
        // split the row evenly.
        LinearLayout.LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        for (int i = 0; i < btns.length; i++) {
            Button b = btns[i];
            b.setOnClickListener(this);
            b.setEllipsize(TextUtils.TruncateAt.END);
            b.setSingleLine(true);
            b.setTextSize(11);
            b.setTypeface(Typeface.DEFAULT_BOLD);
            b.setGravity(Gravity.CENTER);
            this.addView(b, params);
        }
    }

    /**
     * Tablet layout uses larger text, no inner padding, and fixed pixel margins of 10 above and
     * below plus 100 on the outer side of the end buttons.
     */
    private void setupButtonsTablet(Button... btns) {
        LinearLayout.LayoutParams params           = new LayoutParams(0, LayoutParams.WRAP_CONTENT,1);
        LinearLayout.LayoutParams paramsLeft       = new LayoutParams(0, LayoutParams.WRAP_CONTENT,1);
        LinearLayout.LayoutParams paramsRight      = new LayoutParams(0, LayoutParams.WRAP_CONTENT,1);
        paramsLeft.setMargins(100, 10, 0, 10);
        paramsRight.setMargins(0, 10, 100, 10);
        params.setMargins(0, 10, 0, 10);
        for (int i = 0; i < btns.length; i++) {
            Button b = btns[i];
            b.setOnClickListener(this);
            b.setEllipsize(TextUtils.TruncateAt.END);
            b.setSingleLine(true);
            b.setTextSize(17);
            b.setTypeface(Typeface.DEFAULT_BOLD);
            b.setGravity(Gravity.CENTER);
            b.setPadding(0, 0, 0, 0);

            // The index chooses the margins: 0 gets the left inset, 1 and 2 the plain params, 3
            // the right inset, so callers must pass buttons in All-to-Expired order.
            switch(i) {
                case 0:
                    this.addView(b, paramsLeft);
                    break;
                case 1:
                    this.addView(b, params);
                    break;
                case 2:
                    this.addView(b, params);
                    break;
                case 3:
                    this.addView(b, paramsRight);
                    break;
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Clears all four first so that exactly one button is selected after the switch.
        threeMonthsButton.setSelected(false);
        allButton.setSelected(false);
        oneMonthButton.setSelected(false);
        expiredButton.setSelected(false);
        // Matches on the ids set in init; a view with any other id leaves every button deselected
        // and sends nothing.
        switch (v.getId()) {
            case R.id.filter_all:
                allButton.setSelected(true);
                if (filterListener != null) {
                    filterListener.OnFiltered(ALL);
                }
                break;
            case R.id.filter_less_than_three_months:
                threeMonthsButton.setSelected(true);
                if (filterListener != null) {
                    filterListener.OnFiltered(LESS_THAN_3_MONTHS);
                }
                break;

            case R.id.filter_less_than_a_month:
                oneMonthButton.setSelected(true);
                if (filterListener != null) {
                    filterListener.OnFiltered(LESS_THAN_1_MONTH);
                }
                break;
            case R.id.filter_expired:
                expiredButton.setSelected(true);
                if (filterListener != null) {
                    filterListener.OnFiltered(EXPIRED);
                }
                break;
        }
    }

    /**
     * Uses performClick so the selection and the listener callback follow the same path as a tap,
     * sending ALL (0).
     */
    public void reset() {
        allButton.performClick();
    }

    /**
     * Replaces any previous listener; passing null stops callbacks.
     */
    public void setListener(OnFilterListener listener) {
        filterListener = listener;
    }

}
