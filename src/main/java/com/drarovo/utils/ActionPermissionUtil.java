package com.drarovo.utils;

import com.drarovo.sdk.data.gson.GsonActionPermissions;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.UiTemplateData;

import java.util.Arrays;
import java.util.List;

/**
 * Class for managing action permissions.
 */
public class ActionPermissionUtil {



    // Toggle to disable/enable permission checks
    private static final boolean isEnabled = false;

    /**
     * Action permission entries
     */
    public interface ACTIONS_PERMISSIONS {
        /**
         * These values are matched case-insensitively when a permission list is looked up.
         */
        String EDIT = "edit";
        String VIEW = "view";
        String CREATE = "create";
        String RETURN = "return";
        String GROUP_CREATE = "group_create";
        String GROUP_RETURN = "group_return";
    }

    /**
     * Retrieves the current {@link com.drarovo.sdk.data.gson.GsonActionPermissions}
     * from {@link UiTemplateData#getAllSettings()}.
     *
     * @return the permissions, or null when they cannot be retrieved
     */
    private static GsonActionPermissions getGsonActionPermissions() {
        // Any failure while reading settings is logged and becomes null instead of propagating.
        try {
            return UiTemplateData.getAllSettings().getActionPermissions();
        } catch (Exception e) {
            LogService.err(TAG, Arrays.toString(e.getStackTrace()));
            return null;
        }
    }

    private static final String TAG = "ActionPermissionUtil";

    /**
     * Matching ignores case, a null value never matches, and the list itself must not be null.
     */
    private static boolean containsIdInList(List<String> list, String value) {
        for (String id : list) {
            if (value != null && value.equalsIgnoreCase(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param action the constants value of {@link ActionPermissionUtil.ACTIONS_PERMISSIONS} interface
     * @param actionPermissions the permissions to look the action up in
     * @return the list of ids permitted for the action, or null for an unknown action
     */
    private static List<String> getActionPermissionList(String action,
            GsonActionPermissions actionPermissions) {
        // A null or unrecognised action leaves this null, so callers must handle a missing list.
        // actionPermissions must not be null.
        List<String> actionList = null;

        if (ACTIONS_PERMISSIONS.CREATE.equalsIgnoreCase(action)) {
            actionList = actionPermissions.getCreatePermission();
        } else if (ACTIONS_PERMISSIONS.EDIT.equalsIgnoreCase(action)) {
            actionList = actionPermissions.getEditPermission();
        } else if (ACTIONS_PERMISSIONS.VIEW.equalsIgnoreCase(action)) {
            actionList = actionPermissions.getViewPermission();
        }  else if (ACTIONS_PERMISSIONS.RETURN.equalsIgnoreCase(action)) {
            actionList = actionPermissions.getReturnPermission();
        }  else if (ACTIONS_PERMISSIONS.GROUP_CREATE.equalsIgnoreCase(action)) {
            actionList = actionPermissions.getGroupCreatePermission();
        }  else if (ACTIONS_PERMISSIONS.GROUP_RETURN.equalsIgnoreCase(action)) {
            actionList = actionPermissions.getGroupReturnPermission();
        }

        return actionList;
    }

    /**
     * True if permission for  action was received
     *
     * @param action the constants value of {@link ActionPermissionUtil.ACTIONS_PERMISSIONS} interface
     * @param formId the id of the status form
     * @return always true, permissions are not checked
     */
    public static boolean hasPermission(String action, String formId) {
        // Neither argument is read, so every action is allowed for every form.
        return true;
    }

}
