package com.drarovo.sdk.data.dto;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * The base entity of embedded objects, by id and key.
 */
public class EmbeddedObjectsBaseEntity implements Serializable {

    @Expose
    private String id;

    @Expose
    private String key;

    public EmbeddedObjectsBaseEntity(String id, String key) {
        this.id = id;
        this.key = key;
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }
}
