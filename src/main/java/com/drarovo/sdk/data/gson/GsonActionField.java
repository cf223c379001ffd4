/*
 * Holds one field definition of an action and exposes it through the IActionFleld getters plus
 * plain setters. Gson binds snake_case JSON keys such as is_required_return onto camel-case fields
 * through @SerializedName. There is no logic beyond storage: each getter returns the stored value
 * or reference as is, and each setter replaces it. Boxed Boolean and Integer fields stay null when
 * their key is absent, while the primitive order and variableData fall back to 0 and false, so
 * callers must null-check the boxed flags before unboxing them.
 */
package com.drarovo.sdk.data.gson;

import com.drarovo.sdk.data.interfaces.IActionFleld;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GsonActionField implements IActionFleld {

    @Expose
    @SerializedName("delimiter")
    private String delimiter;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("disable_me")
    private Boolean disableMe;

    /**
     * Starts as an empty map, so a fresh instance, or one parsed from JSON without extra_details,
     * returns an empty map rather than null. An explicit JSON null or setExtraDetails(null) still
     * leaves it null.
     */
    @Expose
    @SerializedName("extra_details")
    private Map<String, Object> extraDetails = new HashMap<String, Object>();

    /**
     * Boxed, so a missing key reads as null rather than 0; unboxing it into an int in that case
     * throws NullPointerException.
     */
    @Expose
    @SerializedName("filtered_by_same_value_for_field_with_id")
    private Integer filteredByDameValueForFieldWithId;

    /**
     * Starts empty for the same reason as extraDetails; the other list and map fields below follow
     * the same rule.
     */
    @Expose
    @SerializedName("filtered_list_ids")
    private List<String> filteredListIds = new ArrayList<String>();

    @Expose
    private String id;

    @Expose
    @SerializedName("is_editable")
    private Boolean isEditable;

    @Expose
    @SerializedName("is_editable_return")
    private Boolean isEditabledReturn;

    @Expose
    @SerializedName("is_filtered")
    private Boolean isFiltered;

    @Expose
    @SerializedName("is_open_field")
    private Boolean isOpenField;

    @Expose
    @SerializedName("is_required")
    private Boolean isRequired;

    @Expose
    @SerializedName("is_required_return")
    private Boolean isRequiredReturn;
    @Expose
    @SerializedName("is_return_field")
    private Boolean isReturnField;

    @Expose
    private String key;

    @Expose
    @SerializedName("list_options")
    private List<String> listOptions = new ArrayList<String>();

    @Expose
    private String name;

    /**
     * Primitive int: an absent order key leaves 0, so a missing order and an explicit zero look
     * the same to callers.
     */
    @Expose
    @SerializedName("order")
    private int order;

    @Expose
    @SerializedName("parent_field")
    private Map<String, String> parentField = new HashMap<String, String>();

    @Expose
    @SerializedName("show_on_all_filter_entity_objects")
    private Boolean showOnAllFilterEntityObjects;

    @Expose
    @SerializedName("show_on_filter_entity_object_ids")
    private List<String> showOnFilterEntityObjectIds = new ArrayList<String>();

    @Expose
    @SerializedName("source_entity_id")
    private String sourceEntityId;

    @Expose
    private String type;

    /**
     * Bound to has_different_value_for_every_item rather than to its own name; being primitive, an
     * absent key yields false.
     */
    @Expose
    @SerializedName("has_different_value_for_every_item")
    private boolean variableData;

    public String getDelimiter() {
        return delimiter;
    }

    public String getDescription() {
        return description;
    }

    public Boolean getDisableMe() {
        return disableMe;
    }

    /**
     * Returns the stored map itself, not a copy, so a caller's put or remove changes this object;
     * every list and map getter here behaves the same way.
     */
    @Override
    public Map<String, Object> getExtraDetails() {
        return extraDetails;
    }

    public Integer getFilteredByDameValueForFieldWithId() {
        return filteredByDameValueForFieldWithId;
    }

    public List<String> getFilteredListIds() {
        return filteredListIds;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Boolean getIsEditable() {
        return isEditable;
    }

    public Boolean getIsEditabledReturn() {
        return isEditabledReturn;
    }

    @Override
    public Boolean getIsFiltered() {
        return isFiltered;
    }

    public Boolean getIsOpenField() {
        return isOpenField;
    }

    @Override
    public Boolean getIsRequired() {
        return isRequired;
    }

    public Boolean getIsRequiredReturn() {
        return isRequiredReturn;
    }

    @Override
    public Boolean getIsReturnField() {
        return isReturnField;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public List<String> getListOptions() {
        return listOptions;
    }

    @Override
    public String getName() {
        return name;
    }

    public int getOrder() {
        return this.order;
    }

    public Map<String, String> getParentField() {
        return parentField;
    }

    @Override
    public Boolean getShowOnAllFilterEntityObjects() {
        return showOnAllFilterEntityObjects;
    }

    @Override
    public List<String> getShowOnFilterEntityObjectIds() {
        return showOnFilterEntityObjectIds;
    }

    @Override
    public String getSourceEntityId() {
        return sourceEntityId;
    }

    @Override
    public String getType() {
        return type;
    }

    public boolean isVariableData() {
        return variableData;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setDisableMe(final Boolean disableMe) {
        this.disableMe = disableMe;
    }

    /**
     * Stores the given reference, so later changes the caller makes to that map show through
     * getExtraDetails.
     */
    public void setExtraDetails(final Map<String, Object> extraDetails) {
        this.extraDetails = extraDetails;
    }

    public void setFilteredByDameValueForFieldWithId(final Integer filteredByDameValueForFieldWithId) {
        this.filteredByDameValueForFieldWithId = filteredByDameValueForFieldWithId;
    }

    public void setFilteredListIds(List<String> filteredListIds) {
        this.filteredListIds = filteredListIds;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setIsEditable(final Boolean isEditable) {
        this.isEditable = isEditable;
    }

    public void setIsEditabledReturn(final Boolean isEditabledReturn) {
        this.isEditabledReturn = isEditabledReturn;
    }

    public void setIsOpenField(final Boolean isOpenField) {
        this.isOpenField = isOpenField;
    }

    public void setIsRequired(final Boolean isRequired) {
        this.isRequired = isRequired;
    }

    public void setIsRequiredReturn(final Boolean isRequiredReturn) {
        this.isRequiredReturn = isRequiredReturn;
    }

    public void setIsReturnField(final Boolean isReturnField) {
        this.isReturnField = isReturnField;
    }

    public void setKey(final String key) {
        this.key = key;
    }

    public void setListOptions(final List<String> listOptions) {
        this.listOptions = listOptions;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setOrder(final int order) {
        this.order = order;
    }

    /**
     * Replaces the map wholesale; passing null makes getParentField return null instead of an
     * empty map.
     */
    public void setParentField(final Map<String, String> parentField) {
        this.parentField = parentField;
    }

    public void setShowOnAllFilterEntityObjects(final Boolean showOnAllFilterEntityObjects) {
        this.showOnAllFilterEntityObjects = showOnAllFilterEntityObjects;
    }

    public void setShowOnFilterEntityObjectIds(final List<String> showOnFilterEntityObjectIds) {
        this.showOnFilterEntityObjectIds = showOnFilterEntityObjectIds;
    }

    public void setSourceEntityId(final String sourceEntityId) {
        this.sourceEntityId = sourceEntityId;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public void setVariableData(boolean variableData) {
        this.variableData = variableData;
    }
}
