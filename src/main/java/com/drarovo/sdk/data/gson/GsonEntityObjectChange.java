package com.drarovo.sdk.data.gson;

import com.drarovo.sdk.data.dao.Action;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.Field;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One recorded change of a value. The time, the author and both the old and new values are kept as
 * raw strings, with no parsing or type check.
 */
public class GsonEntityObjectChange {

    /**
     * Each string is null when its key is absent, so a change with no "change_from" reads as null
     * rather than an empty value.
     */
    @SerializedName("change_at")
    @Expose
    private String changeAt;
    @SerializedName("change_by")
    @Expose
    private String changeBy;
    @SerializedName("change_from")
    @Expose
    private String changeFrom;
    @SerializedName("change_to")
    @Expose
    private String changeTo;
    /**
     * action, field and entity carry no SerializedName, so Gson matches the keys "action", "field"
     * and "entity". They deserialise straight into the dao classes, with no separate Gson type.
     */
    @Expose
    private Action action;
    @Expose
    private Field field;
    @Expose
    private Entity entity;

    /**
     * @return The changeAt
     */
    public String getChangeAt() {
        return changeAt;
    }

    /**
     * @param changeAt The change_at
     */
    public void setChangeAt(String changeAt) {
        this.changeAt = changeAt;
    }

    /**
     * @return The changeBy
     */
    public String getChangeBy() {
        return changeBy;
    }

    /**
     * @param changeBy The change_by
     */
    public void setChangeBy(String changeBy) {
        this.changeBy = changeBy;
    }

    /**
     * @return The changeFrom
     */
    public String getChangeFrom() {
        return changeFrom;
    }

    /**
     * @param changeFrom The change_from
     */
    public void setChangeFrom(String changeFrom) {
        this.changeFrom = changeFrom;
    }

    /**
     * @return The changeTo
     */
    public String getChangeTo() {
        return changeTo;
    }

    /**
     * @param changeTo The change_to
     */
    public void setChangeTo(String changeTo) {
        this.changeTo = changeTo;
    }

    /**
     * @return The action
     */
    public Action getAction() {
        return action;
    }

    /**
     * @param action The action
     */
    public void setAction(Action action) {
        this.action = action;
    }

    /**
     * @return The field
     */
    public Field getField() {
        return field;
    }

    /**
     * @param field The field
     */
    public void setField(Field field) {
        this.field = field;
    }

    /**
     * @return The entity
     */
    public Entity getEntity() {
        return entity;
    }

    /**
     * @param entity The entity
     */
    public void setEntity(Entity entity) {
        this.entity = entity;
    }

}
