/*
 * Holds child field containers in a two-level string-keyed map, with lookups by one key or by
 * action and action-object ids, insertion reporting success, and child and field-view key sets.
 */
package com.drarovo.ui.widgets.containers.interfaces.containers;

import java.util.Map;
import java.util.Set;

public interface IHasChildContainers {

    Map<String, Map<String, IUIFieldContainer>> getContainers();
    Map<String, IUIFieldContainer> getContainers(String entityId);
    IUIFieldContainer getContainer(String actionId, String actionObjectId);

    boolean hasContainers();
    boolean putContainer(String key, IUIFieldContainer container);

    Set<String> getChildrenKeys(String key);
    Map<String, Set<String>> getFieldViewKeys();
}
