/*
 * Binds one status record from JSON (id, entity_id, order and name) and serves three of those
 * values through IStatus; order is reachable only through this class.
 */
package com.drarovo.sdk.data.gson;

import com.drarovo.sdk.data.interfaces.IStatus;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GsonStatus implements IStatus {

    @Expose
    private String id;

    /**
     * Boxed, so it is null when "entity_id" is missing, which callers of getEntityId must expect.
     */
    @Expose
    @SerializedName("entity_id")
    private Integer entityId;

    /**
     * Stored as given; nothing here sorts statuses by it or checks that it is unique.
     */
    @Expose
    private Integer order;

    @Expose
    private String name;

    @Override
    public Integer getEntityId() {
        return entityId;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public Integer getOrder() {
        return order;
    }

    public void setEntityId(Integer entityId) {
        this.entityId = entityId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }
}
