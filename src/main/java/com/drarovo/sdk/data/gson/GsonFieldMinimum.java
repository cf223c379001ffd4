/*
 * Has the same eight JSON keys and the same pass-through accessors as the maximum bound, for the
 * minimum side of a selection limit. Gson fills the fields, and nothing here compares them with
 * the maximum.
 */
package com.drarovo.sdk.data.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GsonFieldMinimum implements Serializable {

    /**
     * A false flag cannot be told apart from a missing "date_now" key, because a primitive keeps
     * its default when Gson finds no value for it.
     */
    @Expose
    @SerializedName("date_now")
    private boolean dateNow;

    @Expose
    @SerializedName("days")
    private int days;

    @Expose
    @SerializedName("direction")
    private String direction;

    /**
     * Null when "field_key" is absent; it is only stored and is not checked against any known
     * field.
     */
    @Expose
    @SerializedName("field_key")
    private String fieldKey;

    @Expose
    @SerializedName("from_object")
    private boolean fromObject;

    @Expose
    @SerializedName("from_action")
    private boolean fromAction;

    /**
     * Counts arrive as JSON numbers; a fractional value such as 1.5 makes Gson fail when it reads
     * it into an int.
     */
    @Expose
    @SerializedName("months")
    private int months;

    @Expose
    @SerializedName("years")
    private int years;

    public int getDays() {
        return days;
    }

    public String getDirection() {
        return direction;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public int getMonths() {
        return months;
    }

    public int getYears() {
        return years;
    }

    public boolean isDateNow() {
        return dateNow;
    }

    public boolean isFromAction() {
        return fromAction;
    }

    public boolean isFromObject() {
        return fromObject;
    }

    public void setDateNow(boolean dateNow) {
        this.dateNow = dateNow;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public void setFromAction(boolean fromAction) {
        this.fromAction = fromAction;
    }

    public void setFromObject(boolean fromObject) {
        this.fromObject = fromObject;
    }

    public void setMonths(int months) {
        this.months = months;
    }

    public void setYears(int years) {
        this.years = years;
    }
}
