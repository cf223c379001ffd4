package com.drarovo.sdk.data.gson;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One additional group field value: the field key, its field type name and its raw value.
 */
public class AditionalFieldDetail implements Serializable {

    @Expose
    private String key;

    @Expose
    private String type;

    @Expose
    private Object value;

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }
}
