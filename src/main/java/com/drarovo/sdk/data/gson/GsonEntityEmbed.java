/*
 * Describes an entity embedded in another entity. It carries the base entity id, its own fields
 * and list columns, a label, and two flags that mark it as an embedded group or an embedded list.
 * Gson fills it from the "entity_embeds" array of GsonEntity. Every member is nullable.
 */
package com.drarovo.sdk.data.gson;

import com.drarovo.sdk.data.interfaces.IEntityEmbed;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GsonEntityEmbed implements IEntityEmbed {

    @Expose
    @SerializedName("base_entity_id")
    private String baseEntityId;

    /**
     * The explicit null is the same as Java's default, so when the key is missing this list stays
     * null. Unlike in GsonEntity, it is not an empty list.
     */
    @Expose
    @SerializedName("fields")
    private List<GsonField> fields = null;

    @Expose
    @SerializedName("id")
    private String id;

    /**
     * This is a Boolean, so null means the key was absent, which is different from false. Its
     * accessors keep the "Is" in their names.
     */
    @Expose
    @SerializedName("is_embedded_group")
    private Boolean isEmbeddedGroup;

    @Expose
    @SerializedName("is_embedded_list")
    private Boolean isEmbeddedList;

    @Expose
    @SerializedName("label")
    private String label;

    /**
     * Holds the names of the columns to show when the embed is rendered as a list. It is null when
     * the key is absent.
     */
    @Expose
    @SerializedName("list_fields")
    private List<String> listFields = null;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public List<GsonField> getFields() {
        return fields;
    }

    public String getId() {
        return id;
    }

    public Boolean getIsEmbeddedGroup() {
        return isEmbeddedGroup;
    }

    public Boolean getIsEmbeddedList() {
        return isEmbeddedList;
    }

    public String getLabel() {
        return label;
    }

    public List<String> getListFields() {
        return listFields;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public void setFields(List<GsonField> fields) {
        this.fields = fields;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsEmbeddedGroup(Boolean isEmbeddedGroup) {
        this.isEmbeddedGroup = isEmbeddedGroup;
    }

    public void setIsEmbeddedList(Boolean isEmbeddedList) {
        this.isEmbeddedList = isEmbeddedList;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setListFields(List<String> listFields) {
        this.listFields = listFields;
    }
}
