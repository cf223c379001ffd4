/*
 * Builds the action menu for one entity from values in the Bundle passed to the constructor. The
 * constructor sets the menu's description to the entity name, or "Current entity" when the bundle
 * carries none. init, overriding the ActionAdapter hook, rebuilds actionsList. With an entity id
 * present, it starts with a blank Action. Archived entities then get activate and, when delete
 * permission holds, delete. Other entities get one entry for each allowed attachment type that the
 * user may both attach and view.
 */
package com.drarovo.lists.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.drarovo.sdk.data.dao.Action;
import com.drarovo.ui.EntityManager;
import com.drarovo.utils.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

public class NewEntityActionAdapter extends ActionAdapter {

    public NewEntityActionAdapter(Context context, Bundle bundle) {
        super(context, bundle);

        description = "Current entity";
        // Only a non-null ENTITY_NAME replaces the default; an empty string still replaces it.
        if (bundle.getString("ENTITY_NAME") != null) {
            description = bundle.getString("ENTITY_NAME");
        }
    }

    @Override
    protected void init() {
        // Both inherited fields are recreated here, so running init again discards any earlier
        // actions.
        inflater = LayoutInflater.from(ctx);

        actionsList = new ArrayList<Action>();
        /**
         * now we need to add the menu items from entity and its action /-
         * sub-action
         */
        if (bundle != null && bundle.getString("ENTITY_ID") != null) {
            String entityId = bundle.getString("ENTITY_ID");
            String entityKey = bundle.getString("ENTITY_KEY");
            // A missing IS_ARCHIVED entry counts as not archived, so the attachment branch runs.
            boolean isArchived = bundle.getBoolean("IS_ARCHIVED", false);

            // A blank Action with no name, id or key always comes first whenever an entity id is
            // present, so the real actions start at index 1.
            actionsList.add(new Action());

            if (isArchived) {
                Action activateAction = new Action();
                activateAction.setName("activate");
                // Every action built here leaves the id null and uses the same string for name and
                // key.
                activateAction.setId(null);
                activateAction.setKey("activate");
                actionsList.add(activateAction);

                // Delete is offered only for archived entities and only when this permission check
                // passes.
                if (PermissionUtil.canDeleteEntity(entityId)) {
                    Action deleteAction = new Action();
                    deleteAction.setName("delete");
                    deleteAction.setId(null);
                    deleteAction.setKey("delete");
                    actionsList.add(deleteAction);
                }

            } else {

                // allowedAttchements for Menu (documents, images, etc.)
                List<String> allowedAttachements = EntityManager.getAlloweAttachements(entityId);

                // A null or empty list adds no attachment actions, leaving only the blank first
                // entry.
                if (allowedAttachements != null && allowedAttachements.size() > 0) {
                    for (String type : allowedAttachements) {
                        // Types are compared ignoring case, so "image" and "IMAGE" both match.
                        // Types not matched by any branch add nothing, and a type listed twice
                        // adds its action twice.
                        if (type.equalsIgnoreCase("Image")) {

                            // Both checks must pass: the attachment permission and the view
                            // permission for the same type, looked up by the entity key rather
                            // than the id.
                            if (PermissionUtil.getAttachementPermission(entityKey, PermissionUtil.ATTACHEMENT_PERMISSION_TYPE.IMAGES) &&
                                    PermissionUtil.getCanViewAttachementPermission(entityKey, PermissionUtil.ATTACHEMENT_PERMISSION_TYPE.IMAGES)) {
                                Action imageSubAction = new Action();
                                imageSubAction.setName("Images");
                                imageSubAction.setId(null);
                                imageSubAction.setKey("Images");
                                actionsList.add(imageSubAction);
                            }

                        } else if (type.equalsIgnoreCase("VoiceNote")) {

                            if (PermissionUtil.getAttachementPermission(entityKey, PermissionUtil.ATTACHEMENT_PERMISSION_TYPE.VOICE_NOTES) &&
                                    PermissionUtil.getCanViewAttachementPermission(entityKey, PermissionUtil.ATTACHEMENT_PERMISSION_TYPE.VOICE_NOTES)) {
                                Action voiceNoteSubAction = new Action();
                                voiceNoteSubAction.setName("Voice notes");
                                voiceNoteSubAction.setId(null);
                                voiceNoteSubAction.setKey("Voice notes");
                                actionsList.add(voiceNoteSubAction);
                            }

                        } else if (type.equalsIgnoreCase("Video")) {

                            if (PermissionUtil.getAttachementPermission(entityKey, PermissionUtil.ATTACHEMENT_PERMISSION_TYPE.VIDEOS) &&
                                    PermissionUtil.getCanViewAttachementPermission(entityKey, PermissionUtil.ATTACHEMENT_PERMISSION_TYPE.VIDEOS)) {
                                Action videoSubAction = new Action();
                                videoSubAction.setName("Videos");
                                videoSubAction.setId(null);
                                videoSubAction.setKey("Videos");
                                actionsList.add(videoSubAction);
                            }

                        } else if (type.equalsIgnoreCase("Document")) {

                            if (PermissionUtil.getAttachementPermission(entityKey, PermissionUtil.ATTACHEMENT_PERMISSION_TYPE.DOCUMENTS) &&
                                    PermissionUtil.getCanViewAttachementPermission(entityKey, PermissionUtil.ATTACHEMENT_PERMISSION_TYPE.DOCUMENTS)) {
                                Action doxSubAction = new Action();
                                doxSubAction.setName("Documents");
                                doxSubAction.setId(null);
                                doxSubAction.setKey("Documents");
                                actionsList.add(doxSubAction);
                            }

                        }
                    }
                }
            }
        }
    }
}
