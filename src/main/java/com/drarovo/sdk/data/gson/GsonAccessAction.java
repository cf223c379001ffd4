/*
 * Gathers the access rights a user has for one action as read from JSON: string lists of allowed
 * items, a field-rights map, attachment permissions and a string-to-string mobile access map. Only
 * entitySettings and entityObjectsForEntities start as empty lists, so they can be iterated when
 * the JSON leaves them out; every other member stays null in that case.
 */
package com.drarovo.sdk.data.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Supporting class required to cast the access rights of a action for the specific user.
 */
public class GsonAccessAction {

    /**
     * Maps each field key to a list of GsonAccessObject rights.
     */
    @Expose
    private GsonAccessFields fields;
    @Expose
    private List<String> pages;
    /**
     * The snake_case Java name matches the JSON key directly, so no SerializedName is needed.
     */
    @Expose
    private List<String> audit_history;

    @Expose
    @SerializedName("entity_settings")
    private List<String> entitySettings = new ArrayList<String>();

    /**
     * Starts empty; calling the setter with null replaces it.
     */
    @Expose
    @SerializedName("entity_objects_for_entities")
    private List<GsonAccessObject> entityObjectsForEntities = new ArrayList<GsonAccessObject>();

    /**
     * Read from the attachments key even though the Java name is attachmentsCan.
     */
    @Expose
    @SerializedName("attachments")
    private GsonAttachmentPermissions attachmentsCan;

    @Expose
    @SerializedName("archived_items")
    private List<String> archivedItems;

    /**
     * Declared as the concrete HashMap, so the setter accepts only a HashMap, not any Map.
     */
    @Expose
    @SerializedName("mobile_access")
    private HashMap<String, String> mobileAccessPermissions;

    @Expose
    @SerializedName("embedded_entities")
    private List<String> embeddedEntities;

    public List<String> getArchivedItems() {
        return archivedItems;
    }

    public GsonAttachmentPermissions getAttachmentsCan() {
        return attachmentsCan;
    }

    public List<String> getAudit_history() {
        return audit_history;
    }

    public List<String> getEmbeddedEntities() {
        return embeddedEntities;
    }

    public List<GsonAccessObject> getEntityObjectsForEntities() {
        return entityObjectsForEntities;
    }

    public List<String> getEntitySettings() {
        return entitySettings;
    }

    public GsonAccessFields getFields() {
        return fields;
    }

    public HashMap<String, String> getMobileAccessPermissions() {
        return mobileAccessPermissions;
    }

    public List<String> getPages() {
        return pages;
    }

    public void setArchivedItems(List<String> archivedItems) {
        this.archivedItems = archivedItems;
    }

    public void setAttachmentsCan(GsonAttachmentPermissions attachmentsCan) {
        this.attachmentsCan = attachmentsCan;
    }

    public void setAudit_history(List<String> audit_history) {
        this.audit_history = audit_history;
    }

    public void setEmbeddedEntities(List<String> embeddedEntities) {
        this.embeddedEntities = embeddedEntities;
    }

    public void setEntityObjectsForEntities(List<GsonAccessObject> entityObjectsForEntities) {
        this.entityObjectsForEntities = entityObjectsForEntities;
    }

    public void setEntitySettings(List<String> entitySettings) {
        this.entitySettings = entitySettings;
    }

    public void setFields(GsonAccessFields fields) {
        this.fields = fields;
    }

    public void setMobileAccessPermissions(HashMap<String, String> mobileAccessPermissions) {
        this.mobileAccessPermissions = mobileAccessPermissions;
    }

    public void setPages(List<String> pages) {
        this.pages = pages;
    }

    @Override
    public String toString() {
        // Covers only fields, pages, entityObjectsForEntities and entitySettings; audit history,
        // attachments, archived items, mobile access and embedded entities never appear in the
        // text.
        return "GsonAccessAction{" +
                "fields=" + fields +
                ", pages=" + pages +
                ", entityObjectsForEntities=" + entityObjectsForEntities +
                ", entitySettings=" + entitySettings +
                '}';
    }
}
