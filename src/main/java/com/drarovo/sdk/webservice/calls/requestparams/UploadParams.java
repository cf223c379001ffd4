/*
 * Describes one file upload: where the file lives on disk, the form parameter and file name to
 * send it under, its document type, and optional entity, device and notification texts. The
 * content type is derived from the document type when the object is built and can be recomputed
 * through the setContentType overloads.
 */
package com.drarovo.sdk.webservice.calls.requestparams;

import android.text.TextUtils;

public class UploadParams {

    private final String absoluteFilePath;
    private final String parameterName;
    private final String fileNameWithExtension;
    private String entityObjectId;
    private String device;
    private final String documentType;
    private String contentType;
    private String upload_notification_title;
    private String upload_in_progress;
    private String upload_successful;
    private String upload_error_occurred;

    /**
     * Leaves entityObjectId and device null. documentType must be non-null, because setContentType
     * calls equalsIgnoreCase on it.
     */
    public UploadParams(String absoluteFilePath, String parameterName, String fileNameWithExtension,
                        String documentType) {
        this.absoluteFilePath = absoluteFilePath;
        this.parameterName = parameterName;
        this.fileNameWithExtension = fileNameWithExtension;
        this.documentType = documentType;

        // Runs after documentType is assigned, so contentType is set before the constructor
        // returns.
        setContentType(documentType);
    }

    public UploadParams(String absoluteFilePath, String parameterName, String fileNameWithExtension,
                        String documentType, String entityObjectId, String device) {
        this.absoluteFilePath = absoluteFilePath;
        this.parameterName = parameterName;
        this.fileNameWithExtension = fileNameWithExtension;
        this.entityObjectId = entityObjectId;
        this.device = device;
        this.documentType = documentType;

        setContentType(documentType);
    }

    public String getAbsoluteFilePath() {
        return absoluteFilePath;
    }

    public String getContentType() {
        return contentType;
    }

    public String getDevice() {
        return device;
    }

    public String getDocumentType() {
        return documentType;
    }

    public String getEntityObjectId() {
        return entityObjectId;
    }

    public String getFileNameWithExtension() {
        return fileNameWithExtension;
    }

    public String getParameterName() {
        return parameterName;
    }

    public String getUpload_error_occurred() {
        return upload_error_occurred;
    }

    public String getUpload_in_progress() {
        return upload_in_progress;
    }

    public String getUpload_notification_title() {
        return upload_notification_title;
    }

    public String getUpload_successful() {
        return upload_successful;
    }

    /**
     * Only a document type equal to "Document" in any letter case gets "text/plain". Every other
     * type gets an empty string, for example "Image" gives "".
     */
    public void setContentType(String documentType) {
        if (documentType.equalsIgnoreCase("Document")) {
            this.contentType = "text/plain";
        } else {
            this.contentType = "";
        }
    }

    /**
     * For "Document", a non-empty contentType is kept and an empty or null one falls back to
     * "text/plain". For example, ("document", "application/pdf") gives "application/pdf", while
     * ("Image", "application/pdf") still gives "".
     */
    public void setContentType(String documentType, String contentType) {
        if (documentType.equalsIgnoreCase("Document")) {
            this.contentType = TextUtils.isEmpty(contentType) ? "text/plain" : contentType; // default contenttype
        } else {
            this.contentType = "";
        }
    }

    /**
     * Sets all four notification texts together. Until this is called, each of their getters
     * returns null.
     */
    public void setNotificationConfig(String upload_notification_title,
                                      String upload_in_progress, String upload_successful, String upload_error_occurred) {

        this.upload_notification_title = upload_notification_title;
        this.upload_in_progress = upload_in_progress;
        this.upload_successful = upload_successful;
        this.upload_error_occurred = upload_error_occurred;
    }
}
