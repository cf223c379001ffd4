/*
 * The static methods share the separator and "new" marker constants, so identifiers built by
 * getActionIdentifier parse back through isNew and parseActionIdentifier.
 */
package com.drarovo.ui.widgets.containers.utils;

import com.drarovo.sdk.data.dao.Action;
import com.drarovo.sdk.data.dao.ActionObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds and parses action identifiers of the form "actionKey_objectId",
 * where the object id is "new" when there is no action object.
 */
public class ActionMappingUtils {
    private static final String SEP = "_";
    private static final String NEW_ACTION = "new";
    private static final String ACTION_KEY = "action";
    private static final String ACTION_OBJECT_ID = "objectId";

    /**
     * A null action gives an empty key, so a null action with a null object yields "_new".
     */
    public static String getActionIdentifier(Action action, ActionObject actionObject) {
        String actionKey = action != null ? action.getKey() : "";
        String actionObjectId = actionObject != null ? actionObject.getId() : NEW_ACTION;
        return actionKey + SEP + actionObjectId;
    }

    /**
     * A compareTo result of zero means the second segment equals "new": "approve_new" gives true,
     * "approve_42" false.
     */
    public static boolean isNew(String actionIdentifier) {
        String[] a = actionIdentifier.split(SEP);
        return (a.length > 1 && NEW_ACTION.compareTo(a[1]) == 0);
    }

    /**
     * Example: "approve_42" maps to action=approve and objectId=42; with no separator only the
     * action key is stored, and split drops trailing empty parts, so "approve_" also gets no
     * objectId.
     */
    public static Map<String, String> parseActionIdentifier(String identifier) {
        Map<String, String> map = new HashMap<>();
        String[] a = identifier.split(SEP);
        if (a.length > 1) {
            map.put(ACTION_OBJECT_ID, a[1]);
        }
        if (a.length > 0) {
            map.put(ACTION_KEY, a[0]);
        }
        return map;
    }
}
