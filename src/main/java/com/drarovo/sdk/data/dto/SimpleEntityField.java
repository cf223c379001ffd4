package com.drarovo.sdk.data.dto;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * An entity field known only by id, key and name.
 */
public class SimpleEntityField implements Serializable {

    @Expose
    private String id;

    @Expose
    private String key;

    @Expose
    private String name;

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
