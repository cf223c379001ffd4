/*
 * Describes an entity schema: its fields, list columns, allowed attachment kinds, linked and
 * associated entities, embedded entities and behavior flags. Gson fills it through the annotated
 * fields, and it implements IEntity for the getters that interface declares. Code can build one
 * with the plain setters or with the chained with* methods, which return the same instance. The
 * constructor starts four lists out empty. The remaining lists, the map and all the Boolean flags
 * start null until they are set.
 */
package com.drarovo.sdk.data.gson;

import com.drarovo.sdk.data.dto.LinkedEntity;
import com.drarovo.sdk.data.interfaces.IEntity;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GsonEntity implements IEntity {

    /**
     * Starts as an empty list from the constructor. It holds the attachment kind names this entity
     * accepts.
     */
    @Expose
    @SerializedName("allowed_attachments")
    private List<String> allowedAttachments;
    /**
     * Starts as an empty list from the constructor. getFields returns this same list, not a copy.
     */
    @Expose
    private List<GsonField> fields;
    @Expose
    @SerializedName("filter_fields_by")
    private String filterFieldsBy;
    @Expose
    private String icon;
    @Expose
    private String id;
    @Expose
    private String key;
    /**
     * This list is not set in the constructor, so it stays null when the "list_fields" key is
     * absent.
     */
    @Expose
    @SerializedName("list_fields")
    private List<String> listFields;
    @Expose
    private String name;

    /**
     * Linked and associated entities share the LinkedEntity type but come from separate JSON keys.
     */
    @Expose
    @SerializedName("linked_entities")
    private List<LinkedEntity> linkedEntities;

    @Expose
    @SerializedName("associated_entities")
    private List<LinkedEntity> associatedEntities;

    /**
     * The JSON key "show_associated" differs from the field name, so renaming the field alone does
     * not change the wire format.
     */
    @Expose
    @SerializedName("show_associated")
    private Boolean showAssociatedGroups;

    @Expose
    @SerializedName("show_linked")
    private Boolean showLinkedGroups;

    /**
     * A string-to-string map that is not set in the constructor, so it is null when the key is
     * absent.
     */
    @Expose
    @SerializedName("default_status")
    private Map<String, String> defaultStatus;

    /**
     * Not set in the constructor, so it is null when "entity_embeds" is missing. Check for null
     * before iterating.
     */
    @Expose
    @SerializedName("entity_embeds")
    private List<GsonEntityEmbed> entityEmbeds;

    /**
     * The getter and setter for this field are named getEntityBillable and setEntityBillable,
     * without the "is" prefix.
     */
    @Expose
    @SerializedName("is_entity_billable")
    private Boolean isEntityBillable;

    @Expose
    @SerializedName("track_gps")
    private Boolean trackGps;

    /**
     * The JSON key is "require_comment_on_object_delete", while the field and its accessors use
     * the shorter requireCommentOnDelete.
     */
    @Expose
    @SerializedName("require_comment_on_object_delete")
    private Boolean requireCommentOnDelete;

    /**
     * Gson uses this no-arg constructor, so a JSON object that leaves out any of these four keys
     * still gives an empty list rather than null.
     */
    public GsonEntity() {
        this.allowedAttachments = new ArrayList<>();
        this.fields = new ArrayList<>();
        this.linkedEntities = new ArrayList<>();
        this.associatedEntities = new ArrayList<>();
    }

    public List<LinkedEntity> getLinkedEntities() {
        return linkedEntities;
    }

    public List<LinkedEntity> getAssociatedEntities() {
        return associatedEntities;
    }

    public Boolean getShowAssociatedGroups() {
        return showAssociatedGroups;
    }

    public Boolean getShowLinkedGroups() {
        return showLinkedGroups;
    }

    public Map<String, String> getDefaultStatus() {
        return defaultStatus;
    }

    @Override
    public List<GsonField> getFields() {
        return fields;
    }

    public List<GsonEntityEmbed> getEntityEmbeds() {
        return entityEmbeds;
    }

    public Boolean getEntityBillable() {
        return isEntityBillable;
    }

    public Boolean getTrackGps() {
        return trackGps;
    }

    public Boolean getRequireCommentOnDelete() {
        return requireCommentOnDelete;
    }

    @Override
    public List<String> getAllowedAttachments() {
        return allowedAttachments;
    }

    @Override
    public String getFilterFieldsBy() {
        return filterFieldsBy;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public List<String> getListFields() {
        return listFields;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setAllowedAttachments(List<String> allowedAttachments) {
        this.allowedAttachments = allowedAttachments;
    }

    public void setLinkedEntities(List<LinkedEntity> linkedEntities) {
        this.linkedEntities = linkedEntities;
    }

    public void setAssociatedEntities(List<LinkedEntity> associatedEntities) {
        this.associatedEntities = associatedEntities;
    }

    public void setFields(List<GsonField> fields) {
        this.fields = fields;
    }

    public void setFilterFieldsBy(String filterFieldsBy) {
        this.filterFieldsBy = filterFieldsBy;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setListFields(List<String> listFields) {
        this.listFields = listFields;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShowAssociatedGroups(Boolean showAssociatedGroups) {
        this.showAssociatedGroups = showAssociatedGroups;
    }

    public void setShowLinkedGroups(Boolean showLinkedGroups) {
        this.showLinkedGroups = showLinkedGroups;
    }

    public void setDefaultStatus(Map<String, String> defaultStatus) {
        this.defaultStatus = defaultStatus;
    }

    public void setEntityEmbeds(List<GsonEntityEmbed> entityEmbeds) {
        this.entityEmbeds = entityEmbeds;
    }

    public void setEntityBillable(Boolean entityBillable) {
        isEntityBillable = entityBillable;
    }

    public void setTrackGps(Boolean trackGps) {
        this.trackGps = trackGps;
    }

    public void setRequireCommentOnDelete(Boolean requireCommentOnDelete) {
        this.requireCommentOnDelete = requireCommentOnDelete;
    }

    /**
     * Each with method assigns its field and returns this, so calls can be chained. Only eight of
     * the fields have a with form, and the rest need the plain setters.
     */
    public GsonEntity withAllowedAttachments(List<String> allowedAttachments) {
        this.allowedAttachments = allowedAttachments;
        return this;
    }

    public GsonEntity withFields(List<GsonField> fields) {
        this.fields = fields;
        return this;
    }

    public GsonEntity withFilterFieldsBy(String filterFieldsBy) {
        this.filterFieldsBy = filterFieldsBy;
        return this;
    }

    public GsonEntity withIcon(String icon) {
        this.icon = icon;
        return this;
    }

    public GsonEntity withId(String id) {
        this.id = id;
        return this;
    }

    public GsonEntity withKey(String key) {
        this.key = key;
        return this;
    }

    public GsonEntity withListFields(List<String> listFields) {
        this.listFields = listFields;
        return this;
    }

    public GsonEntity withName(String name) {
        this.name = name;
        return this;
    }
}
