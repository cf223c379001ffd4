/*
 * Holds the figures for one period of a depreciation schedule: the period number, its date as
 * text, and three amounts. It carries no Gson annotations and implements Serializable, so an
 * instance built through either constructor or the setters can be written with Java serialization
 * as is.
 */
package com.drarovo.sdk.data.dto;

import java.io.Serializable;

/**
 * @exclude
 */

 @SuppressWarnings ("unused")
public class DepreciationData implements Serializable {

    // Boxed types let each value be null when unknown, and toString then prints null for that
    // field.
    private Integer  period;
    private String   periodDate;
    private Double   accumulatedDepreciation;
    private Double   depreciationExpense;
    private Double   bookValue;

    // Leaves every field null until the setters fill it.
    public DepreciationData () {
    }

    public Double getAccumulatedDepreciation () {
        return accumulatedDepreciation;
    }

    public Double getBookValue () {
        return bookValue;
    }

    public Double getDepreciationExpense () {
        return depreciationExpense;
    }

    public Integer getPeriod () {
        return period;
    }

    public String getPeriodDate () {
        return periodDate;
    }

    public void setAccumulatedDepreciation (final Double accumulatedDepreciation) {
        this.accumulatedDepreciation = accumulatedDepreciation;
    }

    public void setBookValue (final Double bookValue) {
        this.bookValue = bookValue;
    }

    public void setDepreciationExpense (final Double depreciationExpense) {
        this.depreciationExpense = depreciationExpense;
    }

    public void setPeriod (final Integer period) {
        this.period = period;
    }

    public void setPeriodDate (final String periodDate) {
        this.periodDate = periodDate;
    }

    @Override
    public String toString () {
        return "DepreciationData{" + "period=" + period + ", periodDate='" + periodDate + '\'' + ", accumulatedDepreciation=" + accumulatedDepreciation + ", depreciationExpense=" + depreciationExpense + ", bookValue=" + bookValue + '}';
    }

    // Sets all five values at once, in the same order that toString prints them; the arguments are
    // stored without any checks.
    public DepreciationData (final Integer period, final String periodDate, final Double accumulatedDepreciation, final Double depreciationExpense, final Double bookValue) {
        this.period = period;
        this.periodDate = periodDate;
        this.accumulatedDepreciation = accumulatedDepreciation;
        this.depreciationExpense = depreciationExpense;
        this.bookValue = bookValue;

    }
}
