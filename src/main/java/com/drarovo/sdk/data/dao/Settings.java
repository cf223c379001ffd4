/*
 * Holds an organization's settings, some of them exposed through ISettings: bought record and user
 * counts, plan option, date and time formats, feature flags, depreciation and appreciation data,
 * currency, groups and items per page. Depreciation entities are kept as one serialized string,
 * which Utils turns into a list on each read and back into a string on each write. The currency is
 * held twice, as an object and as a key: setCurrency updates the object, currencyId and
 * currency__resolvedKey together, while setCurrencyId and the full constructor set only the key.
 */
package com.drarovo.sdk.data.dao;

import com.drarovo.sdk.data.interfaces.ISettings;
import com.drarovo.sdk.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class Settings implements ISettings {

    private Long dbId;

    private String logo;

    private Integer boughtRecords;

    private Integer boughtUsers;

    private Integer planOptionId;

    private Integer depreciationPeriod;

    private String dateFormat;

    private String timeFormat;

    private Boolean socialIntegration;

    private Boolean scanning;

    /**
     * @see #getDepreciationEntities() for deserialized list of
     * depreciation entities
     * */
    private String depreciationEntitiesArray;

    /**
     * Local key of the currency; setCurrency derives it from the currency object, while
     * setCurrencyId and the full constructor set it alone, leaving currency and
     * currency__resolvedKey unchanged.
     */
    private Long currencyId;
    /**
     * Key of the currency last set through {@link #setCurrency(Currency)}
     * */
    private Long currency__resolvedKey;

    /**
     * Only setCurrency assigns this, so after setCurrencyId or the full constructor it can be null
     * or disagree with currencyId.
     */
    private Currency currency;

    private Boolean canApplyPlanOption;
    private Integer listItemsPerPage;
    private List<Entity> groups;
    private Boolean displayBarcode;
    private Integer tokenExpiresIn;
    private String userFieldDisplayType;
    private Boolean historicalCalendar;
    /**
     * Kept as a list directly, unlike the depreciation entities, which are kept serialized.
     */
    private ArrayList<String> appreciationEntities;
    private ArrayList<String> submenuEntities;
    private Integer appreciationPeriod;

    public Long getDbId() {
        return dbId;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up here; null if never
     * set.
     */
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

    public Boolean getCanApplyPlanOption() {
        return canApplyPlanOption;
    }

    @Override
    public Currency getCurrency() {
        // Returns only what setCurrency last stored; it does not look anything up from currencyId.
        return currency;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    @Override
    public String getDateFormat() {
        return dateFormat;
    }

    @Override
    public ArrayList<String> getDepreciationEntities() {
        // Builds a new ArrayList on every call from the list Utils deserializes out of the stored
        // string, or an empty list when that string is null, so the result is never null and
        // changing it does not alter the stored string.
        return (depreciationEntitiesArray!=null)?new ArrayList<String>(Utils.<String>deserializeToList(depreciationEntitiesArray)):new ArrayList<String>(0);
    }

    /**
     * Raw serialized form as stored; use getDepreciationEntities for the list.
     */
    public String getDepreciationEntitiesArray() {
        return depreciationEntitiesArray;
    }

    @Override
    public Integer getDepreciationPeriod() {
        return depreciationPeriod;
    }

    public Boolean getDisplayBarcode() {
        return displayBarcode;
    }

    /**
     * Returns the stored list itself; null if never set.
     */
    public List<Entity> getGroups() {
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

    /**
     * Holds this object's monitor for the three assignments, though no other setter is
     * synchronized. A currency with dbId 7 sets currencyId and currency__resolvedKey to 7; null
     * clears all three.
     */
    public synchronized void setCurrency(Currency currency) {
        this.currency = currency;
        this.currencyId = (currency == null?null:currency.getDbId());
        this.currency__resolvedKey = this.currencyId;
    }

    /**
     * Changes only the key, so getCurrency may still return a currency whose dbId differs from
     * this id.
     */
    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public void setDbId(Long dbId) {
        this.dbId = dbId;
    }

    /**
     * Serializes the list with Utils into depreciationEntitiesArray, replacing the previous
     * string; the list object itself is not kept.
     */
    public void setDepreciationEntities(ArrayList<String> depreciationIds) {
        this.depreciationEntitiesArray = Utils.serialize(depreciationIds);
    }

    /**
     * Stores the string unparsed; getDepreciationEntities parses it on each read.
     */
    public void setDepreciationEntitiesArray(String depreciationEntitiesArray) {
        this.depreciationEntitiesArray = depreciationEntitiesArray;
    }

    public void setDepreciationPeriod(Integer depreciationPeriod) {
        this.depreciationPeriod = depreciationPeriod;
    }

    public void setDisplayBarcode(Boolean displayBarcode) {
        this.displayBarcode = displayBarcode;
    }

    public void setGroups(List<Entity> groups) {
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

    @Override
    public String toString() {
        // Leaves out groups, displayBarcode, tokenExpiresIn, userFieldDisplayType,
        // historicalCalendar, submenuEntities and appreciationPeriod.
        return "Settings{" +
                "dbId=" + dbId +
                ", logo='" + logo + '\'' +
                ", boughtRecords=" + boughtRecords +
                ", boughtUsers=" + boughtUsers +
                ", planOptionId=" + planOptionId +
                ", depreciationPeriod=" + depreciationPeriod +
                ", dateFormat='" + dateFormat + '\'' +
                ", timeFormat='" + timeFormat + '\'' +
                ", socialIntegration=" + socialIntegration +
                ", scanning=" + scanning +
                ", depreciationEntitiesArray='" + depreciationEntitiesArray + '\'' +
                ", currencyId=" + currencyId +
                ", currency=" + currency +
                ", currency__resolvedKey=" + currency__resolvedKey +
                ", canApplyPlanOption=" + canApplyPlanOption +
                ", listItemsPerPage=" + listItemsPerPage +
                ", appreciationEntities=" + appreciationEntities +
                '}';
    }

    public Settings() {}
    /**
     * Sets only the key; every other field stays null until set.
     */
    public Settings(Long dbId) {
        this.dbId = dbId;
    }
    /**
     * Constructor with all stored values
     * @param logo Logo of the organization
     * @param boughtRecords How much records user has bought
     * @param boughtUsers How much users user has bought
     * @param planOptionId Plan option of organization
     * @param depreciationPeriod Depreciation period
     * @param dateFormat Specific date format
     * @param timeFormat Specific time format
     * @param socialIntegration Flag for social integration
     * @param scanning Flag for scanning
     * @param depreciationEntitiesArray Serialized entities ids array used for depreciation
     * @see Entity
     * @param currencyId Currency id (internal id)
     * @see Currency
     */
    public Settings(Long dbId, String logo, Integer boughtRecords, Integer boughtUsers, Integer planOptionId, Integer depreciationPeriod, String dateFormat, String timeFormat, Boolean socialIntegration, Boolean scanning, String depreciationEntitiesArray, Long currencyId) {
        // Sets currencyId without a currency object or resolved key, and leaves every field
        // declared after currency null.
        this.dbId = dbId;
        this.logo = logo;
        this.boughtRecords = boughtRecords;
        this.boughtUsers = boughtUsers;
        this.planOptionId = planOptionId;
        this.depreciationPeriod = depreciationPeriod;
        this.dateFormat = dateFormat;
        this.timeFormat = timeFormat;
        this.socialIntegration = socialIntegration;
        this.scanning = scanning;
        // Taken as an already serialized string, not a list, so it is stored unchanged.
        this.depreciationEntitiesArray = depreciationEntitiesArray;
        this.currencyId = currencyId;
    }
}
