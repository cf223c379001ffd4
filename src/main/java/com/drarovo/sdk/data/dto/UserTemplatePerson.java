/*
 * Takes the id and name of a User when built and keeps them as its own two fields, which Gson
 * reads and writes because both carry @Expose.
 */
package com.drarovo.sdk.data.dto;

import com.drarovo.sdk.data.dao.User;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One user of a user template, by id and name.
 */
public class UserTemplatePerson implements Serializable {

    @Expose
    private String id;

    @Expose
    private String name;

    /**
     * A null user throws NullPointerException at the first call; later changes to the User's id or
     * name don't reach this object.
     */
    public UserTemplatePerson(User user) {
        this.id = user.getId();
        this.name = user.getName();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
