/*
 * Holds one field of an action form as a mutable bean that implements IActionFleld. Two
 * list-valued settings, listOptionsArray and showOnFilterEntityObjectIdsArray, are stored as
 * strings and become lists on read through Utils.deserializeToList. Free-form attributes sit in
 * the extraDetails map, and getLongName reads its long_name entry. An unset isFiltered or
 * disableMe reads back as false, while the other boxed flags return null until set.
 */
package com.drarovo.sdk.data.dao;

import com.drarovo.sdk.data.interfaces.IActionFleld;
import com.drarovo.sdk.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionField implements IActionFleld {
    private Long dbId;
    private String id;
    /**
     * A primitive int, so an order that was never set reads as 0, not null.
     */
    private int order;
    private String name;

    private String key;
    private String type;
    private Boolean isRequired;
    private Boolean isReturnField;
    private Boolean isEditable;
    private String sourceEntityId;
    private String listOptionsArray;
    private Boolean showOnAllFilterEntityObjects;
    private String showOnFilterEntityObjectIdsArray;
    private Long actionId;

    private Boolean isOpenField;
    private Boolean isRequiredReturn;
    private Boolean isEditabledReturn;
    private Boolean isFiltered;
    private Integer filteredByDameValueForFieldWithId;
    /**
     * A primitive boolean: false until setVariableData(true) is called.
     */
    private boolean isVariableData;
    private Boolean disableMe;
    private List<String> filteredListIds;
    private String description;
    private String delimiter;

    /**
     * Starts as an empty map so getLongName and callers can read it without a null check.
     * getExtraDetails hands out this same map, so writes through it change this field.
     */
    private Map<String, Object> extraDetails = new HashMap<>();

    /**
     * Also starts empty and is returned by reference from getParentField, so callers can add
     * entries without calling the setter.
     */
    private Map<String, String> parentField = new HashMap<>();



    public ActionField() {
    }

    public Long getActionId() {
        return this.actionId;
    }

    public Long getDbId() {
        return this.dbId;
    }

    public String getDelimiter() {
        return this.delimiter;
    }

    public String getDescription() {
        return this.description;
    }

    public Boolean getDisableMe() {
        // Maps null to false, so callers get a definite answer even before setDisableMe is called.
        return this.disableMe == null ? false : disableMe;
    }

    @Override
    public Map<String, Object> getExtraDetails() {
        return this.extraDetails;
    }

    public Integer getFilteredByDameValueForFieldWithId() {
        return this.filteredByDameValueForFieldWithId;
    }

    public List<String> getFilteredListIds() {
        return this.filteredListIds;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public Boolean getIsEditable() {
        return this.isEditable;
    }

    public Boolean getIsEditabledReturn() {
        return this.isEditabledReturn;
    }

    @Override
    public Boolean getIsFiltered() {
        // Unlike getIsRequired or getIsEditable, this never returns null: an unset flag reads as
        // false.
        return this.isFiltered != null ? this.isFiltered.booleanValue () : false;
    }

    public Boolean getIsOpenField() {
        return this.isOpenField;
    }

    @Override
    public Boolean getIsRequired() {
        return this.isRequired;
    }

    public Boolean getIsRequiredReturn() {
        return this.isRequiredReturn;
    }

    @Override
    public Boolean getIsReturnField() {
        return this.isReturnField;
    }

    @Override
    public String getKey() {
        return this.key;
    }

    @Override
    public List<String> getListOptions() {
        // Derived anew on each call from the stored string, so the result follows the latest
        // setListOptionsArray value; the string must be in a format Utils.deserializeToList
        // accepts.
        return Utils.deserializeToList (this.listOptionsArray);
    }

    public String getListOptionsArray() {
        return this.listOptionsArray;
    }

    public String getLongName() {
        // extraDetails is null only after setExtraDetails(null); that case and a missing long_name
        // key both give null.
        if (extraDetails != null && extraDetails.containsKey ("long_name")) {
            // The cast throws ClassCastException if long_name holds a value that is not a String;
            // a key that is present with a null value returns null.
            return (String) extraDetails.get ("long_name");
        }
        return null;
    }

    @Override
    public String getName() {
        return name;
    }

    public int getOrder() {
        return this.order;
    }

    public Map<String, String> getParentField() {
        return this.parentField;
    }

    @Override
    public Boolean getShowOnAllFilterEntityObjects() {
        return this.showOnAllFilterEntityObjects;
    }

    @Override
    public List<String> getShowOnFilterEntityObjectIds() {
        // Same derivation as getListOptions, applied to showOnFilterEntityObjectIdsArray.
        return Utils.deserializeToList (this.showOnFilterEntityObjectIdsArray);
    }

    public String getShowOnFilterEntityObjectIdsArray() {
        return this.showOnFilterEntityObjectIdsArray;
    }

    @Override
    public String getSourceEntityId() {
        return this.sourceEntityId;
    }

    @Override
    public String getType() {
        return this.type;
    }

    public boolean isVariableData() {
        return this.isVariableData;
    }

    public void setActionId(Long actionId) {
        this.actionId = actionId;
    }

    public void setDbId(Long dbId) {
        this.dbId = dbId;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisableMe(Boolean disableMe) {
        this.disableMe = disableMe;
    }

    public void setExtraDetails(Map<String, Object> extraDetails) {
        // Replaces the map outright; passing null makes getExtraDetails return null and
        // getLongName return null.
        this.extraDetails = extraDetails;
    }

    /**
     * Named setFiltered rather than setIsFiltered, unlike the other flag setters; it feeds
     * getIsFiltered.
     */
    public void setFiltered(Boolean filtered) {
        this.isFiltered = filtered;
    }

    public void setFilteredByDameValueForFieldWithId(Integer filteredByDameValueForFieldWithId) {
        this.filteredByDameValueForFieldWithId = filteredByDameValueForFieldWithId;
    }

    public void setFilteredListIds(List<String> filteredListIds) {
        this.filteredListIds = filteredListIds;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsEditable(Boolean isEditable) {
        this.isEditable = isEditable;
    }

    public void setIsEditabledReturn(Boolean isEditabledReturn) {
        this.isEditabledReturn = isEditabledReturn;
    }

    public void setIsOpenField(Boolean isOpenField) {
        this.isOpenField = isOpenField;
    }

    public void setIsRequired(Boolean isRequired) {
        this.isRequired = isRequired;
    }

    public void setIsRequiredReturn(Boolean isRequiredReturn) {
        this.isRequiredReturn = isRequiredReturn;
    }

    public void setIsReturnField(Boolean isReturnField) {
        this.isReturnField = isReturnField;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setListOptionsArray(String listOptionsArray) {
        this.listOptionsArray = listOptionsArray;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setParentField(Map<String, String> parentField) {
        this.parentField = parentField;
    }

    public void setShowOnAllFilterEntityObjects(Boolean showOnAllFilterEntityObjects) {
        this.showOnAllFilterEntityObjects = showOnAllFilterEntityObjects;
    }

    public void setShowOnFilterEntityObjectIdsArray(String showOnFilterEntityObjectIdsArray) {
        this.showOnFilterEntityObjectIdsArray = showOnFilterEntityObjectIdsArray;
    }

    public void setSourceEntityId(String sourceEntityId) {
        this.sourceEntityId = sourceEntityId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVariableData(boolean variableData) {
        this.isVariableData = variableData;
    }

    @Override
    public String toString() {
        // Prints most stored values, but order, isFiltered, filteredByDameValueForFieldWithId,
        // isVariableData, disableMe, filteredListIds, extraDetails and parentField are left out.
        return "ActionField{" +
                "dbId=" + dbId +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", key='" + key + '\'' +
                ", type='" + type + '\'' +
                ", isRequired=" + isRequired +
                ", isReturnField=" + isReturnField +
                ", isEditable=" + isEditable +
                ", sourceEntityId='" + sourceEntityId + '\'' +
                ", listOptionsArray='" + listOptionsArray + '\'' +
                ", showOnAllFilterEntityObjects=" + showOnAllFilterEntityObjects +
                ", showOnFilterEntityObjectIdsArray='" + showOnFilterEntityObjectIdsArray + '\'' +
                ", actionId=" + actionId +
                ", isOpenField=" + isOpenField +
                ", isRequiredReturn=" + isRequiredReturn +
                ", isEditabledReturn=" + isEditabledReturn +
                ", description='" + description + '\'' +
                ", delimiter='" + delimiter + '\'' +
                '}';
    }

    /**
     * Sets only dbId; extraDetails and parentField still start as empty maps from their
     * initializers.
     */
    public ActionField(Long dbId) {
        this.dbId = dbId;
    }

    /**
     * Stores the thirteen arguments as given. order stays 0, while isOpenField, the return flags,
     * description and delimiter stay null, and extraDetails and parentField keep their empty maps.
     */
    public ActionField(Long dbId, String id, String name, String key, String type,
                       Boolean isRequired, Boolean isReturnField, Boolean isEditable,
                       String sourceEntityId, String listOptionsArray,
                       Boolean showOnAllFilterEntityObjects,
                       String showOnFilterEntityObjectIdsArray, Long actionId) {
        this.dbId = dbId;
        this.id = id;
        this.name = name;
        this.key = key;
        this.type = type;
        this.isRequired = isRequired;
        this.isReturnField = isReturnField;
        this.isEditable = isEditable;
        this.sourceEntityId = sourceEntityId;
        this.listOptionsArray = listOptionsArray;
        this.showOnAllFilterEntityObjects = showOnAllFilterEntityObjects;
        this.showOnFilterEntityObjectIdsArray = showOnFilterEntityObjectIdsArray;
        this.actionId = actionId;
    }

}
