/*
 * Holds a field map and status ids in public fields with no accessors; both start null.
 */
package com.drarovo.sdk.data.gson;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class FilterByStatus implements Serializable {

    @Expose
    public Map<String, Object> field;

    @Expose
    public List<String> status_ids;

    public FilterByStatus() {
    }

}
