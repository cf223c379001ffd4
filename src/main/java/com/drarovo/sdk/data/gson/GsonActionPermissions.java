/*
 * Holds, for each action operation, a list of strings, exposed only through getters with no
 * setters.
 */
package com.drarovo.sdk.data.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GsonActionPermissions {

    private List<String> create;

    private List<String> edit;

    private List<String> group_create;

    private List<String> group_return;

    @Expose
    @SerializedName("return")
    private List<String> returnX;

    private List<String> view;

    public List<String> getCreatePermission() {
        return create;
    }

    public List<String> getEditPermission() {
        return edit;
    }

    public List<String> getGroupCreatePermission() {
        return group_create;
    }

    public List<String> getGroupReturnPermission() {
        return group_return;
    }

    public List<String> getReturnPermission() {
        return returnX;
    }

    public List<String> getViewPermission() {
        return view;
    }

}
