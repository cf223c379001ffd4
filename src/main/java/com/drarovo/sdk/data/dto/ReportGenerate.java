/*
 * Holds a message and a file URL together; fill it through the two-argument constructor, or
 * through the setters after the no-argument constructor leaves both fields null.
 */
package com.drarovo.sdk.data.dto;

public class ReportGenerate {

    private String message;
    private String file_url;

    public ReportGenerate() {
    }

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

    public ReportGenerate(String message, String file_url) {
        this.message = message;
        this.file_url = file_url;
    }
}
