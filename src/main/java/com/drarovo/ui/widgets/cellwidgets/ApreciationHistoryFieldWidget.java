/*
 * Shows one AppreciationData record read-only, as a vertical stack of disabled CellViews. The
 * cells are period, period end date, annual percent, inflation for the period, accumulated
 * inflation and value at period end. Money values carry the stored currency symbol. The
 * constructor stores the data before building the cells, because init reads it. The widget has no
 * date cell and ignores the history-widget switch.
 */
package com.drarovo.ui.widgets.cellwidgets;

import android.content.Context;
import android.content.res.Resources;

import com.drarovo.R;
import com.drarovo.sdk.data.dto.AppreciationData;
import com.drarovo.ui.widgets.CellView;
import com.drarovo.utils.PersistentUtil;
import com.drarovo.utils.Util;

import java.io.Serializable;

public class ApreciationHistoryFieldWidget extends AbstractWidget implements Serializable {


    private static final long serialVersionUID = 1L;


    private static final String TAG = ApreciationHistoryFieldWidget.class.getSimpleName();

    private final Resources res;
    private final AppreciationData appreciationData;


    public ApreciationHistoryFieldWidget(Context context, AppreciationData appreciationData) {
        super(context);

        // Must be assigned before init, which reads it for every cell.
        this.appreciationData = appreciationData;
        res = context.getResources();
        init(context);
        // Replaces the 5dp padding set by AbstractWidget with 15dp; for example, at density 2.0
        // that is 30px.
        this.setPadding(0, (int) (15 * density), 0, (int) (15 * density));

    }

    private void init(Context context) {
        this.setVisibility(VISIBLE);
        this.setTitleVisibility(true);


        CellView periodInMonths = new CellView(context, false, CellView.TYPE_TEXT, CellView.CORNERS_STRAIGHT);
        // This period label titles the first cell and is reused inside later titles, such as
        // "<label> End Date".
        String period = Util.getApreciationPeriodString();
        periodInMonths.setTitle(period);
        periodInMonths.setEnabled(false);
        periodInMonths.setValue("" + appreciationData.getPeriod());

        // Only the period cell gets white title and value text.
        periodInMonths.getTitleTextview().setTextColor(res.getColor(R.color.white));
        periodInMonths.getInput().setTextColor(res.getColor(R.color.white));
        this.addView(periodInMonths, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Dividers sit only after the period cell and before the value cell; the cells between
        // them have none.
        this.addView(Util.getDivider(context, density));
        CellView periodEnd = new CellView(context, false, CellView.TYPE_TEXT, CellView.CORNERS_STRAIGHT);
        periodEnd.setInputTypeNumerical();
        periodEnd.setEnabled(false);
        periodEnd.setTitle(period + " End Date");
        periodEnd.setValue("" + appreciationData.getPeriodEndDate());
        this.addView(periodEnd, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        CellView annealyPercent = new CellView(context, false, CellView.TYPE_TEXT, CellView.CORNERS_STRAIGHT);
        annealyPercent.setInputTypeNumerical();
        annealyPercent.setEnabled(false);
        annealyPercent.setTitle("Annually Percent for period");
        annealyPercent.setValue(appreciationData.getAnnuallyPercent() + " %");
        this.addView(annealyPercent, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        CellView inflationForPeriod = new CellView(context, false, CellView.TYPE_TEXT, CellView.CORNERS_STRAIGHT);
        inflationForPeriod.setInputTypeNumerical();
        inflationForPeriod.setEnabled(false);
        inflationForPeriod.setTitle("Inflation for period");
        inflationForPeriod.setValue(appreciationData.getAppreciationForPeriod() + " ");
        this.addView(inflationForPeriod, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        CellView accumulatedForPeriod = new CellView(context, false, CellView.TYPE_TEXT, CellView.CORNERS_STRAIGHT);
        accumulatedForPeriod.setInputTypeNumerical();
        accumulatedForPeriod.setEnabled(false);
        accumulatedForPeriod.setTitle("Accumulated inflation at " + period + " End");
        // The symbol is put before the number; for example, symbol "$" and 120.5 give "$120.5".
        String symbol = PersistentUtil.getCurrencySymbol(getContext());
        accumulatedForPeriod.setValue(symbol + appreciationData.getAccumulatedAppreciation());
        this.addView(accumulatedForPeriod, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);


        this.addView(Util.getDivider(context, density));

        CellView newValue = new CellView(context, false, CellView.TYPE_TEXT, CellView.CORNERS_STRAIGHT);
        newValue.setInputTypeNumerical();
        newValue.setTitle("Value at " + period + " End");
        newValue.setEnabled(false);
        newValue.setValue(PersistentUtil.getCurrencySymbol(getContext()) + appreciationData.getNewValue());
        this.addView(newValue, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);


    }


    // #################################  GETTERS / SETTERS   #######################################


    @Override
    public CellView getDateField() {
        // There is no date cell, so this returns null.
        return null;
    }

    /**
     * Keeps the dividers added in init, since the base version would remove children tagged as
     * dividers.
     */
    @Override
    public void setIsHistoryWidget() {
        // this widget is always history widget
    }

}
