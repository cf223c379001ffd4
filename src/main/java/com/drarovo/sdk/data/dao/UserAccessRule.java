/*
 * Holds one access rule: an action, entity settings kept as a single string, GPS options, allowed
 * pages, archive, embed and history lists, attachment permissions and per-entity mobile
 * permissions. Values arrive through constructors or setters and are read through getters, with
 * one derived getter that parses the entity settings on each call. The custom fields and the
 * entity-object links can be dropped to null through synchronized reset methods and later set
 * again with their setters.
 */
package com.drarovo.sdk.data.dao;

import com.drarovo.sdk.data.gson.GsonAttachmentPermissions;
import com.drarovo.sdk.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserAccessRule {

    /**
     * Numeric key; only the first two constructors with arguments and setDbId set it.
     */
    private Long dbId;
    private String action;
    /**
     * Kept as one string; getEntitySettingsList parses it each time, so a new value takes effect
     * on the next call.
     */
    private String entitySettings;
    private String auditGpsRestriction;
    private Long allSettingsId;
    /**
     * Written by setCustomFields and cleared by resetFields; no method named setFields exists for
     * it.
     */
    private List<AccessObjectField> fields;

    private List<EntityObjectForEntity> entityObjectsForEntities;

    private Integer allowReplication;
    private String auditOption;
    private List<String> pages;
    private String gpsOption;
    private Boolean abilityToSeeCapturedGps;
    /**
     * Attachment permissions in map form, with a list of strings per key, set separately from
     * attachmentPermissionsData; neither setter updates the other.
     */
    private HashMap<String, ArrayList<String>> attachementPermissions;

    /**
     * Parsed form of attachment permissions, set only through setAttachmentPermissionsData.
     */
    private GsonAttachmentPermissions attachmentPermissionsData;
    private Boolean viewAssetCount;
    private List<String> archivedItems;
    private List<String> embeddedEntities;
    private List<String> canArchiveEntities;
    private List<String> auditHistory;
    private HashMap<String, String> mobileAccessEntitiesPermissions;
    private HashMap<String, Entity> entity_objects_for_entities;

    public UserAccessRule() {
    }

    public UserAccessRule(Long dbId) {
        this.dbId = dbId;
    }

    /**
     * Sets only the five listed values; every list, map and permission flag stays null.
     */
    public UserAccessRule(Long dbId, String action, String entitySettings, String auditGpsRestriction, Long allSettingsId) {
        this.dbId = dbId;
        this.action = action;
        this.entitySettings = entitySettings;
        this.auditGpsRestriction = auditGpsRestriction;
        this.allSettingsId = allSettingsId;
    }

    public Boolean getAbilityToSeeCapturedGps() {
        return this.abilityToSeeCapturedGps;
    }

    public String getAction() {
        return this.action;
    }

    public Long getAllSettingsId() {
        return this.allSettingsId;
    }

    /**
     * Boxed, so it may be null when never set; callers comparing it need a null check.
     */
    public Integer getAllowReplication() {
        return this.allowReplication;
    }

    public List<String> getArchivedItems() {
        return archivedItems;
    }

    /**
     * Returns the stored map itself, so changes by a caller alter this rule.
     */
    public HashMap<String, ArrayList<String>> getAttachementPermissions() {
        return this.attachementPermissions;
    }

    public GsonAttachmentPermissions getAttachmentPermissionsData() {
        return attachmentPermissionsData;
    }

    public String getAuditGpsRestriction() {
        return auditGpsRestriction;
    }

    public List<String> getAuditHistory() {
        return auditHistory;
    }

    public String getAuditOption() {
        return this.auditOption;
    }

    public List<String> getCanArchiveEntities() {
        return canArchiveEntities;
    }

    public Long getDbId() {
        return this.dbId;
    }

    public List<String> getEmbeddedEntities() {
        return embeddedEntities;
    }

    public List<EntityObjectForEntity> getEntityObjectsForEntities() {
        return entityObjectsForEntities;
    }

    public String getEntitySettings() {
        return this.entitySettings;
    }

    /**
     * Delegates to Utils.deserializeToList on every call with nothing cached, so repeated calls
     * parse the string again.
     */
    public List<String> getEntitySettingsList() {
        return Utils.deserializeToList(entitySettings);
    }

    public List<AccessObjectField> getFields() {
        return fields;
    }

    public String getGpsOption() {
        return this.gpsOption;
    }

    /**
     * Map from a key to a permission value, returned as stored; null until its setter runs.
     */
    public HashMap<String, String> getMobileAccessEntitiesPermissions() {
        return mobileAccessEntitiesPermissions;
    }

    public List<String> getPages() {
        return this.pages;
    }

    public Boolean getViewAssetCount() {
        return viewAssetCount;
    }

    /**
     * Locks on the instance while clearing, so getEntityObjectsForEntities returns null until the
     * setter runs again.
     */
    public synchronized void resetEntityObjectsForEntities() {
        entityObjectsForEntities = null;
    }

    /**
     * Same as resetEntityObjectsForEntities, for the custom fields; getFields returns null
     * afterwards.
     */
    public synchronized void resetFields() {
        fields = null;
    }

    public void setAbilityToSeeCapturedGps(Boolean abilityToSeeCapturedGps) {
        this.abilityToSeeCapturedGps = abilityToSeeCapturedGps;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAllSettingsId(Long allSettingsId) {
        this.allSettingsId = allSettingsId;
    }

    public void setAllowReplication(Integer allowReplication) {
        this.allowReplication = allowReplication;
    }

    public void setArchivedItems(List<String> archivedItems) {
        this.archivedItems = archivedItems;
    }

    public void setAttachementPermissions(HashMap<String, ArrayList<String>> attachementPermissions) {
        this.attachementPermissions = attachementPermissions;
    }

    public void setAttachmentPermissionsData(GsonAttachmentPermissions attachmentPermissionsData) {
        this.attachmentPermissionsData = attachmentPermissionsData;
    }

    public void setAuditGpsRestriction(String auditGpsRestriction) {
        this.auditGpsRestriction = auditGpsRestriction;
    }

    public void setAuditHistory(List<String> auditHistory) {
        this.auditHistory = auditHistory;
    }

    public void setAuditOption(String auditOption) {
        this.auditOption = auditOption;
    }

    public void setCanArchiveEntities(List<String> canArchiveEntities) {
        this.canArchiveEntities = canArchiveEntities;
    }

    /**
     * Stores the given list itself rather than a copy, so later changes to it by the caller show
     * up in getFields.
     */
    public void setCustomFields(List<AccessObjectField> fields) {
        this.fields = fields;
    }

    public void setDbId(Long dbId) {
        this.dbId = dbId;
    }

    public void setEmbeddedEntities(List<String> embeddedEntities) {
        this.embeddedEntities = embeddedEntities;
    }

    public void setEntityObjectsForEntities(List<EntityObjectForEntity> entityObjectsForEntities) {
        this.entityObjectsForEntities = entityObjectsForEntities;
    }

    public void setEntitySettings(String entitySettings) {
        this.entitySettings = entitySettings;
    }

    public void setGpsOption(String gpsOption) {
        this.gpsOption = gpsOption;
    }

    public void setMobileAccessEntitiesPermissions(HashMap<String, String> mobileAccessEntitiesPermissions) {
        this.mobileAccessEntitiesPermissions = mobileAccessEntitiesPermissions;
    }

    public void setPages(List<String> pages) {
        this.pages = pages;
    }

    public void setViewAssetCount(Boolean viewAssetCount) {
        this.viewAssetCount = viewAssetCount;
    }

    @Override
    public String toString() {
        // Prints the fields up to pages only; the GPS option, attachment permissions, archive,
        // embed and history lists and mobile permissions are left out.
        return "UserAccessRule{" +
                "dbId=" + dbId +
                ", action='" + action + '\'' +
                ", entitySettings='" + entitySettings + '\'' +
                ", auditGpsRestriction='" + auditGpsRestriction + '\'' +
                ", allSettingsId=" + allSettingsId +
                ", fields=" + fields +
                ", entityObjectsForEntities=" + entityObjectsForEntities +
                ", allowReplication=" + allowReplication +
                ", auditOption='" + auditOption + '\'' +
                ", pages=" + pages +
                '}';
    }
}
