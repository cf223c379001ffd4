package com.drarovo.sdk.webservice.calls.callback;

import android.content.Context;

import com.drarovo.data.exception.InvalidUserSessionException;

/**
 * Callback used in Async Call of ALL network operation
 *
 * @param <T>
 */
public abstract class Callback<T> {

    public abstract Context getApplicationContext();

    /**
     * error call should appear whenever an error in async action occurs.
     *
     * @param error
     * @param errorCode
     */
    public abstract void onError(String error, int errorCode);

    public abstract void showProgress(boolean showed);

    /**
     * Receives the result of an async call. An InvalidUserSessionException thrown here passes
     * unchanged through onLoad to its caller.
     */
    public abstract void onLoadDone(boolean isError, T value) throws InvalidUserSessionException;

    // Forwards the loaded value to onLoadDone
    public void onLoad(boolean isCached, T arg) throws InvalidUserSessionException{
        onLoadDone(false, arg);
    }
}
