package com.drarovo.data.interfaces;

/**
 * Callback contract for attaching and uploading photos, queued before the entity object exists.
 */
public interface INewAssetPhotos {
    void incCounter();
    void doAttach(String entityObjectId);
    void doUpload(String entityObjectId);
    void clearTempAttachments();
    void onFutureAttach(String attachmentId);
    void onFutureUpload(String absolutePath, String name, int type);
}
