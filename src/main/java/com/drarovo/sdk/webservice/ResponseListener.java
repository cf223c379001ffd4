package com.drarovo.sdk.webservice;

import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.sdk.exception.VolleyError;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * Forwards success and error to an IGeneralResponseListener. Callers create anonymous subclasses
 * with concrete type arguments so that findClassParameterType can read GSON_INPUT_OBJECT at
 * runtime.
 */
public abstract class ResponseListener<GSON_INPUT_OBJECT, GSON_INPUT_TYPE> {
    private IGeneralResponseListener iGeneralResponseListener;

    /**
     * Creates a listener that forwards results to the given listener.
     *
     * @param iGeneralResponseListener interface
     */
    public ResponseListener(IGeneralResponseListener iGeneralResponseListener) {
        this.iGeneralResponseListener = iGeneralResponseListener;
    }

    /**
     * With this constructor the forward target stays null, so onErrorResponse and onSuccess must
     * be overridden.
     */
    public ResponseListener() {
    }

    /**
     * findClassParameterType method.
     *
     * @return Class
     */
    public Class<GSON_INPUT_OBJECT> findClassParameterType() {
        // Works only on a direct subclass that names a concrete class as its first type argument,
        // e.g. new ResponseListener<GsonActions, JSONArray>(call) {}. A raw subclass fails the
        // ParameterizedType cast.
        Type type = getClass().getGenericSuperclass();
        ParameterizedType paramType = (ParameterizedType) type;
        return (Class<GSON_INPUT_OBJECT>) paramType.getActualTypeArguments()[0];
    }

    /**
     * onErrorResponse method.
     * @param error error.
     */
    public void onErrorResponse(VolleyError error) {
        iGeneralResponseListener.onErrorResponse(error);
    }

    /**
     * onSuccess method.
     * @param fromCache cache.
     * @param gsonObject gsonObject .
     * @throws InvalidUserSessionException session exception
     */
    public void onSuccess(boolean fromCache, GSON_INPUT_OBJECT gsonObject) throws InvalidUserSessionException {
        iGeneralResponseListener.onSuccess(fromCache, gsonObject);
    }

    /**
     * Hook for further parsing of the raw response; does nothing by default.
     *
     * @param rawResponse the initial object
     */
    public void continueWithNormalResponseParsing(JSONObject rawResponse) {
    }
}
