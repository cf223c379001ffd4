/*
 * Read from JSON by Gson, with is_required and is_filtered mapped onto Boolean fields through
 * @SerializedName. Being wrapper types, these stay null when the reply omits the key, so callers
 * have to tell null apart from false. Serializable, so a field can be stored with Java
 * serialization.
 */
package com.drarovo.sdk.data.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Form field of the depreciation or appreciation settings.
 */
public class GsonDepreciationFormField implements Serializable {

    @Expose
    private String key;

    @Expose
    private String name;

    @Expose
    private String type;

    @Expose
    @SerializedName("is_required")
    private Boolean isRequired;

    @Expose
    @SerializedName("is_filtered")
    private Boolean isFiltered;

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public Boolean getIsRequired() {
        return isRequired;
    }

    public Boolean getIsFiltered() {
        return isFiltered;
    }
}
