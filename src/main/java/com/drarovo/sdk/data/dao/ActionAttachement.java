/*
 * Describes one attachment as a serializable bean. It holds a string id and a numeric dbId, links
 * to an entity object by both its string id and its dbId, and keeps several URL strings (url,
 * medium, large, thumb, shareUrl, localUrl) together with name, filename and type. It does no work
 * of its own: values go in through the setters and come out through the getters. isLocal is the
 * only field with a default, false.
 */
package com.drarovo.sdk.data.dao;

import java.io.Serializable;

public class ActionAttachement implements Serializable {
    private Long dbId;
    private String id;
    private String entityObjectId;
    private String url;
    private String type;
    private String name;
    private String filename;
    private String medium;
    private String large;
    private String thumb;
    private String shareUrl;
    /**
     * A primitive boolean, so it can never be null; every other field is a reference type that
     * stays null until set.
     */
    private boolean isLocal = false;
    /**
     * attachmentsId, dbId and entityObjectDbId are boxed Longs, so unboxing one before it is set
     * throws NullPointerException.
     */
    private Long attachmentsId;
    private String localUrl;
    private Long entityObjectDbId;

    /**
     * Leaves every field except isLocal null.
     */
    public ActionAttachement() {
    }

    public Long getAttachmentsId() {
        return this.attachmentsId;
    }

    public Long getDbId() {
        return this.dbId;
    }

    public Long getEntityObjectDbId() {
        return this.entityObjectDbId;
    }

    public String getEntityObjectId() {
        return this.entityObjectId;
    }

    public String getFilename() {
        return this.filename;
    }

    public String getId() {
        return this.id;
    }

    public String getLarge() {
        return this.large;
    }

    public String getLocalUrl() {
        return this.localUrl;
    }

    public String getMedium() {
        return this.medium;
    }

    public String getName() {
        return this.name;
    }

    public String getShareUrl() {
        return this.shareUrl;
    }

    public String getThumb() {
        return this.thumb;
    }

    public String getType() {
        return this.type;
    }

    public String getUrl() {
        return this.url;
    }

    public boolean isLocal() {
        return this.isLocal;
    }

    public void setAttachmentsId(Long attachmentsId) {
        this.attachmentsId = attachmentsId;
    }

    public void setDbId(Long dbId) {
        this.dbId = dbId;
    }

    public void setEntityObjectDbId(Long entityObjectDbId) {
        this.entityObjectDbId = entityObjectDbId;
    }

    public void setEntityObjectId(String entityObjectId) {
        this.entityObjectId = entityObjectId;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLarge(String large) {
        this.large = large;
    }

    public void setLocal(boolean local) {
        this.isLocal = local;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public void setMedium(String medium) {
        this.medium = medium;
    }

    public void setName(String name) {
        this.name = name;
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
}
