/*
 * Identifies one object an attachment is linked to by its id, entity id and display name. toString
 * quotes all three values.
 */
package com.drarovo.sdk.data.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GsonAttachedToObject {

    @Expose
    @SerializedName("display_name")
    private String displayName;

    @Expose
    @SerializedName("entity_id")
    private String entityId;

    @Expose
    private String id;

    public String getDisplayName() {
        return displayName;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getId() {
        return id;
    }

    public void setDisplayName(final String displayName) {
        this.displayName = displayName;
    }

    public void setEntityId(final String entityId) {
        this.entityId = entityId;
    }

    public void setId(final String id) {
        this.id = id;
    }

    /**
     * A null field prints as 'null' inside the quotes, because StringBuilder.append of a null
     * String writes the text null.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("GsonAttachedToObject{");
        sb.append("id='").append(id).append('\'');
        sb.append(", entityId='").append(entityId).append('\'');
        sb.append(", displayName='").append(displayName).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
