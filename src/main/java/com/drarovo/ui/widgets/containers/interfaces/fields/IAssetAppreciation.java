package com.drarovo.ui.widgets.containers.interfaces.fields;

import com.drarovo.ui.widgets.containers.AppreciationUIContainer;

public interface IAssetAppreciation {
    /**
     * Passes the appreciation container along with the value as a string.
     */
    void onAssetAppreciation(AppreciationUIContainer container, String value);
}
