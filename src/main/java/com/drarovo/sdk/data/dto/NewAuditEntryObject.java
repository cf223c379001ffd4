/*
 * Wraps a single GetAuditEntry under the JSON key "audit_entry", with a plain getter and setter;
 * the inner value is null until set or deserialized.
 */
package com.drarovo.sdk.data.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NewAuditEntryObject implements Serializable {
    @Expose @SerializedName("audit_entry") private GetAuditEntry newAuditEntry;

    public GetAuditEntry getNewAuditEntry() {
        return newAuditEntry;
    }

    public void setNewAuditEntry(GetAuditEntry newAuditEntry) {
        this.newAuditEntry = newAuditEntry;
    }
}
