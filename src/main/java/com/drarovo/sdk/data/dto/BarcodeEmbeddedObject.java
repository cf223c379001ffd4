/*
 * Carries one object as listed under "objects" in BarcodeEntityObject, in the shape Gson maps from
 * JSON: timestamps as strings, state flags as booleans, GPS coordinates as a string array, display
 * names, a share link and a nested Entity reference with id and key. The class only stores values;
 * each getter and setter reads or writes its field with no conversion or checks. Every field
 * carries @Expose, so a Gson instance built to skip unexposed fields still reads and writes all of
 * them.
 */
package com.drarovo.sdk.data.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BarcodeEmbeddedObject implements Serializable {


    /**
     * Timestamps stay raw strings; any parsing into dates is left to callers.
     */
    @Expose
    @SerializedName("created_at")
    private String createdAt;
    /**
     * Primitive booleans default to false, so a key missing from the JSON reads as false rather
     * than as unknown.
     */
    @Expose
    @SerializedName("object_appreciation")
    private boolean objectAppreciation;
    @Expose
    @SerializedName("object_depreciation")
    private boolean objectDepreciation;
    @Expose
    @SerializedName("updated_at")
    private String updatedAt;
    @Expose
    @SerializedName("sync_updated_at")
    private String sync_updated_at;
    @Expose
    @SerializedName("is_archived")
    private boolean is_archived;
    /**
     * Null when the key is absent; the array's length and order are taken as sent.
     */
    @Expose
    @SerializedName("gps_coordinates")
    private String[] gps_coordinates;
    @Expose
    @SerializedName("share_url")
    private String shareUrl;
    @Expose
    @SerializedName("display_name")
    private String displayName;
    @Expose
    @SerializedName("has_audit_history")
    private boolean has_audit_history;
    @Expose
    @SerializedName("locked_details")
    private String locked_details;
    /**
     * Arrives as one string, not a list.
     */
    @Expose
    @SerializedName("object_version_ids")
    private String object_version_ids;
    /**
     * is_locked, is_editable and is_deletable are independent flags; nothing here ties one to
     * another, so for example setting is_locked leaves is_editable unchanged.
     */
    @Expose
    @SerializedName("is_locked")
    private boolean is_locked;
    @Expose
    @SerializedName("is_editable")
    private boolean is_editable;
    @Expose
    @SerializedName("is_deletable")
    private boolean is_deletable;
    @Expose
    @SerializedName("default_attachment")
    private String default_attachment;
    /**
     * Nested JSON object whose "id" and "key" fill the Entity type below.
     */
    @Expose
    @SerializedName("entity")
    private Entity entity;
    /**
     * The JSON key is used literally as the field name.
     */
    @Expose
    @SerializedName("field_199")
    private String field_199;
    /**
     * Mapped from "display_with_secondary"; kept alongside displayName rather than derived from
     * it.
     */
    @Expose
    @SerializedName("display_with_secondary")
    private String displayWithSecondaryName;
    /**
     * The JSON "id" lands here as objectId, not in a field named id.
     */
    @Expose
    @SerializedName("id")
    private String objectId;

    public boolean isHas_audit_history() {
        return has_audit_history;
    }

    public boolean isIs_archived() {
        return is_archived;
    }

    public boolean isObjectAppreciation() {
        return objectAppreciation;
    }

    public boolean isObjectDepreciation() {
        return objectDepreciation;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDefault_attachment() {
        return default_attachment;
    }

    /**
     * Returns the raw display_name value; unlike AuditExpandDetailObject.getDisplayName there is
     * no fallback to another field.
     */
    public String getDisplayName() {
        return displayName;
    }

    public String getDisplayWithSecondaryName() {
        return displayWithSecondaryName;
    }

    public Entity getEntity() {
        return entity;
    }

    public String getField_199() {
        return field_199;
    }

    /**
     * Returns the stored array itself, so writes to its elements change this object.
     */
    public String[] getGps_coordinates() {
        return gps_coordinates;
    }

    public String getLocked_details() {
        return locked_details;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getObject_version_ids() {
        return object_version_ids;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getSync_updated_at() {
        return sync_updated_at;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public boolean isIs_deletable() {
        return is_deletable;
    }

    public boolean isIs_editable() {
        return is_editable;
    }

    public boolean isIs_locked() {
        return is_locked;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDefault_attachment(String default_attachment) {
        this.default_attachment = default_attachment;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDisplayWithSecondaryName(String displayWithSecondaryName) {
        this.displayWithSecondaryName = displayWithSecondaryName;
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
    }

    public void setField_199(String field_199) {
        this.field_199 = field_199;
    }

    /**
     * Stores the given array reference without copying it.
     */
    public void setGps_coordinates(String[] gps_coordinates) {
        this.gps_coordinates = gps_coordinates;
    }

    public void setHas_audit_history(boolean has_audit_history) {
        this.has_audit_history = has_audit_history;
    }

    public void setIs_archived(boolean is_archived) {
        this.is_archived = is_archived;
    }

    public void setIs_deletable(boolean is_deletable) {
        this.is_deletable = is_deletable;
    }

    public void setIs_editable(boolean is_editable) {
        this.is_editable = is_editable;
    }

    public void setIs_locked(boolean is_locked) {
        this.is_locked = is_locked;
    }

    public void setLocked_details(String locked_details) {
        this.locked_details = locked_details;
    }

    public void setObjectAppreciation(boolean objectAppreciation) {
        this.objectAppreciation = objectAppreciation;
    }

    public void setObjectDepreciation(boolean objectDepreciation) {
        this.objectDepreciation = objectDepreciation;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setObject_version_ids(String object_version_ids) {
        this.object_version_ids = object_version_ids;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setSync_updated_at(String sync_updated_at) {
        this.sync_updated_at = sync_updated_at;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }


    /**
     * Implements Serializable because the outer class holds it in a non-transient field; a
     * non-null entity of a non-serializable type would make Java serialization of the outer object
     * throw NotSerializableException.
     */
    private static class Entity implements Serializable {

        @Expose
        @SerializedName("id")
        private String id;
        @Expose
        @SerializedName("key")
        private String key;

        /**
         * Plain accessors over the id and key read from the nested JSON object.
         */
        public String getId() {
            return id;
        }

        public String getKey() {
            return key;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setKey(String key) {
            this.key = key;
        }
    }
}
