/*
 * Groups AuditExpandDetailObject entries under one entity id, read by Gson from "entity_id" and
 * "entity_objects", and deep-copies the entries on request.
 */
package com.drarovo.sdk.data.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AuditExpandDetailObjects implements Serializable {


    @Expose
    @SerializedName("entity_id")
    private String entityId;

    /**
     * Starts as an empty list, but the setter and constructor store whatever list is passed,
     * including null.
     */
    @SerializedName("entity_objects")
    private List<AuditExpandDetailObject> entityObjects = new ArrayList<>();

    public void setEntityObjects(List<AuditExpandDetailObject> entityObjects) {
        this.entityObjects = entityObjects;
    }

    public AuditExpandDetailObjects(List<AuditExpandDetailObject> entityObjects) {
        this.entityObjects = entityObjects;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public List<AuditExpandDetailObject> getEntityObjects() {
        return entityObjects;
    }

    /**
     * A null entityObjects yields a copy with a new empty list, and each entry is copied through
     * its own makeACopy.
     */
    public AuditExpandDetailObjects makeACopy() {
        List<AuditExpandDetailObject> tempEntityObjects = new ArrayList<>();
        if (this.getEntityObjects() != null) {
            for (AuditExpandDetailObject object : this.getEntityObjects()) {
                tempEntityObjects.add(object.makeACopy());
            }
        }
        return new AuditExpandDetailObjects(tempEntityObjects);
    }

    public AuditExpandDetailObjects() {
    }
}
