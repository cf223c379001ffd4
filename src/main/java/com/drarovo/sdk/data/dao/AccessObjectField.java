/*
 * Plain data holder for one field attached to an action: a numeric dbId, a string id, a key, a
 * position, a category name and an actionId. It does no work of its own. Values enter through the
 * setters or one of three constructors and leave through the getters and toString. Every field is
 * a reference type and stays null until set.
 */
package com.drarovo.sdk.data.dao;

/**
 * AccessObjectField - field which is a part of action.
 * Fields:
 *      1. dbId --> Long
 *      2. id --> String
 *      3. key --> String
 *      4. order --> Integer
 *      5. categoryname --> String
 *      6. actionId --> Long
 */
public class AccessObjectField {

    private Long dbId;
    private String id;
    private String key;
    /**
     * order is a boxed Integer, so unlike an int it can be null; code that unboxes it must check
     * for null first.
     */
    private Integer order;
    private String categoryName;

    private Long actionId;


    public AccessObjectField() {
    }


    public Long getActionId() {
        return this.actionId;
    }

    public String getCategoryName() {
        return this.categoryName;
    }


    public Long getDbId() {
        return this.dbId;
    }

    public String getId() {
        return this.id;
    }

    public String getKey() {
        return this.key;
    }

    public Integer getOrder() {
        return this.order;
    }

    public void setActionId(Long actionId) {
        this.actionId = actionId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setDbId(Long dbId) {
        this.dbId = dbId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    @Override
    public String toString() {
        // Strings are quoted in the output and numbers are not; a field that is still null prints
        // as null.
        return "AccessObjectField{" +
                "dbId=" + dbId +
                ", id='" + id + '\'' +
                ", key='" + key + '\'' +
                ", order=" + order +
                ", categoryName='" + categoryName + '\'' +
                ", actionId=" + actionId +
                '}';
    }

    /**
     * Sets only dbId; the other five fields stay null.
     */
    public AccessObjectField(Long dbId) {
        this.dbId = dbId;
    }

    /**
     * Assigns all six values in declaration order without checks, so null arguments are stored as
     * given.
     */
    public AccessObjectField(Long dbId, String id, String key, Integer order,
                             String categoryName, Long actionId) {
        this.dbId = dbId;
        this.id = id;
        this.key = key;
        this.order = order;
        this.categoryName = categoryName;
        this.actionId = actionId;
    }
}
