package com.drarovo.sdk.data.gson;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Predefined form of an action object: a name and the path appended to the extra-call report URL.
 */
public class GsonPredefinedForm implements Serializable {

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
