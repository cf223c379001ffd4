/*
 * Lets a container export its fields as ActionData, selected by a field-set flag and optionally
 * limited to dirty or valid fields.
 */
package com.drarovo.ui.widgets.containers.interfaces.actions;

import com.drarovo.core.containers.actions.data.ActionData;

public interface IActionData {
    enum ACTION_FIELDS_FLAG {DEFAULT_FIELDS, RETURN_FIELDS, ALL}

    ActionData getActionData(ACTION_FIELDS_FLAG flag, boolean dirtyOnly, boolean validOnly);
}
