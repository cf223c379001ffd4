/*
 * Holds one entry of an object's audit history: the audit's name, the user, the scanned code, a
 * position and a date, all as text, plus the entry's AuditEntryFields. It has no Gson annotations
 * and is filled either through the seven-argument constructor or through the setters.
 */
package com.drarovo.sdk.data.dto;

import java.io.Serializable;

/**
 * @exclude
 */

 @SuppressWarnings ("unused")
public class EntityObjectAuditHistory implements Serializable {

    private String           auditName;
    private String           userName;
    private String           scannedCode;
    // Coordinates are kept as strings, so no parsing or range check happens here; callers that
    // need numbers must convert them.
    private String           longitude;
    private String           latitude;
    private String           date;
    private AuditEntryFields fields;

    // Leaves all fields null for later setter calls.
    public EntityObjectAuditHistory () {
    }

    public String getAuditName () {
        return auditName;
    }

    public String getDate () {
        return date;
    }

    public AuditEntryFields getFields () {
        return fields;
    }

    public String getLatitude () {
        return latitude;
    }

    public String getLongitude () {
        return longitude;
    }

    public String getScannedCode () {
        return scannedCode;
    }

    public String getUserName () {
        return userName;
    }

    public void setAuditName (final String auditName) {
        this.auditName = auditName;
    }

    public void setDate (final String date) {
        this.date = date;
    }

    public void setFields (final AuditEntryFields fields) {
        this.fields = fields;
    }

    public void setLatitude (final String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude (final String longitude) {
        this.longitude = longitude;
    }

    public void setScannedCode (final String scannedCode) {
        this.scannedCode = scannedCode;
    }

    public void setUserName (final String userName) {
        this.userName = userName;
    }

    // The order puts longitude before latitude, and swapping the two arguments compiles silently
    // because both are strings.
    public EntityObjectAuditHistory (final String auditName, final String userName, final String scannedCode, final String longitude, final String latitude, final String date, final AuditEntryFields fields) {
        this.auditName = auditName;
        this.userName = userName;
        this.scannedCode = scannedCode;
        this.longitude = longitude;
        this.latitude = latitude;
        this.date = date;
        this.fields = fields;

    }
}
