package com.drarovo.core.containers;

import com.drarovo.core.containers.interfaces.IContainerUpdate;

import java.util.ArrayList;
import java.util.List;

/**
 * Updates to apply to an entity container in one go, in order.
 */
public class EntityContainerChanges {

    private final List<IContainerUpdate> updates = new ArrayList<IContainerUpdate>();

    public List<IContainerUpdate> getUpdates() {
        return updates;
    }
}
