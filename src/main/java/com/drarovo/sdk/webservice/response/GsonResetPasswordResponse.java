package com.drarovo.sdk.webservice.response;

/**
 * Reply of the reset-password call; success stays null when the reply leaves it out.
 */
public class GsonResetPasswordResponse {

    private Boolean success;

    public Boolean getSuccess() {
        return success;
    }
}
