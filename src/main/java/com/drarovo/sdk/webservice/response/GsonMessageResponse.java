/*
 * Holds a message string and a file_url string, each exposed through a plain getter and setter
 * with no checks.
 */
package com.drarovo.sdk.webservice.response;

public class GsonMessageResponse {

    private String message;
    private String file_url;

    public String getFile_url() {
        return file_url;
    }

    public String getMessage() {
        return message;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
