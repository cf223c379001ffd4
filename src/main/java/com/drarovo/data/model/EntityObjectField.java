/*
 * Serializable pair of an id and a display name, which Gson reads from and writes to the JSON keys
 * id and display_name.
 */
package com.drarovo.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EntityObjectField implements Serializable{
    @SerializedName("id")
    private String id;
    @SerializedName("display_name")
    private String display_name;

    /**
     * Getters and setters read and write the fields directly, with no checks.
     */
    public String getDisplay_name() {
        return display_name;
    }

    public String getId() {
        return id;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public void setId(String id) {
        this.id = id;
    }
}
