/*
 * Carries record counts and a usage percentage for one subscription storage item, each mapped from
 * a snake_case JSON key. The counts are boxed Integers, so a missing key leaves null rather than
 * zero, and the percentage stays a String as received.
 */
package com.drarovo.sdk.data.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Class representing storage item of subscription information.
 */
public class Storage implements Serializable {

    @Expose
    @SerializedName("max_records")
    private Integer maxRecords;

    @Expose
    @SerializedName("used_records")
    private Integer usedRecords;

    @Expose
    @SerializedName("used_records_percent")
    private String usedRecordsPercent;

    /**
     * Starts as an empty list, so it stays empty when the JSON omits the key; the setter can still
     * replace it, even with null.
     */
    @Expose
    @SerializedName("limit_notifications")
    private List<LimitNotification> limitNotifications = new ArrayList<LimitNotification>();

    public List<LimitNotification> getLimitNotifications() {
        return limitNotifications;
    }

    public Integer getMaxRecords() {
        return maxRecords;
    }

    public Integer getUsedRecords() {
        return usedRecords;
    }

    public String getUsedRecordsPercent() {
        return usedRecordsPercent;
    }

    public void setLimitNotifications(List<LimitNotification> limitNotifications) {
        this.limitNotifications = limitNotifications;
    }

    public void setMaxRecords(Integer maxRecords) {
        this.maxRecords = maxRecords;
    }

    public void setUsedRecords(Integer usedRecords) {
        this.usedRecords = usedRecords;
    }

    public void setUsedRecordsPercent(String usedRecordsPercent) {
        this.usedRecordsPercent = usedRecordsPercent;
    }
}
