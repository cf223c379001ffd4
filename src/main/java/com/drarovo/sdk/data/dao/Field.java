package com.drarovo.sdk.data.dao;

import com.drarovo.sdk.data.gson.AditionalGroupFields;
import com.drarovo.sdk.data.gson.ColorCoding;
import com.drarovo.sdk.data.interfaces.IField;
import com.drarovo.sdk.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class represent  Field.
 * */
public class Field implements IField {

    /**
     * This field represent internal ID in DB for field.
     * */
    private Long dbId;

    /**
     * This field represent server side ID for field.
     * */
    private String id;

    private String name;

    private String key;

    /**
     * Field type.
     */
    private String type;

    private Boolean isDeleted;

    private Boolean isRequired;

    private Boolean isEntityDefault;

    private Boolean includeInReplication;

    private String keyboardType;

    private String sourceEntityId;

    /**
     * This is the serialized form of the list options. Read it through getListOptions and write it
     * through setListOptions, so the string and the list never have to be kept in step by hand.
     */
    private String listOptionsArray;

    private Boolean showOnAllFilterEntityObjects;

    /**
     * This is the serialized form of the object ids. Use getShowOnFilterEntityObjectIds and
     * setShowOnFilterEntityObjectIds for the list form.
     */
    private String showOnFilterEntityObjectIdsArray;

    private Long entityId;
    /**
     * This is a primitive, so it starts as false and can never be null, unlike the Boolean flags
     * around it. The fields from here on are not taken by the protected constructor and are filled
     * only through their setters.
     */
    private boolean isReadonly;
    private Map<String, Object> extraDetails;
    private ArrayList<String> showOnStatusIds;
    private Boolean showOnAllStatues;
    private Integer order;
    private List<String> filteredListIds;
    private Boolean isFiltered;
    private Map<String, String> parentField;
    private Boolean isSecondaryDefault;
    private List<ColorCoding> colorCoding;
    private String selectedChildName;
    private Boolean isOnlyEmbedded;
    private String color;
    private Boolean isParentField;
    private String description;
    private AditionalGroupFields mAditionalGroupFields;
    private String delimiter;
    private Boolean disableMe;

    /**
     * This returns the object held in mAditionalGroupFields, which only setAditionalGroupFields
     * assigns.
     */
    public AditionalGroupFields getAditionalGroupFields() {
        return mAditionalGroupFields;
    }

    public String getColor() {
        return color;
    }

    public List<ColorCoding> getColorCoding() {
        return colorCoding;
    }

    /**
     * Get the internal id of specific field item
     * @return Long - the internal id of field item.
     * */
    public Long getDbId() {
        return dbId;
    }

    public String getDelimiter() {
        return delimiter;
    }

    public String getDescription() {
        return description;
    }

    public Boolean getDisableMe() {
        // Callers get false, never null, when disableMe was never set, so the result can be
        // unboxed directly.
        return disableMe == null ? false : disableMe;
    }

    /**
     * Get the internal entity id of specific field item
     * @return Long - the internal entity id of field item.
     * */
    public Long getEntityId() {
        return entityId;
    }

    /**
     * Get the extra details for specific field item
     * @return Map<String,Object> - Map of extra details.
     * */
    @Override
    public Map<String, Object> getExtraDetails() {
        return extraDetails;
    }

    public List<String> getFilteredListIds() {
        return filteredListIds;
    }

    /**
     * Get the server id of field item
     * @return String - the server id of field item.
     * */
    @Override
    public String getId() {
        return id;
    }

    /**
     * Get the flag, specify if field is included in replication.
     * @return Boolean - TRUE if field is included into replication, FALSE if isn't.
     * */
    public Boolean getIncludeInReplication() {
        return includeInReplication;
    }

    @Override
    public Boolean getIsDeleted() {
        return isDeleted;
    }

    /**
     * Get the flag that specify is Field default for Entity represented with {@link Entity}
     *
     * @return Boolean - TRUE if field is default for entity, FALSE if field is not default.
     */
    public Boolean getIsEntityDefault() {
        return isEntityDefault;
    }

    @Override
    public Boolean getIsFiltered() {
        // A missing isFiltered reads as false. Pair this getter with setFiltered, which writes the
        // same field.
        return (isFiltered != null) ? isFiltered : false;
    }

    public Boolean getIsParentField() {
        return isParentField;
    }

    @Override
    public Boolean getIsRequired() {
        return isRequired;
    }

    /**
     * Get the key, representation of specific field item
     * @return String - the key of field item.
     * */
    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getKeyboardType() {
        return keyboardType;
    }

    @Override
    public List<String> getListOptions() {
        // The list is rebuilt from listOptionsArray on every call. To change the stored options,
        // pass a list to setListOptions, which rewrites the string.
        return Utils.deserializeToList(getListOptionsArray());
    }

    /**
     * This method should not be used for set/get the field values, use {@link #getListOptions()}
     * instead of it.
     * */
    public String getListOptionsArray() {
        return listOptionsArray;
    }

