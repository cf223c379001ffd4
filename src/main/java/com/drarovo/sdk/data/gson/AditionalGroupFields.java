/*
 * Pairs an entity id with a list of keys; the id maps to the entity_id JSON key and the list maps
 * to keys.
 */
package com.drarovo.sdk.data.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Supporting class required to cast the aditional group fields clause of the actionFields.
 */
public class AditionalGroupFields implements Serializable {

    @SerializedName("entity_id")
    @Expose
    public String entityId;

    /**
     * Null until set or read from JSON, so check it before iterating.
     */
    @Expose
    public ArrayList<String> keys;

    public AditionalGroupFields() {
    }

    public String getEntityId() {
        return entityId;
    }

    public ArrayList<String> getKeys() {
        return keys;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setKeys(ArrayList<String> keys) {
        this.keys = keys;
    }

    @Override
    public String toString() {
        // Prints keys before the id and quotes only the id; a null value prints as null.
        return "AditionalGroupFields{" +
                "keys=" + keys +
                ", entityId='" + entityId + '\'' +
                '}';
    }
}
