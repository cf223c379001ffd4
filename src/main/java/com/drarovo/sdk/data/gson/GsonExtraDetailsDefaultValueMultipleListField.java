/*
 * Wraps a single default_value holding a GsonFieldDefaultValueMultipleListField; the class is
 * package-private, so only code in this package can use it.
 */
package com.drarovo.sdk.data.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

class GsonExtraDetailsDefaultValueMultipleListField implements Serializable {

    @SerializedName("default_value")
    @Expose
    private GsonFieldDefaultValueMultipleListField defaultValue;

    /**
     *
     * @return
     * The defaultValue
     */
    public GsonFieldDefaultValueMultipleListField getDefaultValue() {
        return defaultValue;
    }

    /**
     *
     * @param defaultValue
     * The default_value
     */
    public void setDefaultValue(GsonFieldDefaultValueMultipleListField defaultValue) {
        this.defaultValue = defaultValue;
    }

}
