package com.drarovo.sdk.data.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Date part of a colour-coding rule: the offset in days from today that the rule compares with.
 */
public class DateValues implements Serializable {

    @SerializedName("days")
    @Expose
    private Integer days;

    public Integer getDays() {
        return days;
    }
}
