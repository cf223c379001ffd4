/*
 * Maps one notification JSON object onto fields that back the INotification accessors. Gson fills
 * them by reflection, and the getters and setters pass values through unchanged. Some JSON keys
 * come through @SerializedName; the rest use the field name as the key. The read flag can be
 * reached through two getter and setter pairs that share one field.
 */
package com.drarovo.sdk.data.gson;

import com.drarovo.sdk.data.interfaces.INotification;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class GsonNotification implements INotification {

    @Expose
    private String id;

    @Expose
    private String date;

    @Expose
    @SerializedName("notification_name")
    private String notificationName;

    @Expose
    private String description;

    /**
     * Boxed, so null means the JSON had no "is_read" key. getIsRead and getRead both return this
     * field, and setIsRead and setRead both write it.
     */
    @Expose
    @SerializedName("is_read")
    private Boolean isRead;

    /**
     * Carried on each notification object as the JSON gives it; nothing here keeps it in step with
     * other notifications.
     */
    @Expose
    @SerializedName("unread_notifications_count")
    private Integer unreadNotificationsCount;

    /**
     * Stored as a HashMap and null when the key is absent.
     */
    @Expose
    private HashMap<String, String> entity;

    @Expose
    @SerializedName("audit_id")
    private String audit_id;

    @Expose
    private ArrayList<String> object_ids;

    @Override
    public String getAudit_id() {
        return audit_id;
    }

    public String getDate()
    {
        return date;
    }

    @Override
    public String getDescription()
    {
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

    public Boolean getRead() {
        return isRead;
    }

    public Integer getUnreadNotificationsCount() {
        return unreadNotificationsCount;
    }

    public void setAudit_id(String audit_id) {
        this.audit_id = audit_id;
    }

    public void setDate(String date) {
        this.date = date;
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

    public void setIsRead(Boolean isRead) {
        this.isRead = isRead;
    }

    public void setNotificationName(String notificationName) {
        this.notificationName = notificationName;
    }

    public void setObject_ids(ArrayList<String> object_ids) {
        this.object_ids = object_ids;
    }

    public void setRead(Boolean read) {
        isRead = read;
    }

    public void setUnreadNotificationsCount(Integer unreadNotificationsCount) {
        this.unreadNotificationsCount = unreadNotificationsCount;
    }
}
