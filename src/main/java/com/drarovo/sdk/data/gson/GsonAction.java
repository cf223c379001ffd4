/*
 * Models one action read from JSON and exposes part of it through IAction. Most members are boxed,
 * so an absent key leaves null rather than false or zero, while extraCalls and fields start as
 * empty lists. An action can hold another GsonAction as its linked action, which may hold one in
 * turn, so the nesting goes as deep as the JSON. Several fields have two getter or setter names
 * that read or write the same field, so a change made through one name shows through the other.
 */
package com.drarovo.sdk.data.gson;

import com.drarovo.sdk.data.dto.ChangeEntityObjectField;
import com.drarovo.sdk.data.interfaces.IAction;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Class required for casting the json to gson. Describes a single action.
 */
public class GsonAction implements IAction {

    @Expose
    private String icon;

    @Expose
    private String name;

    @Expose
    private String key;

    @Expose
    private String id;

    /**
     * Backs getReturnable, getIsReturnable, setReturnable and setIsReturnable; all four touch this
     * one field.
     */
    @SerializedName("is_returnable")
    @Expose
    private Boolean isReturnable;

    /**
     * Backs getAutoReturnable and getIsAutoReturnable, and also setAutoReturnable and
     * setIsAutoReturnable, so either pair sees the same value.
     */
    @SerializedName("is_auto_returnable")
    @Expose
    private Boolean isAutoReturnable;

    /**
     * Starts empty, so it can be iterated when the JSON omits extra_calls; setExtraCalls(null)
     * still makes it null.
     */
    @SerializedName("extra_calls")
    @Expose
    private List<GsonActionExtraCalls> extraCalls = new ArrayList<GsonActionExtraCalls>();

    @Expose
    @SerializedName("will_change_object")
    private Boolean willChangeObject;

    /**
     * Mapped to the fields key; getFields and getActionFields return this same list, and setFields
     * and setActionFields both replace it whole.
     */
    @Expose
    private List<GsonActionField> fields = new ArrayList<GsonActionField>();

    @Expose
    @SerializedName("change_return_name")
    private Boolean changeReturnName;

    @Expose
    @SerializedName("allow_attachment_on_return")
    private Boolean allowAttachmentOnReturn;


    /**
     * Snake_case Java names here and below match their JSON keys directly, so these fields need no
     * SerializedName.
     */
    @Expose
    private FilterByObjectField filter_by_object_field;

    @Expose
    private FilterByStatus filter_by_status;

    @Expose
    @SerializedName("entity_embed_id")
    private String entityEmbedId;

    /**
     * Kept as an Integer, whereas entityId below is a String, so the two ids cannot be compared
     * without conversion.
     */
    @SerializedName("creates_entity_objects_for_entity_with_id")
    @Expose
    private Integer idEntityCreatedFromAction;

    @SerializedName("type")
    @Expose
    private String actionTypeNew;

    @SerializedName("entity_id")
    @Expose
    private String entityId;

    /**
     * Declared as ArrayList, so the setter takes only that concrete type; null when the key is
     * absent.
     */
    @SerializedName("change_entity_object_fields")
    @Expose
    private ArrayList<ChangeEntityObjectField> changeEntityObjectField;

    /**
     * Boxed, so a missing key yields null rather than false.
     */
    @Expose
    private Boolean show_on_all_objects;

    @SerializedName("perform_on_not_returned")
    @Expose
    private Boolean performOnNotReturned;

    @SerializedName("return_name")
    @Expose
    private String returnName;

    /**
     * Stored as a raw String; its accessors keep the g prefix, as does
     * getgOnMobilePopulatingVariableFields for the field below.
     */
    @SerializedName("on_mobile_perform_group_action_before_scan_records")
    @Expose
    private String gOnMobilePerformGroupActionBeforeScanRecords;

    @SerializedName("on_mobile_populating_variable_fields")
    @Expose
    private String gOnMobilePopulatingVariableFields;

    /**
     * Same type as this class, so Gson builds nested linked actions as deep as the JSON goes; a
     * null value ends the chain.
     */
    @SerializedName("linked_action")
    @Expose
    private GsonAction linkedAction;

    @SerializedName("is_creating_entity_objects")
    @Expose
    private Boolean isCreatingEntityObjects;

    @SerializedName("track_gps")
    @Expose
    private Boolean trackGps;

    @SerializedName("allow_attachment_on_open")
    @Expose
    private Boolean allowAttachmentOnOpen;

    /**
     * Gson can use this no-argument constructor, so the initial empty lists are in place before
     * JSON values overwrite them.
     */
    public GsonAction() {
    }

    public String getActionTypeNew() {
        return actionTypeNew;
    }

    public Boolean getAllowAttachmentOnOpen() {
        return allowAttachmentOnOpen;
    }

    public Boolean getAllowAttachmentOnReturn() {
        return allowAttachmentOnReturn;
    }

    /**
     * Same result as getIsAutoReturnable; both read isAutoReturnable.
     */
    public Boolean getAutoReturnable() {
        return isAutoReturnable;
    }

    public ArrayList<ChangeEntityObjectField> getChangeEntityObjectField() {
        return changeEntityObjectField;
    }

    public Boolean getChangeReturnName() {
        return changeReturnName;
    }

    public Boolean getCreatingEntityObjects() {
        return isCreatingEntityObjects;
    }

    public String getEntityEmbedId() {
        return entityEmbedId;
    }

    /**
     * IAction accessor; returns the entity_id value as read, possibly null.
     */
    @Override
    public String getEntityId() {
        return entityId;
    }

