/*
 * Callback that receives the ActionData produced when an action returns.
 */
package com.drarovo.ui.widgets.containers.interfaces.actions;

import com.drarovo.core.containers.actions.data.ActionData;

public interface IActionReturnListener {

    void onActionReturn(ActionData actionData);
}
