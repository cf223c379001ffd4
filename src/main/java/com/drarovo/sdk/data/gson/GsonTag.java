/*
 * Read by Gson from a tag entry, with the snake_case keys (attachment_id, entity_object_id,
 * created_at, updated_at and can_destroy) mapped onto camelCase fields through @SerializedName.
 * Serializable, so a tag can be stored or passed on with Java serialization.
 */
package com.drarovo.sdk.data.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Tag placed on an image: position and size in image pixels, a message and the tagged object.
 */
public class GsonTag implements Serializable {

    @Expose
    private String id;

    /**
     * x, y, width and height are ints, so a key missing from the reply reads as 0 rather than
     * null.
     */
    @Expose
    private int x;

    @Expose
    private int y;

    @Expose
    private int width;

    @Expose
    private int height;

    @Expose
    private String message;

    @Expose
    @SerializedName("attachment_id")
    private String attachmentId;

    @Expose
    @SerializedName("entity_object_id")
    private String entityObjectId;

    /**
     * Timestamps stay as the raw text of the reply; Utils.parseDate can turn them into a Date.
     */
    @Expose
    @SerializedName("created_at")
    private String createdAt;

    @Expose
    @SerializedName("updated_at")
    private String updatedAt;

    /**
     * Boolean wrapper, so it is null when the reply omits can_destroy, which is distinct from
     * false.
     */
    @Expose
    @SerializedName("can_destroy")
    private Boolean canDestroy;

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

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public Boolean getCanDestroy() {
        return canDestroy;
    }
}
