/*
 * Callback asking a listener to delete an action by type and id.
 */
package com.drarovo.data.interfaces;

public interface IactionDelete {
    void deleteAction(String actionType, String objId);
}