    /**
     * Get the name of field
     * @return String - the name of field item.
     * */
    @Override
    public String getName() {
        return name;
    }

    /**
     * This reads isOnlyEmbedded, which setOnlyEmbedded writes. It returns null when the value was
     * never set.
     */
    public Boolean getOnlyEmbedded() {
        return isOnlyEmbedded;
    }

    /**
     * Get the order of field item
     * @return Integer - the order of field item.
     * */
    public Integer getOrder() {
        return order;
    }

    public Map<String, String> getParentField() {
        return parentField;
    }

    /**
     * Because the field is primitive, this is false until setReadonly is given a non-null value.
     */
    public boolean getReadonly() {
        return isReadonly;
    }

    public Boolean getSecondaryDefault() {
        return isSecondaryDefault;
    }

    public String getSelectedChildName() {
        return selectedChildName;
    }

    /**
     * Method for check is filter for entities object is shown for all objects.
     * @return Boolean Is filter for entities is activate for all entities  (true) or no (false)
     *
     */
    @Override
    public Boolean getShowOnAllFilterEntityObjects() {
        return showOnAllFilterEntityObjects;
    }

    /**
     * This reads the showOnAllStatues field, and setShowOnAllStatues writes it. Keep both names
     * when renaming, since callers use them as they stand.
     */
    public Boolean getShowOnAllStatuses() {
        return showOnAllStatues;
    }

    @Override
    public List<String> getShowOnFilterEntityObjectIds() {
        // The list is rebuilt from the stored string on each call. To store a new set of ids, use
        // setShowOnFilterEntityObjectIds.
        return Utils.deserializeToList(getShowOnFilterEntityObjectIdsArray());
    }

    /**
     * This method should not be used for set/get the field values, use {@link #getShowOnFilterEntityObjectIds()}
     * instead of it.
     * */
    public String getShowOnFilterEntityObjectIdsArray() {
        return showOnFilterEntityObjectIdsArray;
    }

    public ArrayList<String> getShowOnStatusIds() {
        return showOnStatusIds;
    }

    /**
     * Source entity id for field item
     * @return String - the source entity id of field item.
     * @see Entity
     * */
    @Override
    public String getSourceEntityId() {
        return sourceEntityId;
    }

    /**
     * Check the specification of this field
     * @return String type of this field.
     * */
    @Override
    public String getType() {
        return type;
    }

