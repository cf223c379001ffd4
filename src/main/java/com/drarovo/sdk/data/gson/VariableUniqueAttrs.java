/*
 * Wraps a map of VariableValues by key; the map constructor and the setter keep the caller's map
 * itself, while the no-arg constructor starts with an empty map.
 */
package com.drarovo.sdk.data.gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class VariableUniqueAttrs implements Serializable {
    private Map<String, VariableValues> dataMap = new HashMap<>();

    public VariableUniqueAttrs(Map<String, VariableValues> dataMap) {
        this.dataMap = dataMap;
    }

    public Map<String, VariableValues> getDataMap() {
        return dataMap;
    }

    public void setDataMap(Map<String, VariableValues> dataMap) {
        this.dataMap = dataMap;
    }

    public VariableUniqueAttrs() {
        dataMap = new HashMap<>();
    }
}
