/*
 * Holds two nullable Boolean flags, success and ok, readable only through getters.
 */
package com.drarovo.sdk.webservice.response;

public class GsonSuccessResponse {

    private Boolean success;
    private Boolean ok;

    public Boolean getOk(){
        return ok;
    }
    public Boolean getSuccess(){
        return success;
    }
}
