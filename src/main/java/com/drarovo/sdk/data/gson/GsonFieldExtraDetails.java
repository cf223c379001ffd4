/*
 * Holds two optional parts that Gson reads from JSON: a default value under "default_value" and
 * selection limits under "selection_limits". Either stays null when its key is absent, so callers
 * must check it before reading through it.
 */
package com.drarovo.sdk.data.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GsonFieldExtraDetails implements Serializable {

    @Expose
    @SerializedName("default_value")
    private GsonFieldDefaultValue defaultValue;

    @Expose
    @SerializedName("selection_limits")
    private GsonFieldSelectionLimits selectionLimits;

    public GsonFieldDefaultValue getDefaultValue() {
        return defaultValue;
    }

    public GsonFieldSelectionLimits getSelectionLimits() {
        return selectionLimits;
    }

    public void setDefaultValue(GsonFieldDefaultValue defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setSelectionLimits(GsonFieldSelectionLimits selectionLimits) {
        this.selectionLimits = selectionLimits;
    }
}
