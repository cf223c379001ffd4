package com.drarovo.sdk.webservice;

import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.sdk.exception.VolleyError;

/**
 * Receives the outcome of a web service call: the parsed object on success, or the error.
 */
public interface IGeneralResponseListener<GSON_INPUT_OBJECT> {
    /**
     * onSuccess method.
     *
     * @param fromCache  cache
     * @param gsonObject gsonObject
     * @throws InvalidUserSessionException session exception
     */
    void onSuccess(boolean fromCache, GSON_INPUT_OBJECT gsonObject) throws InvalidUserSessionException;

    /**
     * onErrorResponse method.
     *
     * @param error error
     */
    void onErrorResponse(VolleyError error);

}
