package com.drarovo.sdk.data.gson;

/**
 * Reply to creating, renaming or deleting an attachment folder; callers only need the call to
 * have succeeded.
 */
public class GsonCreateFolder {
}
