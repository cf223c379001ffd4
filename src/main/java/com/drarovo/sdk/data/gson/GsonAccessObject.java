package com.drarovo.sdk.data.gson;

import com.google.gson.annotations.Expose;

/**
 * One permitted item of an access rule: its id, key and display order.
 */
public class GsonAccessObject {

    @Expose
    private String id;

    @Expose
    private String key;

    @Expose
    private Integer order;

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public Integer getOrder() {
        return order;
    }
}
