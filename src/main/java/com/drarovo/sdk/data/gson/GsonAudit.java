/*
 * Gson-mapped audit record that offers its id, name, entity id and end date through IAudit. The
 * JSON keys entity_id, end_date and entity_object_counts map onto the matching fields.
 */
package com.drarovo.sdk.data.gson;

import com.drarovo.sdk.data.interfaces.IAudit;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class GsonAudit implements IAudit {

    @Expose
    private String id;

    @Expose
    private String name;

    @Expose
    @SerializedName("entity_id")
    private String entityId;

    /**
     * Parsed to a Date by the Gson instance in use, so that instance's date format decides which
     * strings it accepts.
     */
    @Expose
    @SerializedName("end_date")
    private Date endDate;

    /**
     * A primitive int, so a missing entity_object_counts reads as 0.
     */
    @Expose
    @SerializedName("entity_object_counts")
    private int entity_object_counts;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getEntityId() {
        return entityId;
    }

    @Override
    public Date getEndDate() {
        return endDate;
    }

    public int getEntity_object_counts() {
        return entity_object_counts;
    }
}
