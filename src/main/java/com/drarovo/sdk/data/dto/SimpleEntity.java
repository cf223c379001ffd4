package com.drarovo.sdk.data.dto;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * An entity known only by id and name.
 */
public class SimpleEntity implements Serializable {

    @Expose
    private String id;

    @Expose
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
