/*
 * Records one object that an attachment is linked to: the object's server id, its entity id and
 * display name, two attachment references and the link's own database id. It only holds values.
 * The full constructor sets every field, and the getters and setters read and replace them one at
 * a time.
 */
package com.drarovo.sdk.data.dao;

import com.drarovo.sdk.data.interfaces.IAttachedToObject;

/**
 * Specifies to what object the attachment is attached to
 *
 */
public class AttachedToObject implements IAttachedToObject {

    /**
     * Attachment ID - database
     */
    private Long attachmentIdRef;

    /**
     * Attachment ID - Android Database */
    private Long attachmentId;

    /**
     * Local database id of this link row, set by the id constructors or setDbId.
     */
    private Long dbId;

    /**
     * Server side ID
     */
    private String id;

    /**
     * Entity ID of the object
     */
    private String entityId;

    /**
     * Object display name
     */
    private String displayName;


    public AttachedToObject() {
    }

    public AttachedToObject(Long dbId) {
        this.dbId = dbId;
    }

    /**
     * Takes attachmentId before attachmentIdRef, the reverse of their field order, so callers must
     * pass them in this order.
     */
    public AttachedToObject(Long dbId, String id, String entityId, String displayName, Long attachmentId, Long attachmentIdRef) {
        this.dbId = dbId;
        this.id = id;
        this.entityId = entityId;
        this.displayName = displayName;
        this.attachmentId = attachmentId;
        this.attachmentIdRef = attachmentIdRef;
    }


    /**
     * Getters & Setters
     */
    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Long getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(Long attachmentId) {
        this.attachmentId = attachmentId;
    }

    public Long getAttachmentIdRef() {
        return attachmentIdRef;
    }

    public void setAttachmentIdRef(Long attachmentIdRef) {
        this.attachmentIdRef = attachmentIdRef;
    }

    public Long getDbId() {
        return dbId;
    }

    public void setDbId(Long dbId) {
        this.dbId = dbId;
    }

    /**
     * Leaves attachmentIdRef out of the text.
     */
    @Override
    public String toString() {
        return "AttachedToObject{" +
                "dbId=" + dbId +
                ", id='" + id + '\'' +
                ", entityId='" + entityId + '\'' +
                ", displayName='" + displayName + '\'' +
                ", attachmentId=" + attachmentId +
                '}';
    }
}
