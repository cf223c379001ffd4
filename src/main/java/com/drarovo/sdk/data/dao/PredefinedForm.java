package com.drarovo.sdk.data.dao;

import java.io.Serializable;

/**
 * Predefined form of an action object: a name and the path appended to the extra-call report URL.
 */
public class PredefinedForm implements Serializable {

    private String name;

    private String path;

    public PredefinedForm(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
