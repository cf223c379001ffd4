/*
 * Wraps a single ChildDetails value that Gson reads from, or writes to, the JSON key
 * "child_fields".
 */
package com.drarovo.sdk.data.dto;

import com.google.gson.annotations.SerializedName;

/**
 * @exclude
 */

public class ChildDetailsObject {

    @SerializedName ("child_fields")
    private ChildDetails childFields;

    public ChildDetails getChildFields () {
        return childFields;
    }

    public void setChildFields (final ChildDetails childFields) {
        this.childFields = childFields;
    }
}