    public List<GsonActionExtraCalls> getExtraCalls() {
        return extraCalls;
    }

    public List<GsonActionField> getFields() {
        return fields;
    }

    public FilterByObjectField getFilter_by_object_field() {
        return filter_by_object_field;
    }

    public FilterByStatus getFilter_by_status() {
        return filter_by_status;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    @Override
    public String getId() {
        return id;
    }

    public Integer getIdEntityCreatedFromAction() {
        return idEntityCreatedFromAction;
    }

    /**
     * IAction form of getAutoReturnable.
     */
    @Override
    public Boolean getIsAutoReturnable() {
        return isAutoReturnable;
    }

    /**
     * IAction form of getReturnable; null when is_returnable is absent.
     */
    @Override
    public Boolean getIsReturnable() {
        return isReturnable;
    }

    @Override
    public String getKey() {
        return key;
    }

    /**
     * Returns the nested action object itself, so changes made to it show in this action too.
     */
    public GsonAction getLinkedAction() {
        return linkedAction;
    }

    @Override
    public String getName() {
        return name;
    }

    public Boolean getPerformOnNotReturned() {
        return performOnNotReturned;
    }

    public String getReturnName() {
        return returnName;
    }

    /**
     * Same result as getIsReturnable.
     */
    public Boolean getReturnable() {
        return isReturnable;
    }

    public Boolean getShow_on_all_objects() {
        return show_on_all_objects;
    }

    public Boolean getTrackGps() {
        return trackGps;
    }

    @Override
    public Boolean getWillChangeObject() {
        return willChangeObject;
    }

    public String getgOnMobilePerformGroupActionBeforeScanRecords() {
        return gOnMobilePerformGroupActionBeforeScanRecords;
    }

    public String getgOnMobilePopulatingVariableFields() {
        return gOnMobilePopulatingVariableFields;
    }

    /**
     * Same effect as setFields: the given list replaces the current one rather than being merged
     * into it.
     */
    public void setActionFields(List<GsonActionField> actionFields) {
        this.fields = actionFields;
    }

    public void setActionTypeNew(String actionTypeNew) {
        this.actionTypeNew = actionTypeNew;
    }

    public void setAllowAttachmentOnOpen(Boolean allowAttachmentOnOpen) {
        this.allowAttachmentOnOpen = allowAttachmentOnOpen;
    }

    public void setAllowAttachmentOnReturn(Boolean allowAttachmentOnReturn) {
        this.allowAttachmentOnReturn = allowAttachmentOnReturn;
    }

    /**
     * Same effect as setIsAutoReturnable.
     */
    public void setAutoReturnable(Boolean autoReturnable) {
        isAutoReturnable = autoReturnable;
    }

    public void setChangeEntityObjectField(ArrayList<ChangeEntityObjectField> changeEntityObjectField) {
        this.changeEntityObjectField = changeEntityObjectField;
    }

    public void setChangeReturnName(Boolean changeReturnName) {
        this.changeReturnName = changeReturnName;
    }

    public void setCreatingEntityObjects(Boolean creatingEntityObjects) {
        isCreatingEntityObjects = creatingEntityObjects;
    }

    public void setEntityEmbedId(String entityEmbedId) {
        this.entityEmbedId = entityEmbedId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setExtraCalls(List<GsonActionExtraCalls> extraCalls) {
        this.extraCalls = extraCalls;
    }

    public void setFields(List<GsonActionField> fields) {
        this.fields = fields;
    }

    public void setFilter_by_object_field(FilterByObjectField filter_by_object_field) {
        this.filter_by_object_field = filter_by_object_field;
    }

    public void setFilter_by_status(FilterByStatus filter_by_status) {
        this.filter_by_status = filter_by_status;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIdEntityCreatedFromAction(Integer idEntityCreatedFromAction) {
        this.idEntityCreatedFromAction = idEntityCreatedFromAction;
    }

    /**
     * Same effect as setAutoReturnable.
     */
    public void setIsAutoReturnable(Boolean autoReturnable) {
        isAutoReturnable = autoReturnable;
    }

    /**
     * Same effect as setReturnable.
     */
    public void setIsReturnable(Boolean returnable) {
        isReturnable = returnable;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLinkedAction(GsonAction linkedAction) {
        this.linkedAction = linkedAction;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPerformOnNotReturned(Boolean performOnNotReturned) {
        this.performOnNotReturned = performOnNotReturned;
    }

    public void setReturnName(String returnName) {
        this.returnName = returnName;
    }

    /**
     * Same effect as setIsReturnable.
     */
    public void setReturnable(Boolean returnable) {
        isReturnable = returnable;
    }

    public void setShow_on_all_objects(Boolean show_on_all_objects) {
        this.show_on_all_objects = show_on_all_objects;
    }

    public void setTrackGps(Boolean trackGps) {
        this.trackGps = trackGps;
    }

    public void setWillChangeObject(Boolean willChangeObject) {
        this.willChangeObject = willChangeObject;
    }

    public void setgOnMobilePerformGroupActionBeforeScanRecords(String gOnMobilePerformGroupActionBeforeScanRecords) {
        this.gOnMobilePerformGroupActionBeforeScanRecords = gOnMobilePerformGroupActionBeforeScanRecords;
    }

    public void setgOnMobilePopulatingVariableFields(String gOnMobilePopulatingVariableFields) {
        this.gOnMobilePopulatingVariableFields = gOnMobilePopulatingVariableFields;
    }

    /**
     * IAction accessor returning the same list object as getFields, so edits made through either
     * are seen by both.
     */
    @Override
    public List<GsonActionField> getActionFields() {
        return fields;
    }
}
