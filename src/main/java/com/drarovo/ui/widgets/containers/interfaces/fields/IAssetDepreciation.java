package com.drarovo.ui.widgets.containers.interfaces.fields;

import com.drarovo.ui.widgets.containers.DeprecationUIContainer;

public interface IAssetDepreciation {
    /**
     * Passes the depreciation container along with the id of its entity object.
     */
    void onAssetDepreciation(DeprecationUIContainer container, String entityObjectId);
}
