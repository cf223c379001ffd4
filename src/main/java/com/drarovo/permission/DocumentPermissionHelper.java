/*
 * Decides whether an image document may be deleted, detached or edited by asking PermissionUtil
 * about image attachments. When the document is attached to objects, only the first attached
 * object's entity is checked; otherwise the given entityId is checked, and a null entityId allows
 * the action. Deleting checks CAN_DELETE, while detaching and editing both check CAN_EDIT.
 */
package com.drarovo.permission;

import com.drarovo.data.model.Doc;
import com.drarovo.utils.PermissionUtil;

public class DocumentPermissionHelper {
    public static boolean canDeleteImage(Doc doc, String entityId) {
        boolean canDeleteImage = false;
        // Example: a doc attached to objects A and B is judged only by A's entity, whatever
        // entityId is passed.
        if (doc != null && doc.getAttachedToObjectList() != null && doc.getAttachedToObjectList().size() > 0) {
            return PermissionUtil.getAttachementPermission(doc.getAttachedToObjectList().get(0).getEntityId(), PermissionUtil.ATTACHEMENT_PERMISSION_TYPE.IMAGES, PermissionUtil.EntityAction.CAN_DELETE);
        } else if (entityId == null || PermissionUtil.getAttachementPermission(entityId, PermissionUtil.ATTACHEMENT_PERMISSION_TYPE.IMAGES, PermissionUtil.EntityAction.CAN_DELETE)) {
            // Reached without attachments: a null entityId or a granted permission gives true,
            // while a null doc with a denied entityId gives false.
            canDeleteImage = true;
        }
        return canDeleteImage;
    }

    public static boolean canDetachImage(Doc doc, String entityId) {
        boolean canDetachImage = false;

        if (doc != null && doc.getAttachedToObjectList() != null && doc.getAttachedToObjectList().size() > 0) {
            return PermissionUtil.getAttachementPermission(doc.getAttachedToObjectList().get(0).getEntityId(), PermissionUtil.ATTACHEMENT_PERMISSION_TYPE.IMAGES, PermissionUtil.EntityAction.CAN_EDIT);
        } else if (entityId == null || PermissionUtil.getAttachementPermission(entityId, PermissionUtil.ATTACHEMENT_PERMISSION_TYPE.IMAGES, PermissionUtil.EntityAction.CAN_EDIT)) {
            canDetachImage = true;
        }
        return canDetachImage;
    }

    public static boolean canEditImage(Doc doc, String entityId) {
        boolean canEditImage = false;
        if (doc != null && doc.getAttachedToObjectList() != null && doc.getAttachedToObjectList().size() > 0) {
            return PermissionUtil.getAttachementPermission(doc.getAttachedToObjectList().get(0).getEntityId(), PermissionUtil.ATTACHEMENT_PERMISSION_TYPE.IMAGES, PermissionUtil.EntityAction.CAN_EDIT);
        } else if (entityId == null || PermissionUtil.getAttachementPermission(entityId, PermissionUtil.ATTACHEMENT_PERMISSION_TYPE.IMAGES, PermissionUtil.EntityAction.CAN_EDIT)) {
            canEditImage = true;
        }
        return canEditImage;
    }
}
