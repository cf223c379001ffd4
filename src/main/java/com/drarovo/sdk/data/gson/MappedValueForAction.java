/*
 * Carries an object count, an entity id and a map of field values read from JSON, with plain
 * accessors.
 */
package com.drarovo.sdk.data.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

public class MappedValueForAction implements Serializable {

    @SerializedName("total_objects")
    @Expose
    private Integer totalObjects;

    /**
     * Bound to the "entity_id" key, so the field name and the JSON key differ.
     */
    @SerializedName("entity_id")
    @Expose
    private String entityIdToCreateObject;

    /**
     * Stays an empty map when the key is absent; a JSON null sets it to null. Gson turns Object
     * values into Double for numbers and into maps or lists for nested JSON.
     */
    @SerializedName("field_mapping_values")
    @Expose
    private HashMap<String, Object> fieldMappingValues = new HashMap<>();

    public String getEntityIdToCreateObject() {
        return entityIdToCreateObject;
    }

    public HashMap<String, Object> getFieldMappingValues() {
        return fieldMappingValues;
    }

    public Integer getTotalObjects() {
        return totalObjects;
    }

    public void setEntityIdToCreateObject(String entityIdToCreateObject) {
        this.entityIdToCreateObject = entityIdToCreateObject;
    }

    public void setFieldMappingValues(HashMap<String, Object> fieldMappingValues) {
        this.fieldMappingValues = fieldMappingValues;
    }

    public void setTotalObjects(Integer totalObjects) {
        this.totalObjects = totalObjects;
    }
}
