package com.drarovo.ui.widgets.containers.interfaces.actions;

/**
 * Interface class for retrieving notifications when filter of action is changed.
 */
public interface IActionFilterChanged {
    /**
     * newSelectedFilter carries the filter now selected after the change.
     */
    void onActionFilterChanged(String newSelectedFilter);
}
