/*
 * Carries paging counts read from JSON by Gson: a group total, the count stored under the
 * "objects" key, a limit and an offset, each with a plain getter and setter.
 */
package com.drarovo.sdk.data.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GsonTotalEntityObject implements Serializable {
    @Expose
    @SerializedName("group_totals")
    private int groupTotal;
    /**
     * Filled from the "objects" key, not from a key named after the field; as a primitive int it
     * stays 0 when the key is absent.
     */
    @Expose
    @SerializedName("objects")
    private int groupTotalFilter;
    @Expose
    @SerializedName("limit")
    private int limit;
    @Expose
    @SerializedName("offset")
    private int offset;

    public int getGroupTotal() {
        return groupTotal;
    }

    public int getGroupTotalFilter() {
        return groupTotalFilter;
    }

    public int getLimit() {
        return limit;
    }

    public int getOffset() {
        return offset;
    }

    public void setGroupTotal(int groupTotal) {
        this.groupTotal = groupTotal;
    }

    public void setGroupTotalFilter(int groupTotalFilter) {
        this.groupTotalFilter = groupTotalFilter;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
