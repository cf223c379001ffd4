/*
 * Declares getters for one entity object: id, timestamps, raw field value by key, permission, lock
 * and archive flags, share URL, two display names, a default attachment, and attachments split by
 * kind.
 */
package com.drarovo.sdk.data.interfaces;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

public interface IEntityObject extends Serializable {

    public String getId();

    public Date getCreatedAt();

    public Date getUpdatedAt();

    public Object getFieldValue(String field);

    /**
     * Flags are boxed Boolean, so unboxing one in a condition throws if an implementation returns
     * null.
     */
    public Boolean isEditPermission();

    public Boolean isDeletable();

    public Boolean isEditable();

    public String getShareUrl();

    public Boolean isLocked();

    public Boolean isArchived();

    public String getDisplayName();

    public String getDisplayNameSecondary();

    /**
     * Untyped, unlike the four IAttachment collections that follow.
     */
    public Object getDefaultAttachment();

    public Collection<? extends IAttachment> getImages();

    public Collection<? extends IAttachment> getDocuments();

    public Collection<? extends IAttachment> getVideos();

    public Collection<? extends IAttachment> getVoiceNotes();
}
