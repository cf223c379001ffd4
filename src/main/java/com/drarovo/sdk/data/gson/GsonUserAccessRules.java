/*
 * Holds a set of permission settings read from JSON: per-action entries for add, archive, delete,
 * edit and view, GPS and audit restrictions, attachment permissions, mobile access entries and a
 * few flags. Gson fills the private fields through their @SerializedName keys, and each field has
 * a plain getter and setter with no checks and no default other than null.
 */
package com.drarovo.sdk.data.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class GsonUserAccessRules {

    @SerializedName("ability_to_see_captured_gps")
    @Expose
    private Boolean abilityToSeeCapturedGps;
    @SerializedName("action_permissions")
    @Expose
    private GsonActionPermissions actionPermissions;
    /**
     * Numeric rather than Boolean, so whatever number the JSON sends is kept as is; null when
     * absent.
     */
    @SerializedName("allow_replication")
    @Expose
    private Integer allowReplication;
    /**
     * The key "alow_group_action_group_return" is what binds this field, so the Java name can
     * change freely but the key string must match the incoming JSON key exactly.
     */
    @SerializedName("alow_group_action_group_return")
    @Expose
    private Boolean allow_group_action_return;
    @Expose
    private GsonAttachmentPermission attachments;
    /**
     * The GPS restriction and audit option are kept as raw strings, with no parsing or validation
     * here.
     */
    @SerializedName("audit_gps_restriction")
    @Expose
    private String auditGpsRestriction;
    @SerializedName("audit_option")
    @Expose
    private String auditOption;
    @SerializedName("audit_settings")
    @Expose
    private GsonAccessAuditSettings auditSettings;
    /**
     * can_add, can_delete, can_edit and can_view all parse into GsonAccessAction; each is null
     * when its key is missing.
     */
    @SerializedName("can_add")
    @Expose
    private GsonAccessAction canAdd;
    /**
     * Uses its own type, GsonCanArchivePermission, unlike the other can_* entries, which share
     * GsonAccessAction.
     */
    @SerializedName("can_archive")
    @Expose
    private GsonCanArchivePermission canArchive;
    @SerializedName("can_delete")
    @Expose
    private GsonAccessAction canDelete;
    @SerializedName("can_edit")
    @Expose
    private GsonAccessAction canEdit;
    @SerializedName("can_view")
    @Expose
    private GsonAccessAction canView;
    /**
     * Starts null and stays null if the JSON has no mobile_access key; when the key is present,
     * Gson builds a HashMap of string keys to string values.
     */
    @SerializedName("mobile_access")
    @Expose
    private HashMap<String, String> mobileAccess = null;
    @SerializedName("view_total_assets_count")
    @Expose
    private Boolean viewTotalAssetsCount;

    public Boolean getAbilityToSeeCapturedGps() {
        return abilityToSeeCapturedGps;
    }

    public GsonActionPermissions getActionPermissions() {
        return actionPermissions;
    }

    public Integer getAllowReplication() {
        return allowReplication;
    }

    /**
     * Accessor names follow the field, not the JSON key.
     */
    public Boolean getAllow_group_action_return() {
        return allow_group_action_return;
    }

    public GsonAttachmentPermission getAttachments() {
        return attachments;
    }

    public String getAuditGpsRestriction() {
        return auditGpsRestriction;
    }

    public String getAuditOption() {
        return auditOption;
    }

    public GsonAccessAuditSettings getAuditSettings() {
        return auditSettings;
    }

    public GsonAccessAction getCanAdd() {
        return canAdd;
    }

    public GsonCanArchivePermission getCanArchive() {
        return canArchive;
    }

    public GsonAccessAction getCanDelete() {
        return canDelete;
    }

    public GsonAccessAction getCanEdit() {
        return canEdit;
    }

    public GsonAccessAction getCanView() {
        return canView;
    }

    /**
     * Returns the stored map itself, so callers must null-check it, and any change they make is
     * seen by this object.
     */
    public HashMap<String, String> getMobileAccess() {
        return mobileAccess;
    }

    public Boolean getViewTotalAssetsCount() {
        return viewTotalAssetsCount;
    }

    public void setAbilityToSeeCapturedGps(Boolean abilityToSeeCapturedGps) {
        this.abilityToSeeCapturedGps = abilityToSeeCapturedGps;
    }

    public void setActionPermissions(GsonActionPermissions actionPermissions) {
        this.actionPermissions = actionPermissions;
    }

    public void setAllowReplication(Integer allowReplication) {
        this.allowReplication = allowReplication;
    }

    public void setAllow_group_action_return(Boolean allow_group_action_return) {
        this.allow_group_action_return = allow_group_action_return;
    }

    public void setAttachments(GsonAttachmentPermission attachments) {
        this.attachments = attachments;
    }

    public void setAuditGpsRestriction(String auditGpsRestriction) {
        this.auditGpsRestriction = auditGpsRestriction;
    }

    public void setAuditOption(String auditOption) {
        this.auditOption = auditOption;
    }

    public void setAuditSettings(GsonAccessAuditSettings auditSettings) {
        this.auditSettings = auditSettings;
    }

    public void setCanAdd(GsonAccessAction canAdd) {
        this.canAdd = canAdd;
    }

    public void setCanArchive(GsonCanArchivePermission canArchive) {
        this.canArchive = canArchive;
    }

    public void setCanDelete(GsonAccessAction canDelete) {
        this.canDelete = canDelete;
    }

    public void setCanEdit(GsonAccessAction canEdit) {
        this.canEdit = canEdit;
    }

    public void setCanView(GsonAccessAction canView) {
        this.canView = canView;
    }

    public void setMobileAccess(HashMap<String, String> mobileAccess) {
        this.mobileAccess = mobileAccess;
    }

    public void setViewTotalAssetsCount(Boolean viewTotalAssetsCount) {
        this.viewTotalAssetsCount = viewTotalAssetsCount;
    }
}
