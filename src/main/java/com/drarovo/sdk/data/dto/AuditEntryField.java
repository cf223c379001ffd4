/*
 * Holds a value id, a value and a label as strings; it implements Serializable and has no JSON
 * annotations.
 */
package com.drarovo.sdk.data.dto;

import java.io.Serializable;

public class AuditEntryField implements Serializable {

    /**
     * The field name uses snake_case, but its accessors are getValueId and setValueId, and
     * toString prints it under the key value_id.
     */
    private String value_id;
    private String value;
    private String label;
    public AuditEntryField() {

    }
    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public String getValueId() {
        return value_id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setValueId(String value_id) {
        this.value_id = value_id;
    }

    @Override
    public String toString() {
        return "AuditEntryField{" +
                "value_id='" + value_id + '\'' +
                ", value='" + value + '\'' +
                ", label='" + label + '\'' +
                '}';
    }


    /**
     * The argument order is value id, value, label; nulls are stored without checks.
     */
    public AuditEntryField(String value_id, String value, String label) {
        this.value_id = value_id;
        this.value = value;
        this.label = label;

    }
}
