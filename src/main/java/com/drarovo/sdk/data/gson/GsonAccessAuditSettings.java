/*
 * Gson-mapped audit settings made of three string options. The Java field allow binds to the JSON
 * key standard, gpsOption binds to gps_option, and custom uses its own name. @Expose keeps all
 * three when Gson is set to skip fields that are not exposed.
 */
package com.drarovo.sdk.data.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * AccessAuditSettings - settings for object.
 * Fields:
 *      1. allow --> String
 *      2. gps_option --> String
 *      3. custom --> String
 */

public class GsonAccessAuditSettings implements Serializable {

    /**
     * Renaming allow in Java does not change the JSON key, which stays standard.
     */
    @SerializedName("standard")
    @Expose
    private String allow;
    @Expose
    private String custom;
    @SerializedName("gps_option")
    @Expose
    private String gpsOption;

    public String getAllow() {
        return allow;
    }

    public String getCustom() {
        return custom;
    }

    public String getGpsOption() {
        return gpsOption;
    }

    public void setAllow(String allow) {
        this.allow = allow;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public void setGpsOption(String gpsOption) {
        this.gpsOption = gpsOption;
    }
}
