/*
 * Declares getters for an audit: id, entity id, name and an end date.
 */
package com.drarovo.sdk.data.interfaces;

import java.io.Serializable;
import java.util.Date;

public interface IAudit extends Serializable {

    public String getId();

    public String getEntityId();

    public String getName();

    public Date getEndDate();
}
