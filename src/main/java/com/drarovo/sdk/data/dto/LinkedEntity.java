/*
 * Pairs a SimpleEntityField with a SimpleEntity. Both are marked @Expose, so under Gson's default
 * naming they are read from "field" and "entity".
 */
package com.drarovo.sdk.data.dto;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * @exclude
 */

 @SuppressWarnings ("unused")
public class LinkedEntity implements Serializable {

    // Public, so it can be set directly as well as through setField; both paths write the same
    // field.
    @Expose
    public SimpleEntityField field;

    @Expose
    private SimpleEntity entity;

    public SimpleEntity getEntity () {
        return entity;
    }

    public SimpleEntityField getField () {
        return field;
    }

    public void setEntity (final SimpleEntity entity) {
        this.entity = entity;
    }

    public void setField (final SimpleEntityField field) {
        this.field = field;
    }

    @Override
    public String toString () {
        return "LinkedEntity{" + "field=" + field + ", entity=" + entity + '}';
    }
}
