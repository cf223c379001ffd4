/*
 * Records one change to an entity object: the Field and Action involved, the Entity, and four
 * strings for when it happened, the old and new values, and who made it. Values are kept as text,
 * so the old and new values carry no type of their own.
 */
package com.drarovo.sdk.data.dto;

import com.drarovo.sdk.data.dao.Action;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.Field;

import java.io.Serializable;

/**
 * @exclude
 */

 @SuppressWarnings ("unused")
public class EntityObjectChange implements Serializable {

    // Java serialization of an instance succeeds only if these Field, Action and Entity objects
    // are themselves serializable or null.
    private Field  field;
    private Action action;
    private Entity entity;
    private String changeAt;
    private String changeFrom;
    private String changeTo;
    private String changeBy;

    public EntityObjectChange () {
    }

    public Action getAction () {
        return action;
    }

    public String getChangeAt () {
        return changeAt;
    }

    public String getChangeBy () {
        return changeBy;
    }

    public String getChangeFrom () {
        return changeFrom;
    }

    public String getChangeTo () {
        return changeTo;
    }

    public Entity getEntity () {
        return entity;
    }

    public Field getField () {
        return field;
    }

    public void setAction (final Action action) {
        this.action = action;
    }

    public void setChangeAt (final String changeAt) {
        this.changeAt = changeAt;
    }

    public void setChangeBy (final String changeBy) {
        this.changeBy = changeBy;
    }

    public void setChangeFrom (final String changeFrom) {
        this.changeFrom = changeFrom;
    }

    public void setChangeTo (final String changeTo) {
        this.changeTo = changeTo;
    }

    public void setEntity (final Entity entity) {
        this.entity = entity;
    }

    public void setField (final Field field) {
        this.field = field;
    }

    // Arguments are stored as given, without null checks. The order puts changeAt before
    // changeFrom and changeTo, and since all are strings, swapped arguments still compile.
    public EntityObjectChange (final Field field, final Action action, final Entity entity, final String changeAt, final String changeFrom, final String changeTo, final String changeBy) {
        this.field = field;
        this.action = action;
        this.entity = entity;
        this.changeAt = changeAt;
        this.changeFrom = changeFrom;
        this.changeTo = changeTo;
        this.changeBy = changeBy;

    }
}
