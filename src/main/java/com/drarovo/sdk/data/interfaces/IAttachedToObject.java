/*
 * Identifies an object by id and entity id, plus its display name.
 */
package com.drarovo.sdk.data.interfaces;

import java.io.Serializable;

public interface IAttachedToObject extends Serializable {
    public String getId();

    public String getEntityId();

    public String getDisplayName();
}
