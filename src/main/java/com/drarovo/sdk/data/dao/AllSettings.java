/*
 * Groups settings data: links to a Settings and a CompanySettings record by database id, user
 * access rules, two lists of form fields, action permissions, storage, submenu entity names and a
 * user. The link setters keep each foreign key and its resolved key in step with the linked
 * object's dbId. The reset methods drop cached lists by setting them to null. Plain setters store
 * list references as given, without copying them.
 */
package com.drarovo.sdk.data.dao;

import com.drarovo.sdk.data.dto.Storage;
import com.drarovo.sdk.data.gson.GsonActionPermissions;
import com.drarovo.sdk.data.interfaces.IAllSettings;

import java.util.ArrayList;
import java.util.List;

public class AllSettings implements IAllSettings {

    private Long dbId;
    /**
     * Foreign key to the Settings record; setSettings overwrites it with the linked object's dbId.
     */
    private Long settingsId;
    private Long companySettingsId;
    private CompanySettings companySettings;

    /**
     * Mirrors companySettingsId after setCompanySettings; only toString reads it.
     */
    private Long companySettingsResolvedKey;

    private Settings settings;

    private Long settingsResolvedKey;
    private List<UserAccessRule> userAccessRuleList;

    /**
     * Kept separate from depreciationFormFieldList even though both hold the same element type;
     * each list has its own setter and getter.
     */
    private List<DepreciationFormField> appreciationFormFields;

    private List<DepreciationFormField> depreciationFormFieldList;
    private GsonActionPermissions actionPermissions;
    /** Custom properties*/
    private Storage storage;
    private ArrayList<String> submenuEntities;
    private User user;


    public AllSettings() {
    }
    public AllSettings(Long dbId) {
        this.dbId = dbId;
    }
    public AllSettings(Long dbId, Long settingsId, Long companySettingsId) {
        this.dbId = dbId;
        this.settingsId = settingsId;
        this.companySettingsId = companySettingsId;
    }

    public Long getDbId() {
        return dbId;
    }

    public void setDbId(Long pk) {
        this.dbId = pk;
    }

    public Long getSettingsId() {
        return settingsId;
    }

    public void setSettingsId(Long fkSettings) {
        this.settingsId = fkSettings;
    }

    public Long getCompanySettingsId() {
        return companySettingsId;
    }

    public void setCompanySettingsId(Long fkCompanySettings) {
        this.companySettingsId = fkCompanySettings;
    }

    /**
     * Synchronized so the object, its id and the resolved key change together; a CompanySettings
     * with dbId 7 sets both companySettingsId and the resolved key to 7, and null clears both.
     */
    public synchronized void setCompanySettings(CompanySettings companySettings) {
        this.companySettings = companySettings;
        Long companySettingsKey =
            companySettings == null ? null : companySettings.getDbId();
        this.companySettingsId = companySettingsKey;
        companySettingsResolvedKey = companySettingsKey;
    }

    /**
     * Same pattern as setCompanySettings: settingsId and settingsResolvedKey both take the new
     * object's dbId, or null when settings is null.
     */
    public synchronized void setSettings(Settings settings) {
        this.settings = settings;
        Long settingsKey = settings == null ? null : settings.getDbId();
        this.settingsId = settingsKey;
        settingsResolvedKey = settingsKey;
    }


    public List<UserAccessRule> getUserAccessRuleList() {
        return userAccessRuleList;
    }

    /**
     * Replaces the list reference as given; resetUserAccessRuleList sets it back to null.
     */
    public void settUserAccessRuleList(List<UserAccessRule> userAccessRuleList) {
        this.userAccessRuleList = userAccessRuleList;
    }

    /** Clears the user access rules. */
    public synchronized void resetUserAccessRuleList() {
        userAccessRuleList = null;
    }

    /**
     * Covers the ids, the two linked records and the access rules; form fields, permissions,
     * storage, submenu entries and the user are left out.
     */
    @Override
    public String toString() {
        return "AllSettings{"
                + "dbId="
                + dbId
                + ", settingsId="
                + settingsId
                + ", companySettingsId="
                + companySettingsId
                + ", settings="
                + settings
                + ", settings__resolvedKey="
                + settingsResolvedKey
                + ", companySettings="
                + companySettings
                + ", companySettings__resolvedKey="
                + companySettingsResolvedKey
                + ", userAccessRuleList="
                + userAccessRuleList
                + '}';
    }

    @Override
    public CompanySettings getCompanySettings() {
        return companySettings;
    }

    @Override
    public Settings getSettings() {
        return settings;
    }

    /**
     * Returns the same list as getDepreciationFormFieldList, which is filled by
     * setCustomDepreciationFormFieldList.
     */
    public List<DepreciationFormField> getDepreciationFormFields() {
        return depreciationFormFieldList;
    }

    public void setAppreciationFormFields(List<DepreciationFormField> appreciationFormFields) {
        this.appreciationFormFields = appreciationFormFields;
    }

    public List<DepreciationFormField> getAppreciationFormFields() {
        return appreciationFormFields;
    }

    public void setCustomDepreciationFormFieldList(List<DepreciationFormField> depreciationFormFields) {
        this.depreciationFormFieldList = depreciationFormFields;
    }

    public List<DepreciationFormField> getDepreciationFormFieldList() {
        return this.depreciationFormFieldList;
    }

    /** Clears the depreciation form fields. */
    public synchronized void resetDepreciationFormFieldList() {
        depreciationFormFieldList = null;
    }

    public void setSubmenuEntities(ArrayList<String> submenuEntities){
        this.submenuEntities = submenuEntities;
    }

    public ArrayList<String> getSubmenuEntities(){
        return submenuEntities;
    }
    public void setStorage(Storage storage){
        this.storage = storage;
    }

    public Storage getStorage(){
        return this.storage;
    }

    public void setUser(User cUser) {
        this.user = cUser;
    }

    public User getUser() {
        return user;

    }

    public void setActionPermissions(GsonActionPermissions actionPermissions) {

        this.actionPermissions = actionPermissions;
    }

    public GsonActionPermissions getActionPermissions() {
        return actionPermissions;
    }
}
