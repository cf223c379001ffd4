/*
 * Wraps a UserParams object so that Gson serializes it under the JSON key "user". toString prints
 * the wrapped object for logging.
 */
package com.drarovo.sdk.webservice.calls.requestparams;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserRequestObject {

    //region Variables
    @Expose
    @SerializedName("user")
    private UserParams userParams;
    //endregion

    public UserParams getUserParams() {
        return userParams;
    }

    public void setUserParams(UserParams userParams) {
        this.userParams = userParams;
    }

    @Override
    public String toString() {
        return "User{" +
                "userParams=" + userParams +
                '}';
    }

}
