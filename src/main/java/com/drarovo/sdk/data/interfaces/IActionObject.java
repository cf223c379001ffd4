/*
 * Declares getters for an action object: id, untyped entity action and returned value, timestamps,
 * and lookup of a field value by key.
 */
package com.drarovo.sdk.data.interfaces;

import java.io.Serializable;
import java.util.Date;

public interface IActionObject extends Serializable {
    public String getId();

    Object getEntityAction();

    Date getCreatedAt();

    Date getUpdatedAt();

    Object getFieldValue(String key);

    Object getReturned();
}
