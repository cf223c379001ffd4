/*
 * Describes one field definition as Gson maps it from JSON and implements IField for the rest of
 * the SDK. Each member is read straight from the JSON key named in its SerializedName, with no
 * conversion or checks. Collection members start as empty lists and maps, so a freshly built
 * field, or one whose JSON omits those keys, yields empty collections, while boxed flags stay null
 * when absent. Values can be set with plain setters or the chained with... methods, which return
 * this so several can be set in one expression.
 */
package com.drarovo.sdk.data.gson;

import com.drarovo.sdk.data.interfaces.IField;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GsonField implements IField {

    @Expose
    @SerializedName("additional_group_fields")
    private AditionalGroupFields additionalGroupFields;

    @Expose
    @SerializedName("color")
    private String color;


    /**
     * Initialized empty, like every collection here, so code can iterate without a null check
     * unless a setter later stores null.
     */
    @Expose
    @SerializedName("color_codings")
    private List<ColorCoding> colorCodings = new ArrayList<>();

    @Expose
    @SerializedName("delimiter")
    private String delimiter;

    @Expose
    @SerializedName("description")
    private String description;

    /**
     * Boxed Boolean: null means the key was absent and must be handled apart from false, since
     * unboxing null throws NullPointerException; the same holds for every Boolean member below.
     */
    @Expose
    @SerializedName("disable_me")
    private Boolean disableMe;

    /**
     * Untyped map, so nested JSON lands here as whatever structures Gson's default Object handling
     * builds; numbers come back as Double, for example a JSON 3 is read as 3.0, so readers must
     * cast values.
     */
    @Expose
    @SerializedName("extra_details")
    private Map<String, Object> extraDetails = new HashMap<>();

    /**
     * filteredListIds, listOptions, showOnFilterEntityObjectIds and showOnStatusIds all hold plain
     * strings; nothing in this class parses them into other types.
     */
    @Expose
    @SerializedName("filtered_list_ids")
    private List<String> filteredListIds = new ArrayList<>();

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("include_in_replication")
    private Boolean includeInReplication;

    @Expose
    @SerializedName("is_deleted")
    private Boolean isDeleted;

    @Expose
    @SerializedName("is_entity_default")
    private Boolean isEntityDefault;

    @Expose
    @SerializedName("is_filtered")
    private Boolean isFiltered;

    @Expose
    @SerializedName("is_only_embedded")
    private Boolean isOnlyEmbedded;

    @Expose
    @SerializedName("is_parent_field")
    private Boolean isParentField;

    @Expose
    @SerializedName("is_readonly")
    private Boolean isReadonly;

    @Expose
    @SerializedName("is_required")
    private Boolean isRequired;

    @Expose
    @SerializedName("is_secondary_default")
    private Boolean isSecondaryDefault;

    @Expose
    @SerializedName("key")
    private String key;

    @Expose
    @SerializedName("keyboard_type")
    private String keyboardType;

    @Expose
    @SerializedName("list_options")
    private List<String> listOptions = new ArrayList<>();

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * No SerializedName, so the JSON key is the Java name order; Integer, so absence shows as
     * null.
     */
    @Expose
    private Integer order;

    /**
     * Unlike extraDetails, its values are typed as String.
     */
    @Expose
    @SerializedName("parent_field")
    private Map<String, String> parentField = new HashMap<>();

    /**
     * Read as null when show_on_all_filter_entity_objects is absent, so
     * getShowOnAllFilterEntityObjects can hand null to IField callers.
     */
    @Expose
    @SerializedName("show_on_all_filter_entity_objects")
    private Boolean showOnAllFilterEntityObjects;

    @Expose
    @SerializedName("show_on_all_statuses")
    private Boolean showOnAllStatuses;

    @Expose
    @SerializedName("show_on_filter_entity_object_ids")
    private List<String> showOnFilterEntityObjectIds = new ArrayList<>();

    /**
     * The only list declared as the concrete ArrayList; its getter and setter use that type too,
     * so a caller holding another List implementation must copy it first.
     */
    @Expose
    @SerializedName("show_on_status_ids")
    private ArrayList<String> showOnStatusIds = new ArrayList<>();

    @Expose
    @SerializedName("source_entity_id")
    private String sourceEntityId;

    @Expose
    @SerializedName("type")
    private String type;

    /**
     * Gson calls this no-arg constructor when building an instance, so the empty collection
     * initializers apply before JSON values overwrite them.
     */
    public GsonField() {
        super();
    }

    public AditionalGroupFields getAdditionalGroupFields() {
        return additionalGroupFields;
    }

    public String getColor() {
        return color;
    }

    public List<ColorCoding> getColorCodings() {
        return colorCodings;
    }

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
     * Returns the map itself, not a copy, so edits through it change this field.
     */
    @Override
    public Map<String, Object> getExtraDetails() {
        return extraDetails;
    }

    public List<String> getFilteredListIds() {
        return filteredListIds;
    }

    @Override
    public String getId() {
        return id;
    }

    public Boolean getIncludeInReplication() {
        return includeInReplication;
    }

    @Override
    public Boolean getIsDeleted() {
        return isDeleted;
    }

    public Boolean getIsEntityDefault() {
        return isEntityDefault;
    }

    @Override
    public Boolean getIsFiltered() {
        return isFiltered;
    }

    public Boolean getIsParentField() {
        return isParentField;
    }

    @Override
    public Boolean getIsRequired() {
        return isRequired;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getKeyboardType() {
        return keyboardType;
    }

    /**
     * As with every collection getter here, the live list is returned, so adding to it changes
     * this field's options.
     */
    @Override
    public List<String> getListOptions() {
        return listOptions;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Reads the isOnlyEmbedded field; the getter drops the is prefix, as getReadonly and
     * getSecondaryDefault also do.
     */
    public Boolean getOnlyEmbedded() {
        return isOnlyEmbedded;
    }

    public Integer getOrder() {
        return order;
    }

    public Map<String, String> getParentField() {
        return parentField;
    }

    public Boolean getReadonly() {
        return isReadonly;
    }

    public Boolean getSecondaryDefault() {
        return isSecondaryDefault;
    }

    @Override
    public Boolean getShowOnAllFilterEntityObjects() {
        return showOnAllFilterEntityObjects;
    }

    public Boolean getShowOnAllStatuses() {
        return showOnAllStatuses;
    }

    @Override
    public List<String> getShowOnFilterEntityObjectIds() {
        return showOnFilterEntityObjectIds;
    }

    public ArrayList<String> getShowOnStatusIds() {
        return showOnStatusIds;
    }

    @Override
    public String getSourceEntityId() {
        return sourceEntityId;
    }

    @Override
    public String getType() {
        // type is kept as raw text; this class does not check it against any set of values.
        return type;
    }

    public void setAdditionalGroupFields(AditionalGroupFields additionalGroupFields) {
        this.additionalGroupFields = additionalGroupFields;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Setters store the reference passed in without copying, so later changes to the caller's list
     * or map show up here; null is accepted and replaces the empty default.
     */
    public void setColorCodings(List<ColorCoding> colorCodings) {
        this.colorCodings = colorCodings;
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
        this.extraDetails = extraDetails;
    }

    public void setFilteredListIds(List<String> filteredListIds) {
        this.filteredListIds = filteredListIds;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIncludeInReplication(Boolean includeInReplication) {
        this.includeInReplication = includeInReplication;
    }

    public void setIsDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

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
        this.listOptions = listOptions;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The JSON key is_only_embedded is fixed by SerializedName on the field, whatever these
     * accessor names are.
     */
    public void setOnlyEmbedded(Boolean isOnlyEmbedded) {
        this.isOnlyEmbedded = isOnlyEmbedded;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public void setParentField(Map<String, String> parentField) {
        this.parentField = parentField;
    }

    public void setReadonly(Boolean isReadonly) {
        this.isReadonly = isReadonly;
    }

    public void setSecondaryDefault(Boolean isSecondaryDefault) {
        this.isSecondaryDefault = isSecondaryDefault;
    }

    public void setShowOnAllFilterEntityObjects(Boolean showOnAllFilterEntityObjects) {
        this.showOnAllFilterEntityObjects = showOnAllFilterEntityObjects;
    }

    public void setShowOnAllStatuses(Boolean showOnAllStatuses) {
        this.showOnAllStatuses = showOnAllStatuses;
    }

    public void setShowOnFilterEntityObjectIds(List<String> showOnFilterEntityObjectIds) {
        this.showOnFilterEntityObjectIds = showOnFilterEntityObjectIds;
    }

    public void setShowOnStatusIds(ArrayList<String> showOnStatusIds) {
        this.showOnStatusIds = showOnStatusIds;
    }

    public void setSourceEntityId(String sourceEntityId) {
        this.sourceEntityId = sourceEntityId;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * @param id The id
     */
    public GsonField withId(String id) {
        // The with... methods assign the same fields as the setters and return this, so calls
        // chain, for example new GsonField().withId("a").withKey("b") sets both; only eleven
        // fields have a with... form, and others such as color or order need the plain setter.
        this.id = id;
        return this;
    }

    /**
     * @param isDeleted The deleted
     */
    public GsonField withIsDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
        return this;
    }

    /**
     * @param isRequired The is_required
     */
    public GsonField withIsRequired(Boolean isRequired) {
        this.isRequired = isRequired;
        return this;
    }

    /**
     * @param key The key
     */
    public GsonField withKey(String key) {
        this.key = key;
        return this;
    }

    /**
     * @param keyboardType The keyboardType
     */
    public GsonField withKeyboardType(String keyboardType) {
        this.keyboardType = keyboardType;
        return this;
    }

    /**
     * @param listOptions The listOptions
     */
    public GsonField withListOptions(List<String> listOptions) {
        // Stores the given list as is, so a null argument replaces the empty default and
        // getListOptions then returns null.
        this.listOptions = listOptions;
        return this;
    }

    /**
     * @param name The name
     */
    public GsonField withName(String name) {
        this.name = name;
        return this;
    }

    /**
     * @param showOnAllFilterEntityObjects The show_on_all_filter_entity_objects
     */
    public GsonField withShowOnAllFilterEntityObjects(Boolean showOnAllFilterEntityObjects) {
        this.showOnAllFilterEntityObjects = showOnAllFilterEntityObjects;
        return this;
    }

    /**
     * @param showOnFilterEntityObjectIds The show_on_filter_entity_object_ids
     */
    public GsonField withShowOnFilterEntityObjectIds(List<String> showOnFilterEntityObjectIds) {
        this.showOnFilterEntityObjectIds = showOnFilterEntityObjectIds;
        return this;
    }

    /**
     * @param sourceEntityId The source_entity_id
     */
    public GsonField withSourceEntityId(String sourceEntityId) {
        this.sourceEntityId = sourceEntityId;
        return this;
    }

    /**
     * @param type The type
     */
    public GsonField withType(String type) {
        this.type = type;
        return this;
    }
}
