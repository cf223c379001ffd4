/*
 * Holds one depreciation period: the accumulated amount, the book value, the expense, a period
 * number and the period date. It implements Serializable, and the fields are boxed so that absent
 * JSON keys read as null and not zero.
 */
package com.drarovo.sdk.data.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GsonDepreciationData implements Serializable {

    /**
     * Monetary values are Doubles and are stored exactly as received, with no rounding here.
     */
    @Expose
    @SerializedName("accumulated_depreciation")
    private Double accumulatedDepreciation;
    @Expose
    @SerializedName("book_value")
    private Double bookValue;
    @Expose
    @SerializedName("depreciation_expense")
    private Double depreciationExpense;
    @Expose
    private Integer period;
    /**
     * The date stays a string, and no format is enforced here.
     */
    @Expose
    @SerializedName("period_date")
    private String periodDate;

    public Double getAccumulatedDepreciation() {
        return accumulatedDepreciation;
    }

    public Double getBookValue() {
        return bookValue;
    }

    public Double getDepreciationExpense() {
        return depreciationExpense;
    }

    public Integer getPeriod() {
        return period;
    }

    public String getPeriodDate() {
        return periodDate;
    }

    public void setAccumulatedDepreciation(Double accumulatedDepreciation) {
        this.accumulatedDepreciation = accumulatedDepreciation;
    }

    public void setBookValue(Double bookValue) {
        this.bookValue = bookValue;
    }

    public void setDepreciationExpense(Double depreciationExpense) {
        this.depreciationExpense = depreciationExpense;
    }

    public void setPeriod(Integer period) {
        this.period = period;
    }

    public void setPeriodDate(String periodDate) {
        this.periodDate = periodDate;
    }
}
