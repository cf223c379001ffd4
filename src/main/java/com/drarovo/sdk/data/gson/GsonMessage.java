/*
 * Reply body read by Gson that carries only a message text.
 */
package com.drarovo.sdk.data.gson;

import com.google.gson.annotations.Expose;

public class GsonMessage {

    @Expose
    private String message;

    public String getMessage() {
        return message;
    }
}
