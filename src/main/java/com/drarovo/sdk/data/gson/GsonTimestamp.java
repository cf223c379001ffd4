/*
 * Wraps one "timestamp" number; because it is a primitive long, it reads 0 when the key is absent.
 */
package com.drarovo.sdk.data.gson;

import com.drarovo.sdk.data.interfaces.ITimestamp;
import com.google.gson.annotations.Expose;

public class GsonTimestamp implements ITimestamp {

    @Expose
    private long timestamp;

    @Override
    public long getTimestamp() {
        return timestamp;
    }
}
