package com.drarovo.sdk.data.gson;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Extra call of an action: a report name and the path appended to the extra-call report URL.
 */
public class GsonActionExtraCalls implements Serializable {

    @Expose
    private String name;

    @Expose
    private String path;

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
