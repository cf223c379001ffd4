/*
 * Holds a default_value list of strings; it declares no accessors, so only reflection, such as
 * Gson's, reaches the field.
 */
package com.drarovo.sdk.data.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GsonFieldDefaultValueMultipleListField implements Serializable {

    @SerializedName("default_value")
    @Expose
    private List<String> defaultValue;

}
