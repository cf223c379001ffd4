/*
 * Describes a field change with an id, type, key, change type and filtered list ids, and can nest
 * another instance of itself under "entity", so the same shape repeats one level down.
 */
package com.drarovo.sdk.data.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ChangeEntityObjectField implements Serializable {

    @Expose
    private String id;

    @Expose
    private String type;

    @Expose
    @SerializedName("change_type")
    private String changeType;

    @Expose
    @SerializedName("filtered_list_ids")
    private List<String> filteredListIds;

    public List<String> getFilteredListIds() {
        return filteredListIds;
    }

    public void setFilteredListIds(List<String> filteredListIds) {
        this.filteredListIds = filteredListIds;
    }

    @Expose
    private String key;

    /**
     * Self-typed, so Gson reads nested "entity" objects to any depth; each level can itself hold
     * an entity.
     */
    @Expose
    private ChangeEntityObjectField entity;

    public ChangeEntityObjectField getEntity() {
        return entity;
    }

    public void setEntity(ChangeEntityObjectField entity) {
        this.entity = entity;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getChangeType() {
        return changeType;
    }

    public void setChangeType(String changeType) {
        this.changeType = changeType;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Leaves out type and filteredListIds and recurses into entity, so a two-level chain prints
     * one ChangeEntityObjectField{...} inside another.
     */
    @Override
    public String toString() {
        return "ChangeEntityObjectField{" +
                "id='" + id + '\'' +
                ", key='" + key + '\'' +
                ", changeType='" + changeType + '\'' +
                ", entity=" + entity +
                '}';
    }
}
