package com.drarovo.sdk.data.dao;

import com.drarovo.sdk.data.interfaces.INotification;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * This class represent notification.
 * */
public class Notification implements INotification {

    /**
     * This field represent internal ID in DB for notification.
     * */
    private Long dbId;

    /**
     * This field represent server side ID for notification.
     * */
    private String id;

    private Date date;

    private String notificationName;

    private String description;

    private Boolean isRead;

    private String audit_id;
    /**
     * object_ids, entity and unreadNotificationCount are not taken by any constructor and stay
     * null until their setters run.
     */
    private ArrayList<String> object_ids;
    private HashMap<String, String> entity;
    private Integer unreadNotificationCount;
    /**
     * This is a primitive, so every notification starts unselected. No constructor sets it; only
     * setSelected and toggleSelection change it.
     */
    private boolean isSelected;

    @Override
    public String getAudit_id() {
        return audit_id;
    }
    public Date getDate() {
        return date;
    }

    /**
     * Get the internal id of specific notification item
     * @return Long - the internal id of notification item.
     * */
    public Long getDbId() {
        return dbId;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public HashMap<String, String> getEntity() {
        return entity;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Boolean getIsRead() {
        return isRead;
    }

    @Override
    public String getNotificationName() {
        return notificationName;
    }

    public ArrayList<String> getObject_ids() {
        return object_ids;
    }

    /**
     * getRead and getIsRead both return the same isRead field. Likewise setRead and setIsRead both
     * write it, so a change made through either pair is seen by the other.
     */
    public Boolean getRead() {
        return isRead;
    }

    public Integer getUnreadNotificationCount() {
        return unreadNotificationCount;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setAudit_id(String audit_id) {
        this.audit_id = audit_id;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setDbId(Long dbId) {
        this.dbId = dbId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEntity(HashMap<String, String> entity) {
        this.entity = entity;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsRead(Boolean read) {
        isRead = read;
    }

    public void setNotificationName(String notificationName) {
        this.notificationName = notificationName;
    }

    public void setObject_ids(ArrayList<String> object_ids) {
        this.object_ids = object_ids;
    }

    /**
     * This writes the same field as setIsRead.
     */
    public void setRead(Boolean read) {
        isRead = read;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setUnreadNotificationCount(Integer unreadNotificationCount) {
        this.unreadNotificationCount = unreadNotificationCount;
    }

    /**
     * This flips the current selection. Calling it twice restores the original state.
     */
    public void toggleSelection() {
        isSelected = !isSelected;
    }

    public Notification() {}
    public Notification(Long dbId) {
        this.dbId = dbId;
    }
    /**
     * Constructor with all stored values
     * @param dbId Unique internal id for notification item.
     * @param id Server ID
     * @param date Date of the notification
     * @param notificationName Displayed name
     * @param description Description of the notification
     * @param isRead Flag is that notification already read by user
     * @see #getIsRead()
     * @param audit_id ID of the audit the notification belongs to
     */
    public Notification(Long dbId, String id, Date date, String notificationName, String description, Boolean isRead, String audit_id) {
        this.dbId = dbId;
        this.id = id;
        this.date = date;
        this.notificationName = notificationName;
        this.description = description;
        this.isRead = isRead;
        this.audit_id = audit_id;
    }
}
