/*
 * Plain data holder for an audit: local db id, id, name, related entity id, end date, comments and
 * an object count. It has accessors only and no logic. entity_object_counts is the only primitive
 * field, so it reads 0 until it is set.
 */
package com.drarovo.sdk.data.dao;

import com.drarovo.sdk.data.interfaces.IAudit;

import java.util.Date;

public class Audit implements IAudit {

    private Long dbId;

    /**
     * No constructor sets this field, so it stays 0 unless setEntity_object_counts is called.
     */
    private int entity_object_counts;

    private String id;

    private String name;

    private String entityId;

    private Date endDate;

    /**
     * comments is set neither by the five-argument constructor nor by toString, so it appears only
     * through its own accessors.
     */
    private String comments;

    public String getComments() {
        return comments;
    }

    public Long getDbId() {
        return dbId;
    }

    @Override
    public Date getEndDate() {
        return endDate;
    }

    @Override
    public String getEntityId() {
        return entityId;
    }

    public int getEntity_object_counts() {
        return entity_object_counts;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setDbId(Long dbId) {
        this.dbId = dbId;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setEntity_object_counts(int entity_object_counts) {
        this.entity_object_counts = entity_object_counts;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // The printed label is NewAuditData, not Audit, so log searches need that string.
        return "NewAuditData{" +
                "dbId=" + dbId +
                ", entity_object_counts=" + entity_object_counts +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", entityId='" + entityId + '\'' +
                ", endDate=" + endDate +
                '}';
    }

    public Audit() {
    }

    public Audit(Long dbId) {
        this.dbId = dbId;
    }

    /**
     * Sets five fields; entity_object_counts keeps 0 and comments keeps null.
     */
    public Audit(Long dbId, String id, String name, String entityId, Date endDate) {
        this.dbId = dbId;
        this.id = id;
        this.name = name;
        this.entityId = entityId;
        this.endDate = endDate;
    }
}
