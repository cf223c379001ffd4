package com.drarovo.sdk.data.dao;

import java.io.Serializable;

/**
 * Extra call of an action: a report name and the path appended to the extra-call report URL.
 */
public class ActionExtraCall implements Serializable {

    private String name;

    private String path;

    public ActionExtraCall(String name, String path) {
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
