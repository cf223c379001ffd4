/*
 * Holds one page of audit-history entries as Gson maps it from JSON: the total_count number and
 * the audit_histories array of GsonEntityObjectAuditHistory items.
 */
package com.drarovo.sdk.data.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GsonEntityObjectAuditHistories {
    /**
     * Primitive int, so an absent total_count leaves 0 rather than null.
     */
    @SerializedName("total_count")
    @Expose
    private int totalCount;

    /**
     * Has no initializer, so it stays null, not empty, when the JSON has no audit_histories key.
     */
    @SerializedName("audit_histories")
    @Expose
    private ArrayList<GsonEntityObjectAuditHistory> gsonEntityObjectAuditHistories;

    public ArrayList<GsonEntityObjectAuditHistory> getGsonEntityObjectAuditHistories() {
        return gsonEntityObjectAuditHistories;
    }

    public void setGsonEntityObjectAuditHistories(ArrayList<GsonEntityObjectAuditHistory> gsonEntityObjectAuditHistories) {
        this.gsonEntityObjectAuditHistories = gsonEntityObjectAuditHistories;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
