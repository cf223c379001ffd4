/*
 * Read-only value that Gson fills from JSON: the value's id and name, the parent_id of the value
 * it sits under, and the is_selected flag.
 */
package com.drarovo.sdk.data.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One selectable value of an audit filter field.
 */
public class NewAuditFilterFieldValue implements Serializable {

    @Expose
    private String id;

    @Expose
    private String name;

    @Expose
    @SerializedName("parent_id")
    private String parentId;

    /**
     * A primitive boolean, so a missing is_selected reads as false.
     */
    @Expose
    @SerializedName("is_selected")
    private boolean selected;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getParentId() {
        return parentId;
    }

    public boolean isSelected() {
        return selected;
    }
}
