/*
 * Maps one audit scan record between JSON and the IAuditEntry interface. Gson fills it through the
 * annotated fields, or populateFromAuditField copies it from an AuditEntry. The audit fields
 * payload sits inside a nested GsonAuditEntryStringFields holder, and getAuditFields reaches
 * through that holder.
 */
package com.drarovo.sdk.data.gson;

import com.drarovo.sdk.data.dao.AuditEntry;
import com.drarovo.sdk.data.interfaces.IAuditEntry;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GsonAuditEntry implements IAuditEntry {

    @Expose
    private int not_audited_objects;

    @Expose
    private String id;
    @Expose
    @SerializedName("audit_id")
    private String auditId;
    @Expose
    @SerializedName("scanned_code")
    private String scannedCode;
    @Expose
    @SerializedName("object_id")
    private String objectId;
    /**
     * Coordinates are kept as strings just as they arrive, and no numeric parsing happens here.
     */
    @Expose
    private String latitude;
    @Expose
    private String longitude;
    @Expose
    private String zip;
    @Expose
    @SerializedName("object_version_ids")
    private String objectVersionIds;
    /**
     * This is a boxed Integer, so a missing "user_id" key leaves it null. Unboxing it into an int
     * would then throw.
     */
    @Expose
    @SerializedName("user_id")
    private Integer userId;
    @Expose
    @SerializedName("gps_message")
    private String gpsMessage;
    /**
     * The scan time stays an unparsed string in whatever format the JSON carries.
     */
    @Expose
    @SerializedName("scanned_at")
    private String scannedAt;
    /**
     * The audit fields string is wrapped in an object under the "fields" key rather than held
     * directly.
     */
    @Expose
    private GsonAuditEntryStringFields fields;

    public int getNot_audited_objects() {
        return not_audited_objects;
    }

    public void setNot_audited_objects(int not_audited_objects) {
        this.not_audited_objects = not_audited_objects;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getAuditId() {
        return auditId;
    }

    public void setAuditId(String auditId) {
        this.auditId = auditId;
    }

    @Override
    public String getScannedCode() {
        return scannedCode;
    }

    public void setScannedCode(String scannedCode) {
        this.scannedCode = scannedCode;
    }

    @Override
    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    @Override
    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    @Override
    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    @Override
    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    @Override
    public String getObjectVersionIds() {
        return objectVersionIds;
    }

    public void setObjectVersionIds(String objectVersionIds) {
        this.objectVersionIds = objectVersionIds;
    }

    @Override
    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    @Override
    public String getGpsMessage() {
        return gpsMessage;
    }

    public void setGpsMessage(String gpsMessage) {
        this.gpsMessage = gpsMessage;
    }

    @Override
    public String getScannedAt() {
        return scannedAt;
    }

    public void setScannedAt(String scannedAt) {
        this.scannedAt = scannedAt;
    }

    /**
     * Reads the string out of the nested holder, so it throws NullPointerException if fields was
     * never set, whether by JSON, setFields or populateFromAuditField.
     */
    @Override
    public String getAuditFields() {
        return fields.fields;
    }

    public GsonAuditEntryStringFields getFields() {
        return fields;
    }

    /**
     * Copies every interface value from an AuditEntry into this object, but not
     * not_audited_objects, which keeps its current value. Any existing fields holder is replaced.
     */
    public void populateFromAuditField(AuditEntry auditEntry) {
        this.id = auditEntry.getId();
        this.auditId = auditEntry.getAuditId();
        this.scannedCode = auditEntry.getScannedCode();
        this.objectId = auditEntry.getObjectId();
        this.latitude = auditEntry.getLatitude();
        this.longitude = auditEntry.getLongitude();
        this.zip = auditEntry.getZip();
        this.objectVersionIds = auditEntry.getObjectVersionIds();
        this.userId = auditEntry.getUserId();
        this.gpsMessage = auditEntry.getGpsMessage();
        this.scannedAt = auditEntry.getScannedAt();
        // A fresh holder is built here, so a holder object shared with another entry is never
        // changed. It also makes the getAuditFields call safe after this method runs.
        this.fields = new GsonAuditEntryStringFields();
        this.fields.fields = auditEntry.getAuditFields();
    }

    public void setFields(GsonAuditEntryStringFields fields) {
        this.fields = fields;
    }

    @Override
    public String toString() {
        return "GsonAuditEntry{" +
                "not_audited_objects=" + not_audited_objects +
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
                ", fields=" + fields +
                '}';
    }
}
