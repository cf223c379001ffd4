/*
 * Callbacks run when an action container expands or collapses.
 */
package com.drarovo.data.interfaces;

import com.drarovo.ui.widgets.containers.ActionUIContainer;

public interface IactionContainerControls {
    void onActionExpand(ActionUIContainer container);
    void onActionCollapsed();
}
