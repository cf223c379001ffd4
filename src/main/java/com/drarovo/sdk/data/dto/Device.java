/*
 * Maps a JSON object with the keys "device", "device_token" and "success" onto three fields. Each
 * is marked @Expose, so Gson handles them even when it is built to skip unannotated fields.
 */
package com.drarovo.sdk.data.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * @exclude
 */

 @SuppressWarnings ("unused")
public class Device implements Serializable {
    @Expose
    private String device;


    @Expose
    @SerializedName ("device_token")
    private String deviceToken;

    // Boolean rather than boolean, so a reply without "success" leaves it null instead of false.
    @Expose
    private Boolean success;

    public String getDevice () {
        return device;
    }

    public String getDeviceToken () {
        return deviceToken;
    }

    public Boolean getSuccess () {
        return success;
    }

    public void setDevice (final String device) {
        this.device = device;
    }

    public void setDeviceToken (final String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setSuccess (final Boolean success) {
        this.success = success;
    }

    @Override
    public String toString () {
        return "Device{" + "success=" + success + ", deviceToken='" + deviceToken + '\'' + ", device='" + device + '\'' + '}';
    }
}
