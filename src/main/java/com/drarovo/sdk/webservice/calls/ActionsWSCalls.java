/*
 * Defines GET calls for the list of actions and for the mapped values of one action field, each
 * built on GeneralWSCall. Each static execute creates the call and sends the request through it,
 * using an anonymous ResponseListener that forwards results back to that call. The call's
 * loadAsync and persistAsync hooks then decide what happens with the data. GetActions reads and
 * stores actions through StorageService, while GetMappedValues stores nothing and hands the parsed
 * object straight to its listener.
 */
package com.drarovo.sdk.webservice.calls;

import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.sdk.StorageService;
import com.drarovo.sdk.data.dao.Action;
import com.drarovo.sdk.data.gson.GsonActions;
import com.drarovo.sdk.data.gson.MappedValueForAction;
import com.drarovo.sdk.webservice.ResponseListener;
import com.drarovo.sdk.webservice.WebserviceWrapper;
import com.drarovo.sdk.webservice.calls.callback.Callback;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public interface ActionsWSCalls {

    /**
     * Type arguments: GsonActions is the parsed object, List<Action> is what the callback
     * receives, and JSONArray is the raw response type passed to the parent.
     */
    class GetActions extends GeneralWSCall<GsonActions, List<Action>, JSONArray> {
        private GetActions(Callback<List<Action>> responseListener) {
            super(responseListener, JSONArray.class);
        }

        /**
         * The embedded flag is appended as a query parameter, so true requests ACTIONS +
         * "?get_embedded=true".
         */
        public static void execute(boolean showProgress, boolean embedded, Callback callback) {
            // The listener is an anonymous subclass because findClassParameterType reads the
            // generic superclass's first type argument, and that only resolves to GsonActions on a
            // subclass that fixes it.
            GeneralWSCall call = new GetActions(callback);
            // method 0: GET
            call.execute(showProgress, 0, WebserviceWrapper.ACTIONS + "?get_embedded=" + embedded, null,
                    new ResponseListener<GsonActions, JSONArray>(call) {

                    });
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            // Reads actions from StorageService and reports them through the same callback that
            // the network path uses.
            StorageService.loadActionsAsync(getResponseListener().getApplicationContext(), getResponseListener());
        }

        @Override
        protected void persistAsync(GsonActions gsonObject) throws InvalidUserSessionException {
            // The parsed response is handed to StorageService, which persists it and notifies the
            // callback.
            StorageService.persistActionsAsync(getResponseListener().getApplicationContext(), gsonObject, getResponseListener());
        }
    }

    class GetMappedValues extends GeneralWSCall<MappedValueForAction, MappedValueForAction, JSONObject> {
        private GetMappedValues(Callback<MappedValueForAction> responseListener) {
            super(responseListener, JSONObject.class);
        }

        public static void execute(boolean showProgress, String objectId, String actionId, String fieldId, Callback callback) {
            // Each literal {{n}} placeholder is replaced once, in order: {{0}} by objectId, {{1}}
            // by actionId and {{2}} by fieldId.
            String url = WebserviceWrapper.ACTION_FIELD_MAPPED.replaceFirst("\\{\\{0\\}\\}", objectId).replaceFirst("\\{\\{1\\}\\}", actionId).replaceFirst("\\{\\{2\\}\\}", fieldId);
            GeneralWSCall call = new GetMappedValues(callback);
            // method 0: GET
            call.execute(showProgress, 0, url, null,
                    new ResponseListener<MappedValueForAction, JSONObject>(call) {
                    });
        }

        @Override
        protected void loadAsync() {
            //Mapped values are not cached, so just do nothing
        }

        @Override
        protected void persistAsync(MappedValueForAction gsonObject) throws InvalidUserSessionException {
            // No storage happens here: the parsed object goes directly to mEntityObjectListener
            // with the flag true.
            this.mEntityObjectListener.onLoad(true, gsonObject);
        }
    }
}
