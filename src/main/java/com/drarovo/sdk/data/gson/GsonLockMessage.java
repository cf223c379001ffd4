/*
 * Read-only message text; Gson sets the field reflectively, so no setter is needed.
 */
package com.drarovo.sdk.data.gson;

import com.google.gson.annotations.Expose;

public class GsonLockMessage {

    @Expose
    private String message;

    public String getMessage() {
        return message;
    }
}
