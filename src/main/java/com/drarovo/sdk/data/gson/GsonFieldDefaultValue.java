/*
 * Holds the settings of a field's default value as Gson reads them: day, month and year counts, a
 * direction string, a field key, and the flags dateNow, fromAction and fromObject. Each member is
 * a plain get/set pair, and the class computes no date itself.
 */
package com.drarovo.sdk.data.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GsonFieldDefaultValue implements Serializable{

    /**
     * Primitive int and boolean members mean an absent key reads as 0 or false, so absence cannot
     * be told apart from an explicit zero or false.
     */
    @SerializedName("days")
    @Expose
    private int days;

    /**
     * direction is kept as received; no allowed values are checked here.
     */
    @SerializedName("direction")
    @Expose
    private String direction;

    @SerializedName("from_action")
    @Expose
    private boolean fromAction;

    @SerializedName("from_object")
    @Expose
    private boolean fromObject;

    @SerializedName("date_now")
    @Expose
    private boolean dateNow;

    @SerializedName("field_key")
    @Expose
    private String fieldKey;

    @SerializedName("months")
    @Expose
    private int months;

    @SerializedName("years")
    @Expose
    private int years;


    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public boolean isDateNow() {
        return dateNow;
    }

    public void setDateNow(boolean dateNow) {
        this.dateNow = dateNow;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public int getMonths() {
        return months;
    }

    public void setMonths(int months) {
        this.months = months;
    }

    public int getYears() {
        return years;
    }

    public void setYears(int years) {
        this.years = years;
    }

    public boolean isFromAction() {
        return fromAction;
    }

    public void setFromAction(boolean fromAction) {
        this.fromAction = fromAction;
    }

    public boolean isFromObject() {
        return fromObject;
    }

    public void setFromObject(boolean fromObject) {
        this.fromObject = fromObject;
    }
}
