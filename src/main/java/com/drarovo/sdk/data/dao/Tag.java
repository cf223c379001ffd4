/*
 * Serializable value object for one tag on an image: its rectangle, a message, and the attachment
 * and entity object it belongs to. The empty constructor leaves every field at its default for the
 * setters to fill; the other one takes all eleven values at once.
 */
package com.drarovo.sdk.data.dao;

import java.io.Serializable;

/**
 * Tag placed on an image. x, y, width and height are the tagged area in image pixels.
 */
public class Tag implements Serializable {

    private String id;

    /**
     * Plain ints, so an unset coordinate or size reads as 0 rather than null.
     */
    private int x;

    private int y;

    private int width;

    private int height;

    private String message;

    private String attachmentId;

    private String entityObjectId;

    private String createdAt;

    private String updatedAt;

    /**
     * Boxed, so it is null when the empty constructor was used.
     */
    private Boolean canDestroy;

    public Tag() {
    }

    /**
     * Stores each value as given, in field order; no range check is made, so zero or negative
     * sizes pass through unchanged.
     */
    public Tag(String id, int x, int y, int width, int height, String message, String attachmentId,
               String entityObjectId, String createdAt, String updatedAt, Boolean canDestroy) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
        this.attachmentId = attachmentId;
        this.entityObjectId = entityObjectId;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.canDestroy = canDestroy;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getMessage() {
        return message;
    }

    public String getAttachmentId() {
        return attachmentId;
    }

    public String getEntityObjectId() {
        return entityObjectId;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    public void setEntityObjectId(String entityObjectId) {
        this.entityObjectId = entityObjectId;
    }
}
