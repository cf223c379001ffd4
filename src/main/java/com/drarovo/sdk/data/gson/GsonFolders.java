/*
 * Read by Gson from one folder entry; id is an int, so a missing id reads as 0, not null.
 */
package com.drarovo.sdk.data.gson;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One attachment folder of the "folders" list.
 */
public class GsonFolders implements Serializable {

    @Expose
    private int id;

    @Expose
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
