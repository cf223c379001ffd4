/*
 * Declares getters for a status: string id, name and an Integer entity id.
 */
package com.drarovo.sdk.data.interfaces;

import java.io.Serializable;

public interface IStatus extends Serializable {
    public String getId();

    public String getName();

    public Integer getEntityId();

}
