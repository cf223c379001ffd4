/*
 * Describes one attachment: server id, type, name, URLs for sharing and for several sizes, links
 * to its entity object, the objects it is attached to, and its tags. Extra local state records
 * whether the file is on the device, under what filename and at what local URL. Instances come
 * from the column constructor, the id constructor or a copy of another attachment.
 */
package com.drarovo.sdk.data.dao;

import com.drarovo.sdk.data.interfaces.IAttachment;

import java.io.Serializable;
import java.util.List;

public class Attachment implements IAttachment, Serializable {

    private Long dbId;

    /** Standard attachment fields */
    private String id;
    private String entityObjectId;
    private String type;
    private String shareUrl;
    private String thumb;
    private String medium;
    private String large;
    private String name;
    private String url;
    /**
     * Defaults to false and is changed only through setLocal; the copy constructor does not copy
     * it and toString does not print it.
     */
    private boolean isLocal = false;

    /** Foreign objects */
    private Long entityObjectDbId;
    private Long attachmentsId;

    /**
     * Filled through setCustomAttachedToObjectList and setCustomTags, and set to null by the
     * matching reset methods.
     */
    private List<AttachedToObject> attachedToObjectList;
    private List<Tag> tags;
    private String filename;
    private String localUrl;


    public Attachment() {
    }

    /**
     * Rebuilds a stored attachment from columns; the linked lists, filename, local URL and local
     * flag keep their defaults.
     */
    public Attachment(Long dbId, String id, String entityObjectId, String type, String shareUrl,
                      String thumb, String medium, String large, String name, String url, Long entityObjectDbId,
                      Long attachmentsId) {
        this.dbId = dbId;
        this.id = id;
        this.entityObjectId = entityObjectId;
        this.type = type;
        this.shareUrl = shareUrl;
        this.thumb = thumb;
        this.medium = medium;
        this.large = large;
        this.name = name;
        this.url = url;
        this.entityObjectDbId = entityObjectDbId;
        this.attachmentsId = attachmentsId;
    }

    public Attachment(Long dbId) {
        this.dbId = dbId;
    }

    /**
     * Copy constructor
     */
    protected Attachment(Attachment src) {
        // Copies every column field and shares the source's linked-object and tag lists by
        // reference, so changes to those lists show in both. isLocal, filename and localUrl are
        // not copied and stay false or null. The private getters are reachable here because src is
        // the same class.
        this.dbId = src.getDbId();
        this.id = src.getId();
        this.entityObjectId = src.getEntityObjectId();
        this.type = src.getType();
        this.shareUrl = src.getShareUrl();
        this.thumb = src.getThumb();
        this.medium = src.getMedium();
        this.large = src.getLarge();
        this.name = src.getName();
        this.url = src.getUrl();
        this.entityObjectDbId = src.getEntityObjectDbId();
        this.attachmentsId = src.getAttachmentsId();
        this.attachedToObjectList = src.getAttachedToObjectList();
        this.tags = src.getTags();
    }

    /**
     * Private, so outside code can set the database id but only this class can read it through
     * here.
     */
    private Long getDbId() {
        return dbId;
    }

    public void setDbId(Long dbId) {
        this.dbId = dbId;
    }

    /**
     * Also private; outside code can only set this key.
     */
    private Long getEntityObjectDbId() {
        return entityObjectDbId;
    }

    public void setEntityObjectDbId(Long entityObjectDbId) {
        this.entityObjectDbId = entityObjectDbId;
    }

    public Long getAttachmentsId() {
        return attachmentsId;
    }

    public void setAttachmentsId(Long attachmentsId) {
        this.attachmentsId = attachmentsId;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEntityObjectId() {
        return entityObjectId;
    }

    public void setEntityObjectId(String entityObjectId) {
        this.entityObjectId = entityObjectId;
    }

    @Override
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    @Override
    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    @Override
    public String getMedium() {
        return medium;
    }

    public void setMedium(String medium) {
        this.medium = medium;
    }

    @Override
    public String getLarge() {
        return large;
    }

    public void setLarge(String large) {
        this.large = large;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<AttachedToObject> getAttachedToObjectList() {
        return attachedToObjectList;
    }

    public void setCustomAttachedToObjectList(List<AttachedToObject> attachedToObjectList) {
        this.attachedToObjectList = attachedToObjectList;
    }

    /**
     * Sets the field to null rather than emptying the list, so other holders of the old list keep
     * their entries.
     */
    public synchronized void resetAttachedToObjectList(){
        this.attachedToObjectList = null;
    }

    public List<Tag> getTags() {
        return this.tags;
    }

    public void setCustomTags(List<Tag> tags) {
        this.tags = tags;
    }

    public synchronized void resetTags(){
        this.tags = null;
    }

    public void setLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public boolean isLocal() {
        return this.isLocal;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFilename(){
        return this.filename;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    /**
     * Omits tags, filename, localUrl and isLocal.
     */
    @Override
    public String toString() {
        return "Attachment{"
                + "dbId="
                + dbId
                + ", id='"
                + id
                + '\''
                + ", entityObjectId='"
                + entityObjectId
                + '\''
                + ", type='"
                + type
                + '\''
                + ", shareUrl='"
                + shareUrl
                + '\''
                + ", thumb='"
                + thumb
                + '\''
                + ", medium='"
                + medium
                + '\''
                + ", large='"
                + large
                + '\''
                + ", name='"
                + name
                + '\''
                + ", url='"
                + url
                + '\''
                + ", entityObjectDbId="
                + entityObjectDbId
                + ", attachmentsId="
                + attachmentsId
                + ", attachedToObjectList="
                + attachedToObjectList
                + '}';
    }
}
