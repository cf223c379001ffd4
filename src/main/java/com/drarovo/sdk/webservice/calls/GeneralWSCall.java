/*
 * Base class for web service calls that checks the network, shows progress, hands requests to the
 * inherited call or callMultipart, and routes results to a Callback. Each execute variant first
 * checks connectivity through the callback's application context; if there is none it reports an
 * error and sends nothing. Otherwise it shows progress and starts the request, and any exception
 * thrown while starting is logged and reported with code 0. Failed responses arrive in
 * onErrorResponse. Successful ones arrive in onSuccess, which passes a non-null parsed object to
 * the subclass's persistAsync when reload is set, and release() hides the progress again.
 */
package com.drarovo.sdk.webservice.calls;

import android.text.TextUtils;

import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.sdk.exception.VolleyError;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.util.Utils;
import com.drarovo.sdk.webservice.ErrorParser;
import com.drarovo.sdk.webservice.IGeneralResponseListener;
import com.drarovo.sdk.webservice.ResponseListener;
import com.drarovo.sdk.webservice.WebserviceWrapper;
import com.drarovo.sdk.webservice.calls.callback.Callback;

import java.io.File;
import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONObject;

public abstract class GeneralWSCall <GSON_INPUT_OBJECT, OUTPUT_ENTITY_OBJECT, INPUT_JSON_TYPE>
        extends WebserviceWrapper<GSON_INPUT_OBJECT, INPUT_JSON_TYPE>
        implements IGeneralResponseListener<GSON_INPUT_OBJECT> {

    /**
     * Receives progress and error notifications, and also supplies the application context used
     * for the network check and for every request.
     */
    final Callback<OUTPUT_ENTITY_OBJECT> mEntityObjectListener;
    /**
     * Passed unchanged to every super.call and super.callMultipart invocation.
     */
    private final Class jsonParserClass;
    /**
     * When true, onErrorResponse reports nothing to the callback and only hides progress.
     */
    private boolean silentError = false;

    GeneralWSCall(Callback<OUTPUT_ENTITY_OBJECT> responseListener, Class jsonParserClass) {
        this.mEntityObjectListener = responseListener;
        this.jsonParserClass = jsonParserClass;
    }

    /**
     * Used by every execute variant when there is no network; progress is hidden directly and the
     * error carries code 0.
     */
    private void displayNoInternet() {
        mEntityObjectListener.showProgress(false);
        mEntityObjectListener.onError("No internet connection.",0);
    }

    private <T> Class<T> findClassParameterType(int index) {
        return (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[index];
    }

    protected abstract void loadAsync() throws InvalidUserSessionException;

    protected abstract void persistAsync(GSON_INPUT_OBJECT gsonInputObject) throws InvalidUserSessionException;

    /**
     * Returns null for a null or empty map, otherwise a map of File objects, skipping entries
     * whose key or path is empty; e.g. {"a":"/x.jpg","b":""} gives {"a": File("/x.jpg")}, and
     * {"b":""} gives an empty map rather than null. Paths are not checked for existence.
     */
    private HashMap<String, File> getFilesFromUri(HashMap<String, String> files) {
        HashMap<String, File> res = null;
        if (files != null && files.size() != 0) {
            res = new HashMap<>();
            for (Map.Entry<String, String> fileEntry : files.entrySet()) {
                String fileKey = fileEntry.getKey();
                String fileValue = fileEntry.getValue();
                if (!TextUtils.isEmpty(fileKey) && !TextUtils.isEmpty(fileValue)) {
                    res.put(fileKey, new File(fileValue));
                }
            }
        }
        return res;
    }

    /**
     * The onError and release calls are wrapped in a Runnable passed to next() rather than run
     * inline here.
     */
    private void sendError(final String error, final int errorCode, final Callback<OUTPUT_ENTITY_OBJECT> entityObjectListener) {
        next(new Runnable() {
            @Override
            public void run() {
                entityObjectListener.onError(error, errorCode);
                release();
            }
        });
    }

    /**
     * Delegates with null params, which the six-argument execute replaces with an empty map.
     */
    void execute(boolean showProgress, int requestMethod, String requestFullUrl, JSONObject requestParamenters, ResponseListener<GSON_INPUT_OBJECT, INPUT_JSON_TYPE> loadAsyncTasker) {
        execute(showProgress, requestMethod, requestFullUrl, requestParamenters, loadAsyncTasker, null);
    }

    /**
     * Same flow as execute, except that the params argument is always a new empty map.
     */
    void executeAddAttachementFolder(boolean showProgress, int requestMethod, String requestFullUrl, JSONObject requestParamenters, ResponseListener<GSON_INPUT_OBJECT, INPUT_JSON_TYPE> loadAsyncTasker) {
        if(Utils.networkIsAvailable(mEntityObjectListener.getApplicationContext())) {
            mEntityObjectListener.showProgress(showProgress);
            try {
                super.call(mEntityObjectListener.getApplicationContext(), requestMethod, requestFullUrl, requestParamenters, loadAsyncTasker, jsonParserClass,new HashMap<String, String>());
            } catch (Exception exc) {
                LogService.err(WebserviceWrapper.class.getSimpleName(), exc.getMessage(),exc);
                mEntityObjectListener.onError(exc.getMessage(),0);
                release();
            }
        } else {
            displayNoInternet();
        }
    }

    /**
     * Multipart request with two file groups plus caller-supplied request bodies; caching is
     * always passed as false.
     */
    void executeMultipart(boolean showProgress, int requestMethod, boolean isPut, String requestFullUrl, HashMap<String, String> filesAndDataPaths, HashMap<String, String> attachmentsPaths, HashMap<String, RequestBody> requestBodyHashMap,String connectionMethod, JSONObject requestParamenters, ResponseListener<GSON_INPUT_OBJECT, INPUT_JSON_TYPE> loadAsyncTasker) {

        if(Utils.networkIsAvailable(mEntityObjectListener.getApplicationContext())) {
            mEntityObjectListener.showProgress(showProgress);
            try {
                // Either group may become null when its path map is null or empty.
                HashMap<String, File> filesAndData = getFilesFromUri(filesAndDataPaths);
                HashMap<String, File> attachments = getFilesFromUri(attachmentsPaths);
                super.callMultipart(mEntityObjectListener.getApplicationContext(), requestMethod, requestFullUrl, filesAndData,attachments, requestBodyHashMap, connectionMethod, isPut, requestParamenters,false, loadAsyncTasker, jsonParserClass);
            } catch (Exception exc) {
                LogService.err(WebserviceWrapper.class.getSimpleName(), exc.getMessage(),exc);
                mEntityObjectListener.onError(exc.getMessage(),0);
                release();
            }
        } else {
            displayNoInternet();
        }
    }

    /**
     * Main plain request: network check, progress, then super.call with a non-null params map.
     */
    void execute(boolean showProgress, int requestMethod, String requestFullUrl, JSONObject requestParamenters, ResponseListener<GSON_INPUT_OBJECT, INPUT_JSON_TYPE> loadAsyncTasker, HashMap<String,String> params) {

        if(Utils.networkIsAvailable(mEntityObjectListener.getApplicationContext())) {
            mEntityObjectListener.showProgress(showProgress);
            try {
                // A null params map from the five-argument overload becomes an empty one, so
                // super.call never receives null params from here.
                if (params == null){
                    params = new HashMap<>();
                }
                // Any exception is reported directly with code 0, then release() hides the
                // progress set above.
                super.call(mEntityObjectListener.getApplicationContext(), requestMethod, requestFullUrl, requestParamenters, loadAsyncTasker, jsonParserClass,params);
            } catch (Exception exc) {
                LogService.err(WebserviceWrapper.class.getSimpleName(), exc.getMessage(),exc);
                mEntityObjectListener.onError(exc.getMessage(),0);
                release();
            }
        } else {
            displayNoInternet();
        }
    }

    /**
     * Single file group; attachments and extra request bodies are passed as null, and the caller
     * chooses useCache.
     */
    void executeMultipart(boolean showProgress, int requestMethod, boolean isPut,String requestFullUrl, HashMap<String, String> filesAndDataPaths,String connectionMethod, JSONObject requestParamenters,boolean useCache, ResponseListener<GSON_INPUT_OBJECT, INPUT_JSON_TYPE> loadAsyncTasker) {
        if(Utils.networkIsAvailable(mEntityObjectListener.getApplicationContext())) {
            mEntityObjectListener.showProgress(showProgress);
            try {
                HashMap<String, File> filesAndData = getFilesFromUri(filesAndDataPaths);
                super.callMultipart(mEntityObjectListener.getApplicationContext(), requestMethod, requestFullUrl, filesAndData,null,null, connectionMethod, isPut, requestParamenters,useCache, loadAsyncTasker, jsonParserClass);
            } catch (Exception exc) {
                LogService.err(WebserviceWrapper.class.getSimpleName(), exc.getMessage(),exc);
                mEntityObjectListener.onError(exc.getMessage(),0);
                release();
            }
        } else {
            displayNoInternet();
        }
    }

    Callback<OUTPUT_ENTITY_OBJECT> getResponseListener() {
        return mEntityObjectListener;
    }

    /**
     * The parsed message and code from ErrorParser reach the callback only when not silent.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        if(!silentError) {
            ErrorParser.ErrorResponse err = ErrorParser.buildErrorMessage(error);
            sendError(err.errorMessage, err.errorCode, this.mEntityObjectListener);
        }
        // Runs in both cases, so progress is hidden at once; in the non-silent case the Runnable
        // queued by sendError calls release again after onError.
        release();
    }

    /**
     * With reload false only progress is hidden. With reload true, a null object yields "Update
     * error!" with code 0, while a non-null one goes to persistAsync, and release is not called on
     * that path here.
     */
    @Override
    public void onSuccess(boolean reload, GSON_INPUT_OBJECT gsonInputObject) throws InvalidUserSessionException {
        if(reload) {
            if (gsonInputObject == null) {
                sendError("Update error!", 0, this.mEntityObjectListener);
            } else {
                persistAsync(gsonInputObject);
            }
        } else {
            release();
        }
    }

    /**
     * Only hides progress; it does not clear the listener or any other state.
     */
    void release() {
        mEntityObjectListener.showProgress(false);
    }

    /**
     * Affects only errors that arrive through onErrorResponse after this call; network and
     * start-up failures in the execute methods are still reported.
     */
    void setSilentError(boolean silent) {
        this.silentError = silent;
    }
}