    public void setAditionalGroupFields(AditionalGroupFields aditionalGroupFields) {
        mAditionalGroupFields = aditionalGroupFields;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setColorCoding(List<ColorCoding> colorCoding) {
        this.colorCoding = colorCoding;
    }

    /**
     * Set internal unique internal id for this field.
     * @param dbId Unique internal id for field item.
     * */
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

    /**
     * Set internal entity id in database for specific field
     * @param entityId internal entity id in database
     *
     * */
    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public void setExtraDetails(Map<String, Object> extraDetails) {
        this.extraDetails = extraDetails;
    }

    /**
     * The matching getter is getIsFiltered, which maps a null stored here to false.
     */
    public void setFiltered(Boolean isFiltered) {
        this.isFiltered = isFiltered;
    }

    public void setFilteredListIds(List<String> filteredListIds) {
        this.filteredListIds = filteredListIds;
    }

    /**
     * Set server id for this field.
     * @param id Server ID
     * */
    public void setId(String id) {
        this.id = id;
    }

    public void setIncludeInReplication(Boolean includeInReplication) {
        this.includeInReplication = includeInReplication;
    }

    /**
     * Method for define field is marked as deleted.
     * @param isDeleted is field deleted. True if is deleted, false if is not.
     *
     */
    public void setIsDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    /**
     * Set default flag for Entity item represented with {@link Entity}
     * @param isEntityDefault flag will be TRUE if is entity default, FALSE if is not.
     */
    public void setIsEntityDefault(Boolean isEntityDefault) {
        this.isEntityDefault = isEntityDefault;
    }

    public void setIsParentField(Boolean isParentField) {
        this.isParentField = isParentField;
    }

    public void setIsRequired(Boolean isRequired) {
        this.isRequired = isRequired;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setKeyboardType(String keyboardType) {
        this.keyboardType = keyboardType;
    }

    public void setListOptions(List<String> listOptions) {
        // Only the serialized string is kept. It is the form that the protected constructor and
        // toString carry.
        listOptionsArray = Utils.serialize(listOptions);
    }

    /**
     * This method should not be used for set/get the field values, use {@link #setListOptions(List)}
     * instead of it. {@link #getListOptions()}
     * */
    public void setListOptionsArray(String listOptionsArray) {
        this.listOptionsArray = listOptionsArray;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnlyEmbedded(Boolean onlyEmbedded) {
        isOnlyEmbedded = onlyEmbedded;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public void setParentField(Map<String, String> parentField) {
        this.parentField = parentField;
    }

    /**
     * A null argument leaves the current value unchanged, because isReadonly is a primitive
     * boolean and unboxing null would throw a NullPointerException.
     */
    public void setReadonly(Boolean readonly) {
        if (readonly != null)
            this.isReadonly = readonly;
    }

    public void setSecondaryDefault(Boolean secondaryDefault) {
        isSecondaryDefault = secondaryDefault;
    }

    public void setSelectedChildName(String selectedChildName) {
        this.selectedChildName = selectedChildName;
    }

    /**
     * Method for define, is filter for entities item is shown for all (true) or not (false)
     * @param showOnAllFilterEntityObjects Defines is filter for entities item is shown for all (true) or not (false)
     *
     */
    public void setShowOnAllFilterEntityObjects(Boolean showOnAllFilterEntityObjects) {
        this.showOnAllFilterEntityObjects = showOnAllFilterEntityObjects;
    }

    public void setShowOnAllStatues(Boolean showOnAllStatues) {
        this.showOnAllStatues = showOnAllStatues;
    }

    public void setShowOnFilterEntityObjectIds(List<String> showOnEntityObjectsIds) {
        // This overwrites the serialized string that getShowOnFilterEntityObjectIds reads back.
        showOnFilterEntityObjectIdsArray = Utils.serialize(showOnEntityObjectsIds);
    }

    /**
     * This method should not be used for set/get the field values, use {@link #setShowOnFilterEntityObjectIds(List)}
     * instead of it. {@link #getShowOnFilterEntityObjectIdsArray()}
     * */
    public void setShowOnFilterEntityObjectIdsArray(String showOnFilterEntityObjectIdsArray) {
        this.showOnFilterEntityObjectIdsArray = showOnFilterEntityObjectIdsArray;
    }

    public void setShowOnStatusIds(ArrayList<String> showOnStatusIds) {
        this.showOnStatusIds = showOnStatusIds;
    }

    /**
     * Define source entity id for field.
     *
     * @param sourceEntityId source entity id
     * @see Entity
     */
    public void setSourceEntityId(String sourceEntityId) {
        this.sourceEntityId = sourceEntityId;
    }

    /**
     * Set specification for this field
     * @param type type of this field
     * */
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // The list options and object ids appear here in their serialized string form, not as
        // lists.
        return "Field{" +
                "dbId=" + dbId +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", key='" + key + '\'' +
                ", type='" + type + '\'' +
                ", isDeleted=" + isDeleted +
                ", isRequired=" + isRequired +
                ", isEntityDefault=" + isEntityDefault +
                ", includeInReplication=" + includeInReplication +
                ", keyboardType='" + keyboardType + '\'' +
                ", sourceEntityId='" + sourceEntityId + '\'' +
                ", listOptionsArray='" + listOptionsArray + '\'' +
                ", showOnAllFilterEntityObjects=" + showOnAllFilterEntityObjects +
                ", showOnFilterEntityObjectIdsArray='" + showOnFilterEntityObjectIdsArray + '\'' +
                ", entityId=" + entityId +
                ", order=" + order +
                ", color=" + color +
                ", isParentField=" + isParentField +
                ", description='" + description + '\'' +
                ", delimiter='" + delimiter + '\'' +
                ", extraDetails=" + extraDetails +
                '}';
    }
    public Field() {}
    /**
     * This leaves dbId, entityId and every flag unset, so the Boolean getters that have no null
     * default return null.
     */
    public Field(String id, String name, String key, String type) {
        this.id = id;
        this.name = name;
        this.key = key;
        this.type = type;
    }

    /**
     * Constructor with all stored values
     * @param dbId Unique internal id for field item.
     * @param id Server ID
     * @param type type of this field
     * @param listOptionsArray Serialized list of the values of a dropdown or list field.
     * @param showOnFilterEntityObjectIdsArray Serialized list of object ids on which this field is shown.
     */
    protected Field(Long dbId, String id, String name, String key, String type, Boolean isDeleted, Boolean isRequired, Boolean isEntityDefault, Boolean includeInReplication, String keyboardType, String sourceEntityId, String listOptionsArray, Boolean showOnAllFilterEntityObjects, String showOnFilterEntityObjectIdsArray, Long entityId) {
        this.dbId = dbId;
        this.id = id;
        this.name = name;
        this.key = key;
        this.type = type;
        this.isDeleted = isDeleted;
        this.isRequired = isRequired;
        this.isEntityDefault = isEntityDefault;
        this.includeInReplication = includeInReplication;
        this.keyboardType = keyboardType;
        this.sourceEntityId = sourceEntityId;
        this.listOptionsArray = listOptionsArray;
        this.showOnAllFilterEntityObjects = showOnAllFilterEntityObjects;
        this.showOnFilterEntityObjectIdsArray = showOnFilterEntityObjectIdsArray;
        this.entityId = entityId;
    }
}
