/*
 * Checked exception that can hold a retrofit2 Response beside the usual message and cause, and
 * records a network time in milliseconds.
 */
package com.drarovo.sdk.exception;

import retrofit2.Response;

public class VolleyError extends Exception {
    /**
     * Set once in each constructor and null unless the error was built from a Response.
     */
    public final Response networkResponse;
    /**
     * Stays 0 until setNetworkTimeMs is called, which only code in this package can do.
     */
    private long networkTimeMs;

    public VolleyError() {
        networkResponse = null;
    }

    /**
     * Keeps the response but leaves both message and cause null.
     */
    public VolleyError(Response response) {
        networkResponse = response;
    }

    public VolleyError(String exceptionMessage) {
        super(exceptionMessage);
        networkResponse = null;
    }

    public VolleyError(String exceptionMessage, Throwable reason) {
        super(exceptionMessage, reason);
        networkResponse = null;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }

    /* package */ void setNetworkTimeMs(long networkTimeMs) {
        this.networkTimeMs = networkTimeMs;
    }

    public long getNetworkTimeMs() {
        return networkTimeMs;
    }
}
