/*
 * Pairs a user id with a name, mapped to user_id and user_name in JSON. There are no setters, so
 * after construction only Gson writes these fields.
 */
package com.drarovo.sdk.data.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A user assigned to an audit, or notified by email about it.
 */
public class NewAuditUsersAttribute implements Serializable {

    @Expose
    @SerializedName("user_id")
    private String userId;

    @Expose
    @SerializedName("user_name")
    private String userName;

    public NewAuditUsersAttribute(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * The copy shares the two String references, so copy and original hold the same id and name.
     */
    public NewAuditUsersAttribute makeACopy() {
        return new NewAuditUsersAttribute(userId, userName);
    }
}
