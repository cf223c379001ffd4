package com.drarovo.sdk.webservice.response;

/**
 * Token reply of the login calls; fields are filled by Gson.
 */
public class GsonAuthResponse {

    private String access_token;
    private String token_type;

    public String getAccess_token() {
        return access_token;
    }

    public String getToken_type() {
        return token_type;
    }
}
