/*
 * Holds string key-value pairs, added one at a time or supplied as a whole map.
 */
package com.drarovo.sdk.data.gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class VariableValues implements Serializable {
    private Map<String, String> values = new HashMap<>();

    /**
     * Starts with exactly one entry, since the field initializer has already created the empty
     * map.
     */
    public VariableValues(String key, String value) {
        values.put(key, value);
    }

    public void addValueToMap(String key, String value) {
        values.put(key, value);
    }

    public Map<String, String> getFieldValueMap() {
        return values;
    }

    public void setValueDataMap(Map<String, String> values) {
        this.values = values;
    }

    public VariableValues() {
        values = new HashMap<>();
    }

    /**
     * Uses the caller's map itself, not a copy.
     */
    public VariableValues(Map<String, String> values) {
        this.values = values;
    }
}
