/*
 * Data holder for one scan recorded during an audit: scanned code, object id, location strings,
 * zip, user, scan time, GPS message and extra audit fields. The extra fields live as a JSON string
 * in auditFields. getFields and setFields convert between that string and AuditEntryFields through
 * JsonUtil, while getAuditFields and setAuditFields handle the raw text. not_audited_objects is
 * primitive and is not set by any constructor.
 */
package com.drarovo.sdk.data.dao;

import com.drarovo.sdk.data.dto.AuditEntryFields;
import com.drarovo.sdk.data.interfaces.IAuditEntry;
import com.drarovo.sdk.webservice.json.JsonUtil;

public class AuditEntry implements IAuditEntry {

    private Long dbId;

    private String id;

    private String auditId;

    private String scannedCode;

    private String objectId;

    /**
     * Latitude and longitude are kept as strings, and nothing here parses or checks them as
     * numbers.
     */
    private String latitude;

    private String longitude;

    private String zip;

    /**
     * Holds object version ids as one string; this class does not split it.
     */
    private String objectVersionIds;

    private Integer userId;

    private String gpsMessage;

    /**
     * Held as a string, unlike Audit's endDate, which is a Date, so any date handling is up to the
     * caller.
     */
    private String scannedAt;

    /**
     * Serialized JSON for AuditEntryFields; getFields parses it and setFields replaces it.
     */
    private String auditFields;

    /**
     * Primitive int, so it defaults to 0; the thirteen-argument constructor does not touch it.
     */
    private int not_audited_objects;

    @Override
    public String getAuditFields() {
        return auditFields;
    }

    @Override
    public String getAuditId() {
        return auditId;
    }

    public Long getDbId() {
        return this.dbId;
    }

    /**
     * Parses auditFields on every call and caches nothing. Changes made to the returned object are
     * kept only if it is passed back to setFields.
     */
    public AuditEntryFields getFields() {
        return JsonUtil.fromJson(getAuditFields(), AuditEntryFields.class);
    }

    @Override
    public String getGpsMessage() {
        return gpsMessage;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getLatitude() {
        return latitude;
    }

    @Override
    public String getLongitude() {
        return longitude;
    }

    public int getNot_audited_objects() {
        return not_audited_objects;
    }

    @Override
    public String getObjectId() {
        return objectId;
    }

    @Override
    public String getObjectVersionIds() {
        return objectVersionIds;
    }

    @Override
    public String getScannedAt() {
        return scannedAt;
    }

    @Override
    public String getScannedCode() {
        return scannedCode;
    }

    @Override
    public Integer getUserId() {
        return userId;
    }

    @Override
    public String getZip() {
        return zip;
    }

    public void setAuditFields(String auditFields) {
        this.auditFields = auditFields;
    }

    public void setAuditId(String auditId) {
        this.auditId = auditId;
    }

    public void setDbId(Long dbId) {
        this.dbId = dbId;
    }

    /**
     * Serializes fields to JSON and overwrites auditFields through setAuditFields, discarding the
     * previous string.
     */
    public void setFields(AuditEntryFields fields) {
        setAuditFields(JsonUtil.objectToJson(fields, AuditEntryFields.class));
    }

    public void setGpsMessage(String gpsMessage) {
        this.gpsMessage = gpsMessage;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setNot_audited_objects(int not_audited_objects) {
        this.not_audited_objects = not_audited_objects;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setObjectVersionIds(String objectVersionIds) {
        this.objectVersionIds = objectVersionIds;
    }

    public void setScannedAt(String scannedAt) {
        this.scannedAt = scannedAt;
    }

    public void setScannedCode(String scannedCode) {
        this.scannedCode = scannedCode;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    @Override
    public String toString() {
        // Prints auditFields as raw JSON text, not as a parsed object.
        return "AuditEntry{" +
                "dbId=" + dbId +
                ", id='" + id + '\'' +
                ", auditId='" + auditId + '\'' +
                ", scannedCode='" + scannedCode + '\'' +
                ", objectId='" + objectId + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", zip='" + zip + '\'' +
                ", objectVersionIds='" + objectVersionIds + '\'' +
                ", userId=" + userId +
                ", gpsMessage='" + gpsMessage + '\'' +
                ", scannedAt='" + scannedAt + '\'' +
                ", auditFields='" + auditFields + '\'' +
                ", not_audited_objects=" + not_audited_objects +
                '}';
    }

    public AuditEntry() {
    }

    public AuditEntry(Long dbId) {
        this.dbId = dbId;
    }

    /**
     * Sets every field except not_audited_objects, which stays 0.
     */
    public AuditEntry(Long dbId, String id, String auditId, String scannedCode, String objectId, String latitude, String longitude, String zip, String objectVersionIds, Integer userId, String gpsMessage, String scannedAt, String auditFields) {
        this.dbId = dbId;
        this.id = id;
        this.auditId = auditId;
        this.scannedCode = scannedCode;
        this.objectId = objectId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.zip = zip;
        this.objectVersionIds = objectVersionIds;
        this.userId = userId;
        this.gpsMessage = gpsMessage;
        this.scannedAt = scannedAt;
        this.auditFields = auditFields;
    }
}
