/*
 * Callback invoked with the Action that is to run or has run.
 */
package com.drarovo.utils.interfaces;

import com.drarovo.sdk.data.dao.Action;

public interface IActionRun {
    void onActionRun(Action action);
}
