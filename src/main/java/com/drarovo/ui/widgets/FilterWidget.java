/*
 * Builds a three-button filter row (All, Assigned, Unassigned) in code, reports the tapped choice
 * as an int code and logs it as a Mixpanel event. Each constructor runs init, which creates and
 * sizes the buttons for phone or tablet and marks All as the current choice by giving it the
 * header text color. Taps and filter both end in onClick, which resets every button's background
 * and text color, highlights the chosen one, sends an event named from the type given to setType,
 * and calls the listener. The current choice is held only by which button has the highlight color.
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
import com.drarovo.mixpanel.MixpanelHelper;

public class FilterWidget extends LinearLayout implements View.OnClickListener {

    private Button assignedButton;
    private Button allButton;
    private Button unassignedButton;

    /**
     * These codes are sent through OnFiltered and accepted by filter; filter ignores any other
     * value.
     */
    public static final int ALL = 0;
    public static final int ASSIGNED = 1;
    public static final int UNASSIGNED = 2;
    public static String FILTER_WIDGET_ALL = "ALL";
    public static final String FILTER_WIDGET_ASSIGNED = "Assigned";
    public static final String FILTER_WIDGET_UNASSIGNED = "Unassigned";

    /**
     * Prefix of the Mixpanel event name, set through setType; onClick appends "s: " and the
     * choice.
     */
    private String mType;


    /**
     * Optional; without it, taps still update the highlight and send the event.
     */
    private OnFilterListener filterListener;


    public interface OnFilterListener {
        void OnFiltered(int filter);
    }

    public FilterWidget(Context context) {
        super(context);
        init(context);
    }


    public FilterWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FilterWidget(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
        init(context);
    }

    private void applySelectors() {
        allButton.setBackgroundResource(R.drawable.btn_left_off);
        assignedButton.setBackgroundResource(R.drawable.btn_center_off);
        unassignedButton.setBackgroundResource(R.drawable.btn_right_off);
    }

    private void init(Context context) {

        // A weight sum of 3 with weight 1 per button gives each button a third of the row.
        setWeightSum(3);
        allButton = new Button(context);
        assignedButton = new Button(context);
        unassignedButton = new Button(context);

        // onClick and filter depend on these ids to tell the three buttons apart.
        allButton.setId(R.id.filter_all);
        assignedButton.setId(R.id.filter_assigned);
        unassignedButton.setId(R.id.filter_unassigned);

        allButton.setText("All");
        // Runs before setup so every button starts with the normal text color; All is highlighted
        // at the end of init.
        resetTextColor();
        assignedButton.setText("Assigned");
        unassignedButton.setText("Unassigned");


        applySelectors();
        if (Constants.IS_LARGE) {
            setupButtonsTablet(allButton, assignedButton, unassignedButton);  // for tablets :)
        } else {
            setupButtons(allButton, assignedButton, unassignedButton);
        }
        // This row's background comes from a color resource, while the per-button backgrounds set
        // by applySelectors stay on the buttons.
        this.setBackgroundResource(R.color.general_filter_header_color);
        allButton.setTextColor(getResources().getColor(R.color.header_color));
        // Five dp in pixels, e.g. 5 * 3.0 = 15 px at density 3.0, truncated by the cast.
        final int PADDING = (int) (5 * getResources().getDisplayMetrics().density);
        setPadding(PADDING, PADDING, PADDING, PADDING);

    }

    /**
     * Puts all three buttons back to the normal text color; onClick calls it before highlighting
     * one.
     */
    private void resetTextColor() {
        allButton.setTextColor(getResources().getColor(R.color.general_filter_header_text_color));
        assignedButton.setTextColor(getResources().getColor(R.color.general_filter_header_text_color));
        unassignedButton.setTextColor(getResources().getColor(R.color.general_filter_header_text_color));
    }

    private void setupButtons(Button... btns) {
        // One params instance is shared by the buttons: zero width with weight 1 splits the row
        // evenly.
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        for (int i = 0; i < btns.length; i++) {
            Button b = btns[i];
            b.setOnClickListener(this);
            b.setEllipsize(TextUtils.TruncateAt.END);
            b.setSingleLine(true);
            b.setTextSize(15);
            b.setTypeface(Typeface.DEFAULT_BOLD);
            b.setGravity(Gravity.CENTER);
            b.setPadding(0, 0, 0, 0);
            this.addView(b, params);
        }
    }

    /**
     * Tablet variant uses larger text and fixed pixel margins, 10 above and below plus 100 on the
     * outer side of the first and last buttons.
     */
    private void setupButtonsTablet(Button... btns) {
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        LayoutParams paramsLeft = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        LayoutParams paramsRight = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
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

            // Index 0 takes the left inset, 1 the plain params and 2 the right inset, so buttons
            // must be passed in All, Assigned, Unassigned order.
            switch (i) {
                case 0:
                    this.addView(b, paramsLeft);
                    break;
                case 1:
                    this.addView(b, params);
                    break;
                case 2:
                    this.addView(b, paramsRight);
                    break;
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Resets backgrounds and text colors first, so only the tapped button ends up highlighted.
        applySelectors();
        resetTextColor();

        switch (v.getId()) {
            case R.id.filter_all:
                allButton.setTextColor(getResources().getColor(R.color.header_color));
                // The event name joins the type and the choice, e.g. type Asset gives Assets: All.
                MixpanelHelper.sendEvent(getContext(), mType + "s: All");
                if (filterListener != null) {
                    filterListener.OnFiltered(ALL);
                }
                break;
            case R.id.filter_assigned:
                assignedButton.setTextColor(getResources().getColor(R.color.header_color));
                MixpanelHelper.sendEvent(getContext(), mType + "s: Assigned”");
                if (filterListener != null) {
                    filterListener.OnFiltered(ASSIGNED);
                }
                break;

            case R.id.filter_unassigned:
                unassignedButton.setTextColor(getResources().getColor(R.color.header_color));
                MixpanelHelper.sendEvent(getContext(), mType + "s: UnAssigned””");
                if (filterListener != null) {
                    filterListener.OnFiltered(UNASSIGNED);
                }
                break;
        }
    }

    /**
     * Selects a filter from code by performing a click, so the highlight, the event and the
     * listener run exactly as for a tap.
     */
    public void filter(int type) {
        switch (type) {
            case ASSIGNED:
                assignedButton.performClick();
                break;
            case ALL:
                allButton.performClick();
                break;
            case UNASSIGNED:
                unassignedButton.performClick();
                break;
        }
    }

    public void setListener(OnFilterListener listener) {
        filterListener = listener;
    }

    public void setType(String type) {
        mType = type;
    }

    /**
     * Returns the Assigned button itself, so changes a caller makes to it show up in this row.
     */
    public Button getAssignedButton() {
        return assignedButton;
    }
}
