/*
 * Declares getters for one field of an action: key, type string, extra details map, required and
 * filter flags, the filter-object ids it shows on, and list options.
 */
package com.drarovo.sdk.data.interfaces;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Has the same getters as IField except keyboard type and deleted flag, and adds return-field and
 * editable flags.
 */
public interface IActionFleld extends Serializable {
    public String getId();

    public String getSourceEntityId();

    public String getKey();

    public String getName();

    public String getType();

    public Map<String, Object> getExtraDetails();

    public Boolean getIsRequired();

    public Boolean getIsFiltered();

    public Boolean getIsReturnField();

    public Boolean getIsEditable();

    public Boolean getShowOnAllFilterEntityObjects();

    public List<String> getShowOnFilterEntityObjectIds();

    public List<String> getListOptions();
}
