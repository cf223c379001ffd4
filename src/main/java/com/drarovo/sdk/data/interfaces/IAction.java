/*
 * Declares getters for an action: ids, name, key, icon, flags for returning and changing the
 * object, and the IActionFleld definitions the action carries.
 */
package com.drarovo.sdk.data.interfaces;

import java.io.Serializable;
import java.util.Collection;

public interface IAction extends Serializable {
    public String getId();

    public String getEntityId();

    public String getName();

    public String getKey();

    public Boolean getIsReturnable();

    public Boolean getIsAutoReturnable();

    public String getIcon();

    public Collection<? extends IActionFleld> getActionFields();

    public Boolean getWillChangeObject();
}
