/*
 * Describes one form field by name, key and type, with required and filtered flags and an
 * allSettingsId link. getIsFiltered turns a null flag into false, but getIsRequired returns the
 * stored Boolean, which may be null.
 */
package com.drarovo.sdk.data.dao;

public class DepreciationFormField {

    private Long dbId;

    private String name;

    private String key;

    private String type;

    /**
     * No constructor sets this flag, and toString leaves it out.
     */
    private Boolean isFiltered;

    private Boolean isRequired;

    private Long allSettingsId;

    public Long getAllSettingsId() {
        return allSettingsId;
    }

    public Long getDbId() {
        return dbId;
    }

    public Boolean getIsFiltered() {
        // A flag never set, or set to null, reads as false, so callers can unbox it without a null
        // check.
        return isFiltered != null ? isFiltered : false;
    }

    public Boolean getIsRequired() {
        // Returns null when the flag was never set; unboxing that into a boolean throws
        // NullPointerException.
        return isRequired;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public void setAllSettingsId(Long allSettingsId) {
        this.allSettingsId = allSettingsId;
    }

    public void setDbId(Long dbId) {
        this.dbId = dbId;
    }

    /**
     * Stores null as given, and getIsFiltered still reports it as false.
     */
    public void setFiltered(Boolean filtered) {
        isFiltered = filtered;
    }

    public void setIsRequired(Boolean isRequired) {
        this.isRequired = isRequired;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "DepreciationFormField{" +
                "dbId=" + dbId +
                ", name='" + name + '\'' +
                ", key='" + key + '\'' +
                ", type='" + type + '\'' +
                ", isRequired=" + isRequired +
                ", allSettingsId=" + allSettingsId +
                '}';
    }

    public DepreciationFormField() {
    }

    public DepreciationFormField(Long dbId) {
        this.dbId = dbId;
    }

    /**
     * Sets everything except isFiltered, which stays null and therefore reads as false.
     */
    public DepreciationFormField(Long dbId, String name, String key, String type, Boolean isRequired, Long allSettingsId) {
        this.dbId = dbId;
        this.name = name;
        this.key = key;
        this.type = type;
        this.isRequired = isRequired;
        this.allSettingsId = allSettingsId;
    }
}
