/*
 * Holds a field description as a map and the object ids it applies to; both stay null until set or
 * read from JSON.
 */
package com.drarovo.sdk.data.gson;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class FilterByObjectField implements Serializable {

    @Expose
    private Map<String, Object> field;

    @Expose
    private List<String> object_ids;

    public FilterByObjectField() {
    }

    /**
     * Uses the raw Map type, so keys read back are not typed as String.
     */
    public Map getField() {
        return field;
    }

    public List<String> getObject_ids() {
        return object_ids;
    }

    public void setField(Map field) {
        this.field = field;
    }

    public void setObject_ids(List<String> object_ids) {
        this.object_ids = object_ids;
    }
}
