package com.drarovo.sdk.data.gson;

/**
 * Reply to adding attachments to a folder; callers only need the call to have succeeded.
 */
public class GsonFolderMessageResponse {
}
