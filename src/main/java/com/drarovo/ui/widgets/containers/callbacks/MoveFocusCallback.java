/*
 * Single-method callback interface that hands a View to its implementer.
 */
package com.drarovo.ui.widgets.containers.callbacks;

import android.view.View;

public interface MoveFocusCallback {
    void focusOnView(View v);
}
