package com.drarovo.ui.widgets.containers.interfaces.fields;

import com.drarovo.ui.widgets.containers.AppreciationUIContainer;

public interface IAssetAppreciation {
    /**
     * Passes the appreciation container along with the id of its entity object.
     */
    void onAssetAppreciation(AppreciationUIContainer container, String entityObjectId);
}
