/*
 * Holds one record's attachment list and folder list, and offers filtered views of the
 * attachments. Each filter method walks attachmentList, keeps items whose getType matches a fixed
 * word case-insensitively, and returns a new list. When attachmentList is null, whether unset or
 * cleared by resetAttachmentList, every filter returns an empty list.
 */
package com.drarovo.sdk.data.dao;

import com.drarovo.sdk.data.gson.GsonFolders;
import com.drarovo.sdk.data.interfaces.IAttachments;

import java.util.ArrayList;
import java.util.List;

public class Attachments implements IAttachments {

    private Long dbId;

    /**
     * Null until setCustomAttachmentList is called, and null again after resetAttachmentList;
     * getAttachmentList returns it as is, so callers must check for null.
     */
    private List<Attachment> attachmentList;

    /**
     * Starts as an empty list, but setFolders stores any reference it is given, including null.
     */
    private List<GsonFolders> folderlist = new ArrayList<>();

    public List<Attachment> getAttachmentList() {
        return this.attachmentList;
    }

    public Long getDbId() {
        return this.dbId;
    }

    /**
     * For types "Document", "image" and "DOCUMENT", the result holds the first and third items. An
     * attachment whose getType returns null throws NullPointerException here, and likewise in the
     * other filters.
     */
    public List<Attachment> getDocuments() {
        ArrayList<Attachment> data = new ArrayList<>();
        if (this.attachmentList != null) {
            for (Attachment attachment : this.attachmentList) {
                if (attachment.getType().equalsIgnoreCase("document")) {
                    data.add(attachment);
                }
            }
        }
        return data;
    }

    public List<GsonFolders> getFolders() {
        return this.folderlist;
    }

    /**
     * Same filter as getDocuments with the word "image".
     */
    public List<Attachment> getImages() {
        ArrayList<Attachment> data = new ArrayList<>();
        if (this.attachmentList != null) {
            for (Attachment attachment : this.attachmentList) {
                if (attachment.getType().equalsIgnoreCase("image")) {
                    data.add(attachment);
                }
            }
        }
        return data;
    }

    public List<Attachment> getVideos() {
        ArrayList<Attachment> data = new ArrayList<>();
        if (this.attachmentList != null) {
            for (Attachment attachment : this.attachmentList) {
                if (attachment.getType().equalsIgnoreCase("video")) {
                    data.add(attachment);
                }
            }
        }
        return data;
    }

    /**
     * The match word contains an underscore, "voice_note", so a type such as "voice note" is not
     * matched.
     */
    public List<Attachment> getVoiceNotes() {
        ArrayList<Attachment> data = new ArrayList<>();
        if (this.attachmentList != null) {
            for (Attachment attachment : this.attachmentList) {
                if (attachment.getType().equalsIgnoreCase("voice_note")) {
                    data.add(attachment);
                }
            }
        }
        return data;
    }

    /**
     * Clearing the list makes every filter return an empty list until a new list is set.
     */
    public synchronized void resetAttachmentList() {
        this.attachmentList = null;
    }

    /**
     * Stores the caller's list reference without copying, so later changes to that list show
     * through the filters.
     */
    public void setCustomAttachmentList(List<Attachment> attachmentList) {
        this.attachmentList = attachmentList;
    }

    public void setDbId(Long dbId) {
        this.dbId = dbId;
    }

    public void setFolders(List<GsonFolders> folderlist) {
        this.folderlist = folderlist;
    }

    @Override
    public String toString() {
        // folderlist is left out of this text.
        return "Attachments{" +
                "attachmentList=" + attachmentList +
                ", dbId=" + dbId +
                '}';
    }

    public Attachments() {
    }

    public Attachments(Long dbId) {
        this.dbId = dbId;
    }
}
