package com.drarovo.sdk.data.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An entity object known only by id and display name.
 */
public class SimpleEntityObject implements Serializable {

    @Expose
    private String id;

    @Expose
    @SerializedName("display_name")
    private String displayName;

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }
}
