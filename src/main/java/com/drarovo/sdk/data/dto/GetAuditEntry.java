/*
 * Maps one audit entry as Gson reads it. It holds ids for the user, the entry, the audit, the
 * object and the audit entity, along with the scanned code and time, a manual-status flag and a
 * comment. It also carries position data with a GPS message, flags for new item, existing entity
 * and scanned, version ids, and two GsonAuditEntryStringFields groups. Every field except
 * auditEntryId carries @Expose, so a Gson built to exclude unexposed fields handles all of them
 * but that one. Most fields are protected so that subclasses can read them directly, while the
 * rest are private and go through accessors.
 */
package com.drarovo.sdk.data.dto;

import com.drarovo.sdk.data.gson.GsonAuditEntryStringFields;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * @exclude
 */

 @SuppressWarnings ("unused")
public class GetAuditEntry implements Serializable {

    // Uses the value= form of @SerializedName, which behaves the same as the plain form used
    // below.
    @SerializedName (value = "user_id")
    @Expose
    protected String userId;

    @Expose
    @SerializedName ("id")
    protected String id;

    // Lacks @Expose, so under an exposed-only Gson it is neither parsed nor written and keeps
    // whatever setAuditEntryId set.
    @SerializedName ("audit_entry_id")
    private String auditEntryId;

    @Expose
    @SerializedName ("audit_id")
    protected String auditId;

    @Expose
    @SerializedName ("scanned_code")
    protected String scannedCode;


    // A primitive, so an absent key leaves it false, unlike the Boolean flags below, which stay
    // null.
    @Expose
    @SerializedName ("manual_status")
    protected boolean manualStatus;

    @Expose
    @SerializedName ("comment")
    protected String comment;

    // Position values stay strings as sent; nothing here parses or range-checks them.
    @Expose
    @SerializedName ("latitude")
    protected String latitude;

    @Expose
    @SerializedName ("longitude")
    protected String longitude;

    @Expose
    @SerializedName ("gps_message")
    protected String gpsMessage;

    @Expose
    @SerializedName ("new_item")
    protected Boolean newItem;

    @Expose
    @SerializedName ("entity_exists")
    protected Boolean entityExists;

    @Expose
    @SerializedName ("object_id")
    protected String objectId;

    // The field keeps the snake_case JSON name, and its accessors follow it as getAudit_entity_id
    // and setAudit_entity_id.
    @Expose
    @SerializedName ("audit_entity_id")
    protected String audit_entity_id;

    // Shares its type with fields below but is read from the separate key
    // "automatically_updated_fields".
    @Expose
    @SerializedName ("automatically_updated_fields")
    private GsonAuditEntryStringFields automaticUpdatedFields;

    // Held as a single string, so any list structure inside it is left to callers.
    @Expose
    @SerializedName ("object_version_ids")
    private String objectVersionIds;

    @Expose
    @SerializedName ("scanned_at")
    private String scannedAt;

    @Expose
    @SerializedName ("scanned")
    private Boolean  scanned;

    // Has no @SerializedName, so under Gson's default naming it maps to the JSON key "fields".
    @Expose
    private GsonAuditEntryStringFields fields;

    public String getUserId () {
        return userId;
    }

    public String getId () {
        return id;
    }

    public String getAuditEntryId () {
        return auditEntryId;
    }

    public String getAuditId () {
        return auditId;
    }

    public String getAudit_entity_id () {
        return audit_entity_id;
    }

    public GsonAuditEntryStringFields getAutomaticUpdatedFields () {
        return automaticUpdatedFields;
    }

    public String getComment () {
        return comment;
    }

    public Boolean getEntityExists () {
        return entityExists;
    }

    public GsonAuditEntryStringFields getFields () {
        return fields;
    }

    public String getGpsMessage () {
        return gpsMessage;
    }

    public String getLatitude () {
        return latitude;
    }

    public String getLongitude () {
        return longitude;
    }

    public Boolean getNewItem () {
        return newItem;
    }

    public String getObjectId () {
        return objectId;
    }

    public String getObjectVersionIds () {
        return objectVersionIds;
    }

    public Boolean getScanned () {
        return scanned;
    }

    public String getScannedAt () {
        return scannedAt;
    }

    public String getScannedCode () {
        return scannedCode;
    }

    // Uses the is prefix because the field is a primitive boolean, while the Boolean flags use
    // get.
    public boolean isManualStatus () {
        return manualStatus;
    }

    public void setAuditEntryId (final String auditEntryId) {
        this.auditEntryId = auditEntryId;
    }

    public void setAuditId (final String auditId) {
        this.auditId = auditId;
    }

    public void setAudit_entity_id (final String audit_entity_id) {
        this.audit_entity_id = audit_entity_id;
    }

    public void setAutomaticUpdatedFields (final GsonAuditEntryStringFields automaticUpdatedFields) {
        this.automaticUpdatedFields = automaticUpdatedFields;
    }

    public void setComment (final String comment) {
        this.comment = comment;
    }

    public void setEntityExists (final Boolean entityExists) {
        this.entityExists = entityExists;
    }

    public void setFields (final GsonAuditEntryStringFields fields) {
        this.fields = fields;
    }

    public void setGpsMessage (final String gpsMessage) {
        this.gpsMessage = gpsMessage;
    }

    public void setId (final String id) {
        this.id = id;
    }

    public void setLatitude (final String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude (final String longitude) {
        this.longitude = longitude;
    }

    public void setManualStatus (final boolean manualStatus) {
        this.manualStatus = manualStatus;
    }

    public void setNewItem (final Boolean newItem) {
        this.newItem = newItem;
    }

    public void setObjectId (final String objectId) {
        this.objectId = objectId;
    }

    public void setObjectVersionIds (final String objectVersionIds) {
        this.objectVersionIds = objectVersionIds;
    }

    public void setScanned (final Boolean scanned) {
        this.scanned = scanned;
    }

    public void setScannedAt (final String scannedAt) {
        this.scannedAt = scannedAt;
    }

    public void setScannedCode (final String scannedCode) {
        this.scannedCode = scannedCode;
    }

    public void setUserId (final String userId) {
        this.userId = userId;
    }
}
