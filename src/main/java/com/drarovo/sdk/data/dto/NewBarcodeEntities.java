/*
 * Maps string keys to BarcodeEntityObject values under the JSON key "entities".
 */
package com.drarovo.sdk.data.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class NewBarcodeEntities implements Serializable {

    /**
     * Starts as an empty HashMap, so an absent key yields an empty map rather than null;
     * setEntities replaces the whole map.
     */
    @Expose @SerializedName("entities") private Map<String, BarcodeEntityObject> entities = new HashMap<>();

    public Map<String, BarcodeEntityObject> getEntities() {
        return entities;
    }

    public void setEntities(Map<String, BarcodeEntityObject> entities) {
        this.entities = entities;
    }
}
