/*
 * Carries a price calculation result read from JSON and exposes it through ICalculatedPrice. All
 * values are boxed or strings, so any key absent from the response reads as null. The getters and
 * setters only pass the values through, with no arithmetic or formatting.
 */
package com.drarovo.sdk.data.gson;

import com.drarovo.sdk.data.interfaces.ICalculatedPrice;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GsonCalculatedPrice implements ICalculatedPrice {

    /**
     * The discount is kept as a string, so callers must parse it before doing any math with it.
     */
    @Expose
    private String discount;
    /**
     * The final and undiscounted totals are strings, while the month and year amounts are Floats.
     * The two kinds of value need different handling.
     */
    @Expose
    @SerializedName("final_price")
    private String finalPrice;
    @Expose
    private Float month;
    /**
     * The JSON key is spelled "promotion_aditional_info" with a single d, and the field name
     * repeats that spelling. Changing either one stops the key from matching.
     */
    @Expose
    @SerializedName("promotion_aditional_info")
    private String promotionAditionalInfo;
    /**
     * A Boolean that is null when the key is absent, so checking it with an unboxing if statement
     * would throw.
     */
    @Expose
    private Boolean success;
    @Expose
    @SerializedName("total_without_discount")
    private String totalWithoutDiscount;
    /**
     * This is an Integer count. The unit is not stated in the code.
     */
    @Expose
    @SerializedName("trial_period")
    private Integer trialPeriod;
    /**
     * The trial price is an Integer, unlike the Float and string amounts elsewhere in this class.
     */
    @Expose
    @SerializedName("trial_period_price")
    private Integer trialPeriodPrice;
    @Expose
    private Float year;
    /**
     * Read from "year_without_discount" and paired with year, so the two can be compared directly.
     */
    @Expose
    @SerializedName("year_without_discount")
    private Float yearWithoutDiscount;

    @Override
    public String getDiscount() {
        return discount;
    }

    @Override
    public String getFinalPrice() {
        return finalPrice;
    }

    @Override
    public Float getMonth() {
        return month;
    }

    @Override
    public String getPromotionAditionalInfo() {
        return promotionAditionalInfo;
    }

    @Override
    public Boolean getSuccess() {
        return success;
    }

    @Override
    public String getTotalWithoutDiscount() {
        return totalWithoutDiscount;
    }

    @Override
    public Integer getTrialPeriod() {
        return trialPeriod;
    }

    @Override
    public Integer getTrialPeriodPrice() {
        return trialPeriodPrice;
    }

    @Override
    public Float getYear() {
        return year;
    }

    @Override
    public Float getYearWithoutDiscount() {
        return yearWithoutDiscount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setFinalPrice(String finalPrice) {
        this.finalPrice = finalPrice;
    }

    public void setMonth(Float month) {
        this.month = month;
    }

    public void setPromotionAditionalInfo(String promotionAditionalInfo) {
        this.promotionAditionalInfo = promotionAditionalInfo;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public void setTotalWithoutDiscount(String totalWithoutDiscount) {
        this.totalWithoutDiscount = totalWithoutDiscount;
    }

    public void setTrialPeriod(Integer trialPeriod) {
        this.trialPeriod = trialPeriod;
    }

    public void setTrialPeriodPrice(Integer trialPeriodPrice) {
        this.trialPeriodPrice = trialPeriodPrice;
    }

    public void setYear(Float year) {
        this.year = year;
    }

    public void setYearWithoutDiscount(Float yearWithoutDiscount) {
        this.yearWithoutDiscount = yearWithoutDiscount;
    }

}
