/*
 * Extends NewAuditEntry with display, primary and secondary field values and their keys, a status,
 * an audit entry id and an entity id, each mapped to a snake_case JSON key by Gson. Instances come
 * from JSON, from one of three constructors, or from makeACopy, which the AuditExpandDetailObjects
 * copy relies on for its deep copy. getDisplayName picks the label to show, falling back from
 * displayField to primaryField. The overridden accessors read and write the inherited fields
 * directly.
 */
package com.drarovo.sdk.data.dto;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class AuditExpandDetailObject extends NewAuditEntry {

    @SerializedName("display_field_key")
    private String displayFieldKey;

    @SerializedName("primary_field")
    private String primaryField;

    @SerializedName("display_field")
    private String displayField;

    @SerializedName("status")
    private String status;

    public String getDisplayFieldKey() {
        return displayFieldKey;
    }

    public void setDisplayFieldKey(String displayFieldKey) {
        this.displayFieldKey = displayFieldKey;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDisplayField() {
        return displayField;
    }

    public void setDisplayField(String displayField) {
        this.displayField = displayField;
    }


    public String getPrimaryField() {
        return primaryField;
    }

    public void setPrimaryField(String primaryField) {
        this.primaryField = primaryField;
    }

    @SerializedName("primary_field_key")
    private String primaryFieldKey;

    @SerializedName("secondary_field")
    private String secondaryField;

    @SerializedName("secondary_field_key")
    private String secondaryFieldKey;

    /**
     * Distinct from the inherited id and auditId; outside JSON and its setter, only the
     * thirteen-value constructor and makeACopy set it.
     */
    @SerializedName("audit_entry_id")
    private String auditEntryId;

    /**
     * Besides JSON, filled from the entry's audit_entity_id by the NewAuditEntry constructor and
     * carried over by makeACopy.
     */
    @SerializedName("entity_id")
    private String entityId;

    public String getPrimaryFieldKey() {
        return primaryFieldKey;
    }

    public void setPrimaryFieldKey(String primaryFieldKey) {
        this.primaryFieldKey = primaryFieldKey;
    }

    public String getSecondaryField() {
        return secondaryField;
    }

    public void setSecondaryField(String secondaryField) {
        this.secondaryField = secondaryField;
    }

    public String getSecondaryFieldKey() {
        return secondaryFieldKey;
    }

    public void setSecondaryFieldKey(String secondaryFieldKey) {
        this.secondaryFieldKey = secondaryFieldKey;
    }

    public String getAuditEntryId() {
        return auditEntryId;
    }

    public void setAuditEntryId(String auditEntryId) {
        this.auditEntryId = auditEntryId;
    }

    /**
     * These overrides read and write the inherited fields directly rather than calling the
     * superclass methods.
     */
    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }


    @Override
    public String getLatitude() {
        return latitude;
    }

    @Override
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    @Override
    public String getLongitude() {
        return longitude;
    }

    @Override
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    @Override
    public Boolean getEntityExists() {
        return entityExists;
    }

    @Override
    public void setEntityExists(Boolean entityExists) {
        this.entityExists = entityExists;
    }

    @Override
    public Boolean getNewItem() {
        return newItem;
    }

    @Override
    public void setNewItem(Boolean newItem) {
        this.newItem = newItem;
    }

    /**
     * Sets only id and displayField, so getDisplayName returns displayField unless it is null or
     * empty, in which case it returns null because primaryField is unset.
     */
    public AuditExpandDetailObject(String id, String displayField) {
        this.id = id;
        this.displayField = displayField;
    }

    public AuditExpandDetailObject() {

    }

    /**
     * Copies twelve inherited fields from newAuditEntry, which must be non-null, and also stores
     * its audit_entity_id as entityId. The other fields declared in this class, including
     * auditEntryId and displayField, stay null, so getDisplayName returns null until displayField
     * or primaryField is set.
     */
    public AuditExpandDetailObject(NewAuditEntry newAuditEntry) {
        this.id = newAuditEntry.id;
        this.auditId = newAuditEntry.auditId;
        this.scannedCode = newAuditEntry.scannedCode;
        this.objectId = newAuditEntry.objectId;
        this.latitude = newAuditEntry.latitude;
        this.longitude = newAuditEntry.longitude;
        this.userId = newAuditEntry.userId;
        this.gpsMessage = newAuditEntry.gpsMessage;
        this.comment = newAuditEntry.comment;
        this.entityExists = newAuditEntry.entityExists;
        this.newItem = newAuditEntry.newItem;
        this.audit_entity_id = newAuditEntry.audit_entity_id;
        this.entityId = newAuditEntry.audit_entity_id;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a null or "" displayField returns
     * primaryField, which may itself be null; for example displayField "" with primaryField "Pump
     * 4" gives "Pump 4", while displayField "Pump" gives "Pump".
     */
    public String getDisplayName() {
        if (TextUtils.isEmpty(displayField))
            return primaryField;
        else
            return displayField;
    }

    /**
     * The thirteen listed values go through the constructor. entityId and the inherited auditId,
     * scannedCode, objectId, userId, gpsMessage, comment and audit_entity_id are not passed, so
     * they are set on the copy afterwards.
     */
    public AuditExpandDetailObject makeACopy() {
        // All thirteen arguments are String or Boolean, both immutable, so passing them by
        // reference leaves the copy independent for these values.
        AuditExpandDetailObject copy = new AuditExpandDetailObject(
                this.id,
                this.displayField,
                this.displayFieldKey,
                this.primaryField,
                this.primaryFieldKey,
                this.secondaryField,
                this.secondaryFieldKey,
                this.status,
                this.auditEntryId,
                this.latitude,
                this.longitude,
                this.entityExists,
                this.newItem

        );
        copy.entityId = this.entityId;
        copy.auditId = this.auditId;
        copy.scannedCode = this.scannedCode;
        copy.objectId = this.objectId;
        copy.userId = this.userId;
        copy.gpsMessage = this.gpsMessage;
        copy.comment = this.comment;
        copy.audit_entity_id = this.audit_entity_id;
        return copy;
    }


    /**
     * Assigns each argument one to one with no checks or trimming, so null or empty values are
     * stored as given.
     */
    public AuditExpandDetailObject(
            String id,
            String displayField,
            String displayFieldKey,
            String primaryField,
            String primaryFieldKey,
            String secondaryField,
            String secondaryFieldKey,
            String status,
            String auditEntryId,
            String latitude,
            String longitude,
            Boolean entityExists,
            Boolean newItem
    ) {
        this.id = id;
        this.displayField = displayField;
        this.displayFieldKey = displayFieldKey;
        this.primaryField = primaryField;
        this.primaryFieldKey = primaryFieldKey;
        this.secondaryField = secondaryField;
        this.secondaryFieldKey = secondaryFieldKey;
        this.status = status;
        this.auditEntryId = auditEntryId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.entityExists = entityExists;
        this.newItem = newItem;
    }


}
