/*
 * Lets a container run an action with a focus callback and report whether running actions is
 * supported; ActionCallback hands back an action's button.
 */
package com.drarovo.ui.widgets.containers.interfaces.containers;

import android.view.View;

import com.drarovo.sdk.data.dao.Action;
import com.drarovo.ui.widgets.containers.callbacks.MoveFocusCallback;

public interface IHasActions {
    interface ActionCallback {
        void actionDone(View actionButton);
    }

    void runAction(Action action, MoveFocusCallback callback);
    boolean hasActionRunSupport();
}
