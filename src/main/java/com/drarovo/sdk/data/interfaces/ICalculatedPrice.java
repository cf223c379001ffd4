/*
 * Declares getters for a price calculation result: success flag, discount and totals as strings,
 * month and year amounts as floats, promotion info and trial figures.
 */
package com.drarovo.sdk.data.interfaces;

import java.io.Serializable;

public interface ICalculatedPrice extends Serializable {
    public Boolean getSuccess();

    public String getDiscount();

    public String getFinalPrice();

    public String getTotalWithoutDiscount();

    public Float getMonth();

    public Float getYear();

    public Float getYearWithoutDiscount();

    public String getPromotionAditionalInfo();

    public Integer getTrialPeriodPrice();

    public Integer getTrialPeriod();
}
