/*
 * Callback that receives an id together with the field container mapped to it.
 */
package com.drarovo.ui.widgets.containers.interfaces.containers;

public interface IUpdateActionsMapping {
    void onMappingUpdate(String id, IUIFieldContainer container);
}
