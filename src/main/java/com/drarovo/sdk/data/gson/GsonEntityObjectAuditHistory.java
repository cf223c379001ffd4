/*
 * Models one audit history entry as Gson reads it: who recorded it, the scanned code, the position
 * and date, the audit's name and its field values in AuditEntryFields. Every member is a plain
 * get/set pair with no conversion, and Serializable lets instances be passed or stored as Java
 * objects.
 */
package com.drarovo.sdk.data.gson;

import com.drarovo.sdk.data.dto.AuditEntryFields;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GsonEntityObjectAuditHistory implements Serializable{

    @SerializedName("user_name")
    @Expose
    private String userName;

    @SerializedName("scanned_code")
    @Expose
    private String scannedCode;

    /**
     * Longitude and latitude are kept as the strings received; no numeric parsing happens here, so
     * callers convert them.
     */
    @Expose
    private String longitude;

    @Expose
    private String latitude;

    /**
     * The date stays raw text; this class applies no format to it.
     */
    @Expose
    private String date;

    /**
     * With no SerializedName, the JSON key is the Java name fields.
     */
    @Expose
    private AuditEntryFields fields;

    @SerializedName("audit_name")
    @Expose
    private String auditName;

    public String getAuditName() {
        return auditName;
    }

    public void setAuditName(String auditName) {
        this.auditName = auditName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getScannedCode() {
        return scannedCode;
    }

    public void setScannedCode(String scannedCode) {
        this.scannedCode = scannedCode;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public AuditEntryFields getFields() {
        return fields;
    }

    public void setFields(AuditEntryFields fields) {
        this.fields = fields;
    }
}
