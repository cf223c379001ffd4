/*
 * Builds a request body of unique attributes, each a VariableValues keyed by name, plus string
 * action fields; both maps start empty.
 */
package com.drarovo.sdk.data.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class VariableRequestData implements Serializable {

    @SerializedName("unique_attrs")
    @Expose
    private Map<String, VariableValues> unique_attrs = new HashMap<>();

    @SerializedName("action_fields")
    @Expose
    private HashMap<String, String> action_fields = new HashMap<>();

    /**
     * Adds into whichever map is current, replacing any entry under the same key; after
     * setUnique_attrs(null) this throws NullPointerException.
     */
    public void addElementToUnique(String key, VariableValues value) {
        unique_attrs.put(key, value);
    }

    public HashMap<String, String> getAction_fields() {
        return action_fields;
    }

    public Map<String, VariableValues> getUnique_attrs() {
        return unique_attrs;
    }

    public void setAction_fields(HashMap<String, String> action_fields) {
        this.action_fields = action_fields;
    }

    public void setUnique_attrs(Map<String, VariableValues> unique_attrs) {
        this.unique_attrs = unique_attrs;
    }
}
