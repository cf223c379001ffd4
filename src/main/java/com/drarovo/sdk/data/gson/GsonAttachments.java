/*
 * Holds the lists of attachments sorted by kind: documents, images, videos and voice notes. Gson
 * fills it from JSON, and the SDK can also set the lists by hand. Any list whose key is absent
 * stays null.
 */
package com.drarovo.sdk.data.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GsonAttachments {

    @Expose
    private List<GsonAttachment> documents;
    @Expose
    private List<GsonAttachment> images;
    @Expose
    private List<GsonAttachment> videos;
    /**
     * The JSON key is snake_case "voice_notes", so the Java field name alone would not match it.
     */
    @Expose
    @SerializedName("voice_notes")
    private List<GsonAttachment> voiceNotes;

    public List<GsonAttachment> getDocuments() {
        return documents;
    }

    public List<GsonAttachment> getImages() {
        return images;
    }

    public List<GsonAttachment> getVideos() {
        return videos;
    }

    public List<GsonAttachment> getVoiceNotes() {
        return voiceNotes;
    }

    public void setDocuments(List<GsonAttachment> documents) {
        this.documents = documents;
    }

    public void setImages(List<GsonAttachment> images) {
        this.images = images;
    }

    public void setVideos(List<GsonAttachment> videos) {
        this.videos = videos;
    }

    public void setVoiceNotes(List<GsonAttachment> voiceNotes) {
        this.voiceNotes = voiceNotes;
    }

    /**
     * Prints images first, then videos, documents and voice notes, which is not the order the
     * fields are declared in. A null list prints as "null".
     */
    @Override
    public String toString() {
        return "{" +
                "images=" + images +
                ", videos=" + videos +
                ", documents=" + documents +
                ", voiceNotes=" + voiceNotes +
                "}";
    }
}
