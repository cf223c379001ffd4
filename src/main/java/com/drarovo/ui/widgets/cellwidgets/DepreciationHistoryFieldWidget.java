/*
 * Shows one DepreciationData record read-only, as disabled CellViews for period, period end date,
 * accumulated depreciation, expense and book value. Dividers separate the first three cells. The
 * data is stored before init, which reads it. There is no date cell, and the history-widget switch
 * does nothing.
 */
package com.drarovo.ui.widgets.cellwidgets;

import android.content.Context;
import android.content.res.Resources;

import com.drarovo.R;
import com.drarovo.sdk.data.dto.DepreciationData;
import com.drarovo.ui.widgets.CellView;
import com.drarovo.utils.PersistentUtil;
import com.drarovo.utils.Util;

import java.io.Serializable;

public class DepreciationHistoryFieldWidget extends AbstractWidget implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String TAG = DepreciationHistoryFieldWidget.class.getSimpleName();
    private final DepreciationData depreciationData;
    private final Resources res;

    public DepreciationHistoryFieldWidget(Context context, DepreciationData depreciationData) {
        super(context);

        // Must be set before init, which reads it.
        this.depreciationData = depreciationData;
        res = context.getResources();
        init(context);
        // Overrides the base 5dp padding with 15dp.
        this.setPadding(0, (int) (15 * density), 0, (int) (15 * density));

    }

    private void init(Context context) {
        this.setVisibility(VISIBLE);
        this.setTitleVisibility(true);

        String depreciationPeriodString = Util.getDepreciationPeriodString();

        CellView period = new CellView(context, false, CellView.TYPE_TEXT, CellView.CORNERS_STRAIGHT);
        period.setEnabled(false);
        period.setTitle(depreciationPeriodString);
        // Only the period cell gets white text.
        period.getTitleTextview().setTextColor(res.getColor(R.color.white));
        period.getInput().setTextColor(res.getColor(R.color.white));
        period.setValue("" + depreciationData.getPeriod());
        this.addView(period, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.addView(Util.getDivider(context, density));


        CellView periodEndDate = new CellView(context, false, CellView.TYPE_TEXT, CellView.CORNERS_STRAIGHT);
        periodEndDate.setTitle(depreciationPeriodString + " End Date");
        periodEndDate.setEnabled(false);
        periodEndDate.setValue("" + depreciationData.getPeriodDate());
        this.addView(periodEndDate, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.addView(Util.getDivider(context, density));


        CellView accumulatedDepreciation = new CellView(context, false, CellView.TYPE_TEXT, CellView.CORNERS_STRAIGHT);
        accumulatedDepreciation.setInputTypeNumerical();
        accumulatedDepreciation.setEnabled(false);
        // The currency symbol is put before the accumulated amount, as it is for the expense
        // below; the book value gets no symbol.
        accumulatedDepreciation.setValue(PersistentUtil.getCurrencySymbol(getContext()) + depreciationData.getAccumulatedDepreciation());
        this.addView(accumulatedDepreciation, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.addView(Util.getDivider(context, density));

        CellView expense = new CellView(context, false, CellView.TYPE_TEXT, CellView.CORNERS_STRAIGHT);
        expense.setInputTypeNumerical();
        expense.setEnabled(false);
        expense.setValue(PersistentUtil.getCurrencySymbol(getContext()) + depreciationData.getDepreciationExpense());
        // No divider follows this cell, so expense and book value sit together.
        this.addView(expense, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);


        CellView bookValue = new CellView(context, false, CellView.TYPE_TEXT, CellView.CORNERS_STRAIGHT);
        bookValue.setInputTypeNumerical();
        bookValue.setEnabled(false);
        bookValue.setValue("" + depreciationData.getBookValue());

        bookValue.setTitle("Book Value at " + depreciationPeriodString + " End");
        // These titles are set after the expense and accumulated cells were already added; they
        // still update those views, because the same objects are in the layout.
        expense.setTitle("Depreciation expense");
        accumulatedDepreciation.setTitle("Accumulated Depreciation at " + depreciationPeriodString + " End");

        this.addView(bookValue, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);


    }


    /**
     * Empty so that the dividers added in init stay in place.
     */
    @Override
    public void setIsHistoryWidget() {
        // this widget is always history widget
    }

    // #################################  GETTERS / SETTERS   #######################################

    @Override
    public CellView getDateField() {
        // There is no date cell, so this returns null.
        return null;
    }

}
