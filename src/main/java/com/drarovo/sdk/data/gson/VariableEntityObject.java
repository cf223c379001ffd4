/*
 * Wraps a single VariableValues with a getter and setter; null until set.
 */
package com.drarovo.sdk.data.gson;

public class VariableEntityObject {
    private VariableValues values;

    public VariableValues getValues() {
        return values;
    }

    public void setValues(VariableValues values) {
        this.values = values;
    }
}
