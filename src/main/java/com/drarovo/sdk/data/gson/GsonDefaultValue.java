/*
 * Describes a default value as a display name plus the ids of an entity and an object. It
 * implements Serializable so it can be passed wherever Java serialization is used.
 */
package com.drarovo.sdk.data.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GsonDefaultValue implements Serializable {


    /**
     * All three keys are snake_case in the JSON and map to camelCase fields. A missing key leaves
     * its field null.
     */
    @Expose
    @SerializedName("display_name")
    private String displayName;
    @Expose
    @SerializedName("entity_id")
    private String entityId;
    @Expose
    @SerializedName("object_id")
    private String objectId;

    public String getDisplayName() {
        return displayName;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }
}
