/*
 * Carries the user_id, email, name and group_action values that Gson reads for locked details. All
 * four are boxed, so each stays null when its key is missing, and the snake_case field names serve
 * as the JSON keys.
 */
package com.drarovo.sdk.data.gson;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class GsonLockedDetails implements Serializable {


    @Expose
    private Integer user_id;

    @Expose
    private String email;

    @Expose
    private String name;

    @Expose
    private Boolean group_action;

    public String getEmail() {
        return email;
    }

    public Boolean getGroup_action() {
        return group_action;
    }

    public String getName() {
        return name;
    }

    public Integer getUser_id() {
        return user_id;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGroup_action(Boolean group_action) {
        this.group_action = group_action;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
    }
}
