/*
 * Holds the account settings read from one JSON object. Part of them is exposed through ISettings
 * and the rest through plain getters. Gson fills each field from its snake_case key by reflection;
 * the getters return the stored references, and the setters replace them without checking. Boxed
 * types are used throughout, so an absent key leaves null rather than zero or false, and callers
 * must handle null. Only groups starts out non-null.
 */
package com.drarovo.sdk.data.gson;

import com.drarovo.sdk.data.interfaces.ISettings;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GsonSettings implements ISettings {

    @Expose
    @SerializedName("depreciation_period")
    private Integer depreciationPeriod;

    @Expose
    @SerializedName("appreciation_period")
    private Integer appreciationPeriod;

    /**
     * Format text returned as received; nothing here parses or checks it.
     */
    @Expose
    @SerializedName("date_format")
    private String dateFormat;

    @Expose
    private String logo;

    /**
     * Null when absent; a caller that uses it as a page size must supply its own fallback.
     */
    @Expose
    @SerializedName("list_items_per_page")
    private Integer listItemsPerPage;

    /**
     * Integer counts that are null when their keys are absent; nothing here compares them with any
     * usage figure.
     */
    @Expose
    @SerializedName("bought_records")
    private Integer boughtRecords;

    @Expose
    @SerializedName("bought_users")
    private Integer boughtUsers;

    @Expose
    @SerializedName("social_integration")
    private Boolean socialIntegration;

    /**
     * Starts as an empty ArrayList. When the JSON has no "groups" key, Gson calls the implicit
     * no-argument constructor and leaves the list empty rather than null. An explicit null in the
     * JSON, or setGroups(null), still makes it null.
     */
    @Expose
    @SerializedName("groups")
    private List<GsonEntity> groups = new ArrayList<>();

    @Expose
    @SerializedName("historical_calendar")
    private Boolean historicalCalendar;

    /**
     * Three string lists kept as ArrayList, each null when its key is missing; only
     * depreciationEntities is part of ISettings.
     */
    @Expose
    @SerializedName("submenu_entities")
    private ArrayList<String> submenuEntities;

    @Expose
    @SerializedName("depreciation_entities")
    private ArrayList<String> depreciationEntities;

    @Expose
    @SerializedName("appreciation_entities")
    private ArrayList<String> appreciationEntities;

    @Expose
    @SerializedName("view_total_assets_count")
    private Boolean viewTotalAssetsCount;

    @Expose
    @SerializedName("time_format")
    private String timeFormat;

    /**
     * Written through setCurrency and read through getCurrency, the ISettings accessor placed
     * after toString.
     */
    @Expose
    private GsonCurrency currency;

    @Expose
    private Boolean scanning;

    /**
     * Boxed flag; it is null, not false, when the key is missing.
     */
    @Expose
    @SerializedName("can_apply_plan_option")
    private Boolean canApplyPlanOption;

    @Expose
    @SerializedName("plan_option_id")
    private Integer planOptionId;

    /**
     * Null when absent; no time unit is applied here, and the value is returned as given.
     */
    @Expose
    @SerializedName("token_expires_in")
    private Integer tokenExpiresIn;

    /**
     * Display type text returned as received, with no set of allowed values checked here.
     */
    @Expose
    @SerializedName("user_field_display_type")
    private String userFieldDisplayType;

    @Expose
    @SerializedName("display_barcode")
    private Boolean displayBarcode;

    public ArrayList<String> getAppreciationEntities() {
        return appreciationEntities;
    }

    public Integer getAppreciationPeriod() {
        return appreciationPeriod;
    }

    @Override
    public Integer getBoughtRecords() {
        return boughtRecords;
    }

    @Override
    public Integer getBoughtUsers() {
        return boughtUsers;
    }

    /**
     * Returns the boxed flag as stored; a caller that unboxes it into a boolean throws
     * NullPointerException when the key was absent.
     */
    public Boolean getCanApplyPlanOption() {
        return canApplyPlanOption;
    }

    @Override
    public String getDateFormat() {
        return dateFormat;
    }

    @Override
    public ArrayList<String> getDepreciationEntities() {
        return depreciationEntities;
    }

    @Override
    public Integer getDepreciationPeriod() {
        return depreciationPeriod;
    }

    public Boolean getDisplayBarcode() {
        return displayBarcode;
    }

    public List<GsonEntity> getGroups() {
        return groups;
    }

    public Boolean getHistoricalCalendar() {
        return historicalCalendar;
    }

    public Integer getListItemsPerPage() {
        return listItemsPerPage;
    }

    @Override
    public String getLogo() {
        return logo;
    }

    /**
     * Null when absent; no lookup against any plan option list is done here.
     */
    @Override
    public Integer getPlanOptionId() {
        return planOptionId;
    }

    @Override
    public Boolean getScanning() {
        return scanning;
    }

    @Override
    public Boolean getSocialIntegration() {
        return socialIntegration;
    }

    public ArrayList<String> getSubmenuEntities() {
        return submenuEntities;
    }

    @Override
    public String getTimeFormat() {
        return timeFormat;
    }

    public Integer getTokenExpiresIn() {
        return tokenExpiresIn;
    }

    public String getUserFieldDisplayType() {
        return userFieldDisplayType;
    }

    public Boolean getViewTotalAssetsCount() {
        return viewTotalAssetsCount;
    }

    public void setAppreciationEntities(ArrayList<String> appreciationEntities) {
        this.appreciationEntities = appreciationEntities;
    }

    public void setAppreciationPeriod(Integer appreciationPeriod) {
        this.appreciationPeriod = appreciationPeriod;
    }

    public void setBoughtRecords(Integer boughtRecords) {
        this.boughtRecords = boughtRecords;
    }

    public void setBoughtUsers(Integer boughtUsers) {
        this.boughtUsers = boughtUsers;
    }

    public void setCanApplyPlanOption(Boolean canApplyPlanOption) {
        this.canApplyPlanOption = canApplyPlanOption;
    }

    public void setCurrency (GsonCurrency currency) {
        this.currency = currency;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public void setDepreciationEntities(ArrayList<String> depreciationEntities) {
        this.depreciationEntities = depreciationEntities;
    }

    public void setDepreciationPeriod(Integer depreciationPeriod) {
        this.depreciationPeriod = depreciationPeriod;
    }

    public void setDisplayBarcode(Boolean displayBarcode) {
        this.displayBarcode = displayBarcode;
    }

    public void setGroups(List<GsonEntity> groups) {
        this.groups = groups;
    }

    public void setHistoricalCalendar(Boolean historicalCalendar) {
        this.historicalCalendar = historicalCalendar;
    }

    public void setListItemsPerPage(Integer listItemsPerPage) {
        this.listItemsPerPage = listItemsPerPage;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setPlanOptionId(Integer planOptionId) {
        this.planOptionId = planOptionId;
    }

    public void setScanning(Boolean scanning) {
        this.scanning = scanning;
    }

    public void setSocialIntegration(Boolean socialIntegration) {
        this.socialIntegration = socialIntegration;
    }

    public void setSubmenuEntities(ArrayList<String> submenuEntities) {
        this.submenuEntities = submenuEntities;
    }

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }

    public void setTokenExpiresIn(Integer tokenExpiresIn) {
        this.tokenExpiresIn = tokenExpiresIn;
    }

    public void setUserFieldDisplayType(String userFieldDisplayType) {
        this.userFieldDisplayType = userFieldDisplayType;
    }

    public void setViewTotalAssetsCount(Boolean viewTotalAssetsCount) {
        this.viewTotalAssetsCount = viewTotalAssetsCount;
    }

    /**
     * Prints ten fields, starting with currency through its own toString. Groups, the entity
     * lists, the appreciation values, the token and display settings and the other flags are left
     * out.
     */
    @Override
    public String toString() {
        return "GsonSettings{" +
                "currency=" + currency +
                ", logo='" + logo + '\'' +
                ", boughtRecords=" + boughtRecords +
                ", boughtUsers=" + boughtUsers +
                ", planOptionId=" + planOptionId +
                ", depreciationPeriod=" + depreciationPeriod +
                ", dateFormat='" + dateFormat + '\'' +
                ", timeFormat='" + timeFormat + '\'' +
                ", socialIntegration=" + socialIntegration +
                ", scanning=" + scanning +
                '}';
    }

    /**
     * Returns the stored currency, which is null when the JSON had no "currency" key.
     */
    @Override
    public GsonCurrency getCurrency() {
        return currency;
    }
}
