package com.drarovo.sdk.data.dao;

import com.drarovo.sdk.data.interfaces.IStatus;

/**
 * This class represents Status object with id, name and order.
 * It's used for saving and getting status to and from local database.
 * It's also used for getting state from the server API.
 * */
public class Status  implements IStatus {

    private Long dbId;

    private String id;

    private String name;

    /**
     * entityId is an Integer here, while Field keeps its entityId as a Long.
     */
    private Integer entityId;

    /**
     * No constructor sets order, so it is null until setOrder is called.
     */
    private Integer order;

    public Long getDbId() {
        return dbId;
    }

    @Override
    public Integer getEntityId() {
        return entityId;
    }

    /**
     * Get the id of status, used for saving and loading it from database and server.
     * @return String - the static id of status.
     * */
    @Override
    public String getId() {
        return id;
    }

    /**
     * Get the name of status, used for saving and loading it from database and server.
     * @return String - the name of status.
     * */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Get the order of status.
     * @return Integer order of status.
     * */
    public Integer getOrder() {
        return order;
    }

    /**
     * Method for set the internal database id of status.
     * @param dbId Long internal database id of status.
     * */
    public void setDbId(Long dbId) {
        this.dbId = dbId;
    }

    public void setEntityId(Integer entityId) {
        this.entityId = entityId;
    }

    /**
     * Method for set the id of status
     * @param id String id of the status
     * */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Method for set the name of status
     * @param name String name of the status
     * */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Method for set the order of status
     * @param order Integer order of the status
     * */
    public void setOrder(Integer order) {
        this.order = order;
    }

    /**
     * This returns only the name, so code that shows a status through toString shows its name. It
     * returns null when no name is set.
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * Empty constructor
     */
    public Status() {
    }

    /**
     * Constructor with all stored values
     *
     * @param dbId Internal database id
     * @param id   Server ID
     * @param name Displayed name
     * @param entityId Id of the entity the status belongs to
     * @see com.drarovo.sdk.data.dao.Entity
     */
    public Status(Long dbId, String id, String name, Integer entityId) {
        this.dbId = dbId;
        this.id = id;
        this.name = name;
        this.entityId = entityId;
    }

    public Status(Long dbId) {
        this.dbId = dbId;
    }

    /**
     * This leaves dbId and entityId null. It suits a status known only by its server id and name.
     */
    public Status(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * dbId stays null here, so the object has no local database id until setDbId is called.
     */
    public Status(String id, String name, Integer entityId) {
        this.id = id;
        this.name = name;
        this.entityId = entityId;
    }
}
