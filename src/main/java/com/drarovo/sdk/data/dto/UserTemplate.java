/*
 * Names a template by id and name and keeps its users as UserTemplatePerson entries, each mapped
 * to a template_ prefixed JSON key.
 */
package com.drarovo.sdk.data.dto;

import com.drarovo.sdk.data.dao.User;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Named template holding a list of users.
 */
public class UserTemplate implements Serializable {

    @SerializedName("template_id")
    private String id;

    @SerializedName("template_name")
    private String name;

    /**
     * Initialised empty so that the converting constructor can append to it straight away.
     */
    @SerializedName("template_users")
    private List<UserTemplatePerson> users = new ArrayList<UserTemplatePerson>();

    public UserTemplate() {
    }

    public String getId() { return id; }

    public String getName() {
        return name;
    }

    public List<UserTemplatePerson> getUsers() {
        return users;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUsers(List<UserTemplatePerson> users) {
        this.users = users;
    }

    /**
     * Wraps each User in a new UserTemplatePerson in list order, so three Users give three
     * entries; a null list leaves the template with no users.
     */
    public UserTemplate(String id, String name, List<User> users) {
        this.id = id;
        this.name = name;
        if (users != null) {
            for (User user : users) {
                this.users.add(new UserTemplatePerson(user));
            }
        }
    }
}
