/*
 * Groups attachment permission entries by kind, with one list each for images, voice notes, videos
 * and documents. Each list is bound to a capitalised JSON key such as Image or VoiceNote and
 * starts empty. A kind that is absent from the JSON therefore gives an empty list rather than
 * null.
 */
package com.drarovo.sdk.data.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GsonAttachmentPermissions {

    /**
     * Key matching is exact: a lowercase image key in the JSON would leave this list empty.
     */
    @Expose
    @SerializedName("Image")
    private List<AttachmentEntityPermission> image = new ArrayList<AttachmentEntityPermission>();

    @Expose
    @SerializedName("VoiceNote")
    private List<AttachmentEntityPermission> voiceNote = new ArrayList<AttachmentEntityPermission>();

    @Expose
    @SerializedName("Video")
    private List<AttachmentEntityPermission> video = new ArrayList<AttachmentEntityPermission>();

    @Expose
    @SerializedName("Document")
    private List<AttachmentEntityPermission> document = new ArrayList<AttachmentEntityPermission>();

    public List<AttachmentEntityPermission> getDocument() {
        return document;
    }

    public List<AttachmentEntityPermission> getImage() {
        return image;
    }

    public List<AttachmentEntityPermission> getVideo() {
        return video;
    }

    public List<AttachmentEntityPermission> getVoiceNote() {
        return voiceNote;
    }

    /**
     * Replaces the list reference; passing null makes getDocument return null rather than an empty
     * list.
     */
    public void setDocument(final List<AttachmentEntityPermission> document) {
        this.document = document;
    }

    public void setImage(final List<AttachmentEntityPermission> image) {
        this.image = image;
    }

    public void setVideo(final List<AttachmentEntityPermission> video) {
        this.video = video;
    }

    public void setVoiceNote(final List<AttachmentEntityPermission> voiceNote) {
        this.voiceNote = voiceNote;
    }
}
