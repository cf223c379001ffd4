/*
 * Bundles one settings payload: company and general settings, submenu entries, stored records,
 * depreciation and appreciation form fields, user details and access rules, each bound to its own
 * JSON key. getActionsPermissions reaches through the access rules so callers need not null-check
 * them first. The other methods are plain accessors that return or replace stored references.
 */
package com.drarovo.sdk.data.gson;

import com.drarovo.sdk.data.dto.Storage;
import com.drarovo.sdk.data.interfaces.IAllSettings;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GsonAllSettings implements IAllSettings {

    @Expose
    @SerializedName("company_settings")
    private GsonCompanySettings companySettings;

    @Expose
    private GsonSettings settings;

    @Expose
    @SerializedName("submenu_entities")
    private ArrayList<String> submenuEntities;

    /**
     * Bound to the JSON key records, not storage, so renaming the field leaves the binding
     * unchanged but editing the annotation breaks it.
     */
    @Expose
    @SerializedName("records")
    private Storage storage;

    @Expose
    @SerializedName("depreciation_form_fields")
    private List<GsonDepreciationFormField> depreciationFormFields = new ArrayList<GsonDepreciationFormField>();

    /**
     * Reuses the GsonDepreciationFormField type. Like the depreciation list, it starts empty, so
     * an absent key yields an empty list rather than null.
     */
    @Expose
    @SerializedName("appreciation_form_fields")
    private List<GsonDepreciationFormField> appreciationFormFields = new ArrayList<GsonDepreciationFormField>();

    @Expose
    @SerializedName("user_details")
    private GsonUser userDetails;

    @Expose
    @SerializedName("user_access_rules")
    private GsonUserAccessRules userAccessRules;

    /**
     * Returns null when userAccessRules is null, for example when user_access_rules was absent,
     * instead of throwing NullPointerException.
     */
    public GsonActionPermissions getActionsPermissions() {
        if (userAccessRules != null) {
            return userAccessRules.getActionPermissions();
        }
        return null;
    }

    public List<GsonDepreciationFormField> getAppreciationFormFields() {
        return appreciationFormFields;
    }

    public List<GsonDepreciationFormField> getDepreciationFormFields() {
        return this.depreciationFormFields;
    }

    public Storage getStorage() {
        return storage;
    }

    public ArrayList<String> getSubmenuEntities() {
        return submenuEntities;
    }

    public GsonUserAccessRules getUserAccessRules() {
        return userAccessRules;
    }

    public GsonUser getUserDetails() {
        return userDetails;
    }

    public void setAppreciationFormFields(List<GsonDepreciationFormField> appreciationFormFields) {
        this.appreciationFormFields = appreciationFormFields;
    }

    public void setCompanySettings(final GsonCompanySettings companySettings) {
        this.companySettings = companySettings;
    }

    public void setDepreciationFormFields(final List<GsonDepreciationFormField> depreciationFormFields) {
        this.depreciationFormFields = depreciationFormFields;
    }

    public void setSettings(final GsonSettings settings) {
        this.settings = settings;
    }

    public void setStorage(Storage storage) {
        this.storage = storage;
    }

    public void setSubmenuEntities(ArrayList<String> submenuEntities) {
        this.submenuEntities = submenuEntities;
    }

    public void setUserAccessRules(GsonUserAccessRules userAccessRules) {
        this.userAccessRules = userAccessRules;
    }

    public void setUserDetails(GsonUser userDetails) {
        this.userDetails = userDetails;
    }

    /**
     * Prints only settings, companySettings, depreciationFormFields and userAccessRules; the other
     * fields do not appear in the output.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("GsonAllSettings{");
        sb.append("settings=").append(settings);
        sb.append(", companySettings=").append(companySettings);
        sb.append(", depreciationFormFields=").append(depreciationFormFields);
        sb.append(", userAccessRules=").append(userAccessRules);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public GsonCompanySettings getCompanySettings() {
        return companySettings;
    }

    @Override
    public GsonSettings getSettings() {
        return settings;
    }
}
