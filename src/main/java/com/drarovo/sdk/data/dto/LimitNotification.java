/*
 * Holds a limit notice as Gson reads it: a do-not-show-again flag, a percent, and the limited
 * item's integer id and string type, under the keys "do_not_show_again", "percent", "limitable_id"
 * and "limitable_type".
 */
package com.drarovo.sdk.data.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * @exclude
 */

@SuppressWarnings ("unused")
public class LimitNotification implements Serializable {


    // The no-argument constructor leaves every field null.
    public LimitNotification () {
    }

    @Expose
    @SerializedName ("do_not_show_again")
    private Boolean               doNotShowAgain;

    // No @SerializedName, so the field name itself is the JSON key. Because it is boxed, a missing
    // value stays null rather than 0.
    @Expose
    private Integer               percent;

    @SerializedName ("limitable_id")
    @Expose
    private Integer               limitableId;


    @SerializedName ("limitable_type")
    @Expose
    private String limitableType;


    public Boolean getDoNotShowAgain () {
        return doNotShowAgain;
    }

    public Integer getLimitableId () {
        return limitableId;
    }

    public String getLimitableType () {
        return limitableType;
    }

    public Integer getPercent () {
        return percent;
    }

    public void setDoNotShowAgain (final Boolean doNotShowAgain) {
        this.doNotShowAgain = doNotShowAgain;
    }

    public void setLimitableId (final Integer limitableId) {
        this.limitableId = limitableId;
    }

    public void setLimitableType (final String limitableType) {
        this.limitableType = limitableType;
    }

    public void setPercent (final Integer percent) {
        this.percent = percent;
    }
}
