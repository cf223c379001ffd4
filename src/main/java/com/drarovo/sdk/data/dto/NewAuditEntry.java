/*
 * Holds one audit entry as a Gson-mapped bean. Each field carries @Expose, and @SerializedName
 * where the JSON key differs from the field name. Every getter and setter reads or writes its
 * field directly, with no checks or conversion. Nothing is derived or shared between fields, so
 * any mix of null values is accepted and passed through unchanged.
 */
package com.drarovo.sdk.data.dto;

import com.drarovo.sdk.data.gson.GsonAuditEntryStringFields;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Implements Serializable with no explicit serialVersionUID, so the JVM computes one from the
 * class shape. Adding, removing or retyping a member changes that value and breaks Java
 * deserialization of instances written before the change.
 */
public class NewAuditEntry implements Serializable
{
    @Expose @SerializedName("audit_id") protected String auditId;
    /**
     * The field keeps the JSON key's snake-case spelling, and so do its getter and setter;
     * renaming it means renaming getAudit_entity_id and setAudit_entity_id for every caller.
     */
    @Expose @SerializedName("audit_entity_id") protected String audit_entity_id;
    @Expose @SerializedName("automatically_updated_fields") private GsonAuditEntryStringFields automaticUpdatedFields;
    @Expose @SerializedName("comment") protected String comment;
    /**
     * The boxed Boolean fields (entityExists, newItem, scanned) stay null when their key is
     * missing from the JSON. Callers can tell absent from false, but must null-check before
     * unboxing to avoid a NullPointerException.
     */
    @Expose @SerializedName("entity_exists") protected Boolean entityExists;
    @Expose private GsonAuditEntryStringFields fields;
    @Expose @SerializedName("gps_message") protected String gpsMessage;
    @Expose @SerializedName("id") protected String id;
    /**
     * Coordinates are stored as strings exactly as received, with no parsing or range check here,
     * so callers that need numbers must parse them and handle malformed text themselves.
     */
    @Expose protected String latitude;
    @Expose protected String longitude;
    @Expose @SerializedName("new_item") protected Boolean newItem;
    @Expose @SerializedName("object_id") protected String objectId;
    @Expose @SerializedName("object_version_ids") private String objectVersionIds;
    @Expose @SerializedName("scanned") private Boolean scanned;
    @Expose @SerializedName("scanned_at") private String scannedAt;
    @Expose @SerializedName("scanned_code") protected String scannedCode;
    @Expose @SerializedName("user_id") protected String userId;
    /**
     * Unlike the boxed flags above, this is a primitive boolean: a missing key or a JSON null
     * leaves it false.
     */
    @Expose @SerializedName("manual_status") protected boolean manualStatus;

    public String getAuditId()
    {
        return auditId;
    }

    public String getAudit_entity_id()
    {
        return audit_entity_id;
    }

    public GsonAuditEntryStringFields getAutomaticUpdatedFields()
    {
        return automaticUpdatedFields;
    }

    public String getComment()
    {
        return comment;
    }

    public Boolean getEntityExists()
    {
        return entityExists;
    }

    public GsonAuditEntryStringFields getFields()
    {
        return fields;
    }

    public String getGpsMessage()
    {
        return gpsMessage;
    }

    public String getId()
    {
        return id;
    }

    public String getLatitude()
    {
        return latitude;
    }

    public String getLongitude()
    {
        return longitude;
    }

    public Boolean getNewItem()
    {
        return newItem;
    }

    public String getObjectId()
    {
        return objectId;
    }

    public String getObjectVersionIds()
    {
        return objectVersionIds;
    }

    public Boolean getScanned()
    {
        return scanned;
    }

    public String getScannedAt()
    {
        return scannedAt;
    }

    public String getScannedCode()
    {
        return scannedCode;
    }

    public String getUserId()
    {
        return userId;
    }

    /**
     * Uses the is- prefix because the field is a primitive boolean; the other flags use get- and
     * return Boolean, which may be null.
     */
    public boolean isManualStatus()
    {
        return manualStatus;
    }

    // setters

    public void setAuditId(String auditId)
    {
        this.auditId = auditId;
    }

    public void setAudit_entity_id(String audit_entity_id)
    {
        this.audit_entity_id = audit_entity_id;
    }

    public void setAutomaticUpdatedFields(GsonAuditEntryStringFields automaticUpdatedFields)
    {
        this.automaticUpdatedFields = automaticUpdatedFields;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public void setEntityExists(Boolean entityExists)
    {
        this.entityExists = entityExists;
    }

    public void setFields(GsonAuditEntryStringFields fields)
    {
        this.fields = fields;
    }

    public void setGpsMessage(String gpsMessage)
    {
        this.gpsMessage = gpsMessage;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setLatitude(String latitude)
    {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude)
    {
        this.longitude = longitude;
    }

    public void setManualStatus(boolean manualStatus)
    {
        this.manualStatus = manualStatus;
    }

    public void setNewItem(Boolean newItem)
    {
        this.newItem = newItem;
    }

    public void setObjectId(String objectId)
    {
        this.objectId = objectId;
    }

    public void setObjectVersionIds(String objectVersionIds)
    {
        this.objectVersionIds = objectVersionIds;
    }

    public void setScanned(Boolean scanned)
    {
        this.scanned = scanned;
    }

    public void setScannedAt(String scannedAt)
    {
        this.scannedAt = scannedAt;
    }

    public void setScannedCode(String scannedCode)
    {
        this.scannedCode = scannedCode;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

}
