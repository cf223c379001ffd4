/*
 * Describes one calendar item as Gson maps it: start and end dates as strings, background and text
 * colours, a display name, an object id, the related entity object and entity, and an action
 * object. Accessors only store and return values, and toString builds a debug string from most
 * fields.
 */
package com.drarovo.sdk.data.dto;

import com.drarovo.sdk.data.dao.ActionObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CalendarObject implements Serializable {

    /**
     * Dates and colours are raw strings with no parsing or format check.
     */
    @Expose
    @SerializedName("start_date")
    private String startDate;
    @Expose
    @SerializedName("end_date")
    private String endDate;
    @Expose
    @SerializedName("bg_color")
    private String bgColor;
    @Expose
    @SerializedName("text_color")
    private String textColor;
    @Expose
    @SerializedName("display_name")
    private String displayName;
    @Expose
    @SerializedName("object_id")
    private String objectId;
    @Expose
    @SerializedName("entity_object")
    private SimpleEntityObject entityObject;
    @Expose
    private SimpleEntity entity;
    /**
     * The m prefix is only in the Java name; the JSON key is "action_object", and the accessors
     * drop the prefix.
     */
    @Expose
    @SerializedName("action_object")
    private ActionObject mActionObject;

    public ActionObject getActionObject() {
        return mActionObject;
    }

    public void setActionObject(ActionObject mActionObject) {
        this.mActionObject = mActionObject;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public SimpleEntityObject getEntityObject() {
        return entityObject;
    }

    public void setEntityObject(SimpleEntityObject entityObject) {
        this.entityObject = entityObject;
    }

    public SimpleEntity getEntity() {
        return entity;
    }

    public void setEntity(SimpleEntity entity) {
        this.entity = entity;
    }

    /**
     * Leaves out displayName and the action object; null fields print as the text null, so an
     * unset startDate shows startDate='null', while entityObject and entity use their own
     * toString.
     */
    @Override
    public String toString() {
        return "CalendarObject{" +
                "startDate='" + startDate + '\'' +
                ", endDate='" + endDate + '\'' +
                ", bgColor='" + bgColor + '\'' +
                ", textColor='" + textColor + '\'' +
                ", objectId='" + objectId + '\'' +
                ", entityObject=" + entityObject +
                ", entity=" + entity +
                '}';
    }
}
