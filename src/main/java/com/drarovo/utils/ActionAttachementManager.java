/*
 * Keeps one static list of action attachments waiting to be uploaded. Callers add entries one at a
 * time and read the live list back. They can drop every entry, or only those whose URL or local
 * URL matches a document in a given set.
 */
package com.drarovo.utils;

import com.drarovo.data.model.Doc;
import com.drarovo.data.model.Docs;
import com.drarovo.sdk.data.dao.ActionAttachement;

import java.util.ArrayList;

public class ActionAttachementManager {

    // Turn local attachements on or off
    public static final boolean ALLOW_ACTION_ATTACHEMENTS = true;


    private ActionAttachementManager() {
    }

    /**
     * getLocalAttachements hands out this same list, so later adds and clears show through any
     * reference a caller keeps.
     */
    private static ArrayList<ActionAttachement> needToUploadAttachements = new ArrayList<>();

    public static void addActionAttachement(ActionAttachement actionAttachement) {
        initialise();
        needToUploadAttachements.add(actionAttachement);
    }

    public static void clearActionAttachements() {
        if (needToUploadAttachements != null)
            needToUploadAttachements.clear();
    }

    /**
     * An entry is matched by its remote URL when it has one, and falls back to its local URL only
     * when the remote URL is null.
     */
    public static void clearSelectedActionAttachments(Docs attachoed) {
        if (needToUploadAttachements != null) {
            ArrayList<ActionAttachement> modifyList = new ArrayList<>();

            for (ActionAttachement actionAttachement : needToUploadAttachements) {
                for (Doc doc : attachoed) {
                    if (actionAttachement.getUrl() != null) {
                        if (actionAttachement.getUrl().equals(doc.getUrl())) {
                            modifyList.add(actionAttachement);
                        }
                    } else if (actionAttachement.getLocalUrl() != null) {
                        if (actionAttachement.getLocalUrl().equals(doc.getLocalUrl())) {
                            modifyList.add(actionAttachement);
                        }
                    }
                }
            }

            // Matches are collected first and removed here, after both loops, so the list is not
            // changed while it is being iterated.
            needToUploadAttachements.removeAll(modifyList);
        }
    }

    public static ArrayList<ActionAttachement> getLocalAttachements() {
        return needToUploadAttachements;
    }

    private static void initialise() {
        if (needToUploadAttachements == null) {
            needToUploadAttachements = new ArrayList<>();
        }
    }

}
