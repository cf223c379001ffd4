/*
 * Data holder for a stored attachment: local db id, id, owning entity object id, type, and share,
 * thumbnail, medium, large and full URL strings. It has accessors only, and every field is null
 * until set. Unlike AttachmentEntityParcelable, entityObjectId is a Long and there is no name
 * field.
 */
package com.drarovo.sdk.data.dao;

import com.drarovo.sdk.data.interfaces.IDefaultAttachment;

public class DefaultAttachment implements IDefaultAttachment {

    private Long dbId;

    private String id;

    /**
     * A Long here, whereas AttachmentEntityParcelable holds entityObjectId as a String, so moving
     * data between them needs an explicit conversion.
     */
    private Long entityObjectId;

    private String type;

    private String shareUrl;

    private String thumb;

    private String medium;

    private String large;

    private String url;

    /**
     * Leaves every field null, including dbId.
     */
    public DefaultAttachment() {
    }

    public Long getDbId() {
        return this.dbId;
    }

    public Long getEntityObjectId() {
        return this.entityObjectId;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getLarge() {
        return this.large;
    }

    @Override
    public String getMedium() {
        return this.medium;
    }

    @Override
    public String getShareUrl() {
        return this.shareUrl;
    }

    @Override
    public String getThumb() {
        return this.thumb;
    }

    @Override
    public String getType() {
        return this.type;
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    public void setDbId(Long dbId) {
        this.dbId = dbId;
    }

    public void setEntityObjectId(Long entityObjectId) {
        this.entityObjectId = entityObjectId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLarge(String large) {
        this.large = large;
    }

    public void setMedium(String medium) {
        this.medium = medium;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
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

    @Override
    public String toString() {
        // Includes every field, so it prints all URL strings in full.
        return "DefaultAttachment{" +
                "dbId=" + dbId +
                ", id='" + id + '\'' +
                ", entityObjectId=" + entityObjectId +
                ", type='" + type + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                ", thumb='" + thumb + '\'' +
                ", medium='" + medium + '\'' +
                ", large='" + large + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

    public DefaultAttachment(Long dbId) {
        this.dbId = dbId;
    }

    /**
     * The parameter order is dbId, id, entityObjectId, type, shareUrl, thumb, medium, large, url;
     * the six adjacent String parameters after entityObjectId can be swapped without a compile
     * error.
     */
    public DefaultAttachment(Long dbId, String id, Long entityObjectId, String type, String shareUrl, String thumb, String medium, String large, String url) {
        this.dbId = dbId;
        this.id = id;
        this.entityObjectId = entityObjectId;
        this.type = type;
        this.shareUrl = shareUrl;
        this.thumb = thumb;
        this.medium = medium;
        this.large = large;
        this.url = url;
    }
}
