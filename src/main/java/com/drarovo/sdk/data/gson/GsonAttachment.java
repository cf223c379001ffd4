/*
 * Describes one attachment: id, name, type, url and share url, thumb, medium and large variants,
 * tags, and the objects it is attached to. GsonActionObject builds lists of this type from its
 * documents, images, videos and voice_notes keys. The two list fields start empty; the string
 * fields stay null when their key is absent. Getters return stored references directly, and
 * setters replace them.
 */
package com.drarovo.sdk.data.gson;

import com.drarovo.sdk.data.interfaces.IAttachment;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GsonAttachment implements IAttachment {

    /**
     * Starts empty, so an attachment parsed without attached_to_objects returns an empty list;
     * setAttachedToObjects(null) makes it null.
     */
    @Expose
    @SerializedName("attached_to_objects")
    private List<GsonAttachedToObject> attachedToObjects = new ArrayList<GsonAttachedToObject>();

    @Expose
    private String id;

    @Expose
    private String large;

    @Expose
    private String medium;

    @Expose
    private String name;

    @Expose
    @SerializedName("share_url")
    private String shareUrl;

    /**
     * Bound by field name, tags, and starts empty on the same rule as attachedToObjects.
     */
    @Expose
    private List<GsonTag> tags = new ArrayList<GsonTag>();

    @Expose
    private String thumb;

    @Expose
    private String type;

    @Expose
    private String url;

    /**
     * Returns the live list, so adding to it changes this attachment.
     */
    public List<GsonAttachedToObject> getAttachedToObjects() {
        return attachedToObjects;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getLarge() {
        return large;
    }

    @Override
    public String getMedium() {
        return medium;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getShareUrl() {
        return shareUrl;
    }

    public List<GsonTag> getTags() {
        return tags;
    }

    @Override
    public String getThumb() {
        return thumb;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setAttachedToObjects(final List<GsonAttachedToObject> attachedToObjects) {
        this.attachedToObjects = attachedToObjects;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setLarge(final String large) {
        this.large = large;
    }

    public void setMedium(final String medium) {
        this.medium = medium;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setTags(List<GsonTag> tags) {
        this.tags = tags;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Covers every field except tags; each nested GsonAttachedToObject prints through its own
     * toString.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("GsonAttachment{");
        sb.append("id='").append(id).append('\'');
        sb.append(", type='").append(type).append('\'');
        sb.append(", shareUrl='").append(shareUrl).append('\'');
        sb.append(", thumb='").append(thumb).append('\'');
        sb.append(", medium='").append(medium).append('\'');
        sb.append(", large='").append(large).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", url='").append(url).append('\'');
        sb.append(", attachedToObjects=").append(attachedToObjects);
        sb.append('}');
        return sb.toString();
    }
}
