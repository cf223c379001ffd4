/*
 * Upload outcome callbacks: success with a URL, a finished update, or failure.
 */
package com.drarovo.data.model;

public interface UploadCallback {
    void onUploadCompleted(String url);
    void onUpdateCompleted();
    void onUploadFailed();
}
