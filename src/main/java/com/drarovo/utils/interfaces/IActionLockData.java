/*
 * Callback reporting that an entity, identified by id and type, was locked.
 */
package com.drarovo.utils.interfaces;

public interface IActionLockData {
    void onActionLocked(String entityId, String entityType);
}
