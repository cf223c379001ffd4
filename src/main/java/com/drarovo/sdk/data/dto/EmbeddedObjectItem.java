/*
 * One entry of an embedded-object list as Gson reads it from the keys "id", "display_name" and
 * "display_with_secondary", plus a local checked flag.
 */
package com.drarovo.sdk.data.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * @exclude
 */

 @SuppressWarnings ("unused")
public class EmbeddedObjectItem implements Serializable {


    @SerializedName ("id")
    @Expose
    private String  id;
    @SerializedName ("display_with_secondary")
    @Expose
    private String  displayWithSecondary;

    @SerializedName ("display_name")
    @Expose
    private String  displayName;
    // Has neither @Expose nor @SerializedName and starts false; a Gson instance that excludes
    // unexposed fields neither reads nor writes it, so there it changes only through setChecked.
    private boolean isChecked;

    public String getDisplayName () {
        return displayName;
    }

    public String getDisplayWithSecondary () {
        return displayWithSecondary;
    }

    public String getId () {
        return id;
    }

    public boolean isChecked () {
        return isChecked;
    }

    public void setChecked (final boolean checked) {
        isChecked = checked;
    }

    public void setDisplayName (final String displayName) {
        this.displayName = displayName;
    }

    public void setDisplayWithSecondary (final String displayWithSecondary) {
        this.displayWithSecondary = displayWithSecondary;
    }

    public void setId (final String id) {
        this.id = id;
    }
}
