package com.drarovo.sdk.data.gson;

import com.google.gson.annotations.Expose;

/**
 * One entity for which an attachment kind is permitted, by id and key.
 */
public class AttachmentEntityPermission {

    @Expose
    private String id;

    @Expose
    private String key;

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }
}
