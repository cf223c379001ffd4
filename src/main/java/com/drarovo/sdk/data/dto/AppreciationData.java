/*
 * Holds one appreciation row as six strings, filled by the full constructor or by setters; nothing
 * here parses, checks or computes the percentages, dates or values, so each keeps exactly the text
 * it was given.
 */
package com.drarovo.sdk.data.dto;

import java.io.Serializable;

public class AppreciationData implements Serializable {

    /**
     * All six fields stay null after the no-argument constructor until a setter assigns them.
     */
    private String period;
    private String periodEndDate;
    private String annuallyPercent;
    private String appreciationForPeriod;
    private String accumulatedAppreciation;
    private String newValue;

	public AppreciationData() {
	}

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

    /**
     * Assigns every field directly with no null or format checks; the order is period, end date,
     * annual percent, period appreciation, accumulated appreciation, new value, and because all
     * six are strings, swapping two arguments still compiles.
     */
    public AppreciationData(String period, String periodEndDate, String annuallyPercent, String appreciationForPeriod, String accumulatedAppreciation, String newValue) {
        this.period = period;
        this.periodEndDate = periodEndDate;
        this.annuallyPercent = annuallyPercent;
        this.appreciationForPeriod = appreciationForPeriod;
        this.accumulatedAppreciation = accumulatedAppreciation;
        this.newValue = newValue;
    }

}
