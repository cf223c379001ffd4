package com.drarovo.data.interfaces;

/**
 * Callback contract for attaching and uploading photos, each call keyed by a type string.
 */
public interface INewAssetPhotos {
    void incCounter();
    void doAttach(String type);
    void doUpload(String type);
    void clearTempAttachments();
    void onFutureAttach(String type);
    void onFutureUpload(String type, String picturePath, int value);
}
