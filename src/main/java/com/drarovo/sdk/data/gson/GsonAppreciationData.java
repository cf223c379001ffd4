/*
 * Holds one period row of appreciation figures. Every amount, percentage and date is kept as a
 * string exactly as the JSON gives it, so callers parse numbers and dates themselves. Malformed
 * text is not detected here but only at that later parse.
 */
package com.drarovo.sdk.data.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GsonAppreciationData implements Serializable {

    @Expose
    @SerializedName("accumulated_appreciation")
    private String accumulatedAppreciation;

    @Expose
    @SerializedName("annually_percent")
    private String annuallyPercent;

    @Expose
    @SerializedName("appreciation_for_period")
    private String appreciationForPeriod;

    @Expose
    @SerializedName("new_value")
    private String newValue;

    @Expose
    private String period;

    /**
     * A date kept as text; no parsing or format check happens here.
     */
    @Expose
    @SerializedName("period_end_date")
    private String periodEndDate;


    public String getAccumulatedAppreciation() {
        return accumulatedAppreciation;
    }

    public String getAnnuallyPercent() {
        return annuallyPercent;
    }

    public String getAppreciationForPeriod() {
        return appreciationForPeriod;
    }

    public String getNewValue() {
        return newValue;
    }

    public String getPeriod() {
        return period;
    }

    public String getPeriodEndDate() {
        return periodEndDate;
    }

    public void setAccumulatedAppreciation(String accumulatedAppreciation) {
        this.accumulatedAppreciation = accumulatedAppreciation;
    }

    public void setAnnuallyPercent(String annuallyPercent) {
        this.annuallyPercent = annuallyPercent;
    }

    public void setAppreciationForPeriod(String appreciationForPeriod) {
        this.appreciationForPeriod = appreciationForPeriod;
    }

    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public void setPeriodEndDate(String periodEndDate) {
        this.periodEndDate = periodEndDate;
    }
}
