/*
 * A one-field wrapper for the audit fields string. It exists so the string can be nested under the
 * "fields" key of an audit entry.
 */
package com.drarovo.sdk.data.gson;

import java.io.Serializable;

public class GsonAuditEntryStringFields implements Serializable {

    /**
     * This is public and unannotated. GsonAuditEntry reads and writes it directly.
     */
    public String fields;

    @Override
    public String toString() {
        return "GsonAuditEntryStringFields{" +
                "fields='" + fields + '\'' +
                '}';
    }
}
