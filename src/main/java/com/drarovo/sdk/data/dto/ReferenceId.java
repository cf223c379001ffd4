/*
 * Pairs an id and an entity id with a display name. Only displayName carries @Expose, so a Gson
 * instance limited to exposed fields reads and writes just "display_name".
 */
package com.drarovo.sdk.data.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReferenceId implements Serializable
{
    public String id;
    public String entityId;
    @Expose @SerializedName("display_name") public String displayName;

    public ReferenceId() {
    }

    /**
     * Parameter order is id, displayName, entityId, which differs from the field order; swapping
     * the last two arguments still compiles but stores each value in the other field.
     */
    public ReferenceId(String id, String displayName, String entityId) {
        this.id = id;
        this.displayName = displayName;
        this.entityId = entityId;
    }

    public ReferenceId(String id) {
        this.id = id;
    }

    /**
     * For new ReferenceId("7") this yields ReferenceId{id='7', entityId='null',
     * displayName='null'}.
     */
    @Override public String toString() {
        return "ReferenceId{" +
                "id='" + id + '\'' +
                ", entityId='" + entityId + '\'' +
                ", displayName='" + displayName + '\'' +
                '}';
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public String getEntityId()
    {
        return entityId;
    }

    public String getId()
    {
        return id;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public void setEntityId(String entityId)
    {
        this.entityId = entityId;
    }

    public void setId(String id)
    {
        this.id = id;
    }

}
