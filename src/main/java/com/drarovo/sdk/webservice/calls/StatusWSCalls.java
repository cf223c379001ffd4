/*
 * Groups the status web-service calls: listing statuses, fetching one, and creating, updating and
 * deleting a status. Every nested call has a private constructor and a static execute. That
 * execute builds the endpoint URL and an optional JSON body, wraps the call in an empty anonymous
 * ResponseListener, and hands all three to the inherited execute. Each subclass fills in two
 * hooks. loadAsync either reads cached statuses through StorageService or reports onLoad(false,
 * null) and releases the call. persistAsync hands the parsed Gson response to StorageService with
 * the same listener. Both hooks take the application context from getResponseListener().
 */
package com.drarovo.sdk.webservice.calls;

import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.sdk.StorageService;
import com.drarovo.sdk.data.dao.Status;
import com.drarovo.sdk.data.gson.GsonStatus;
import com.drarovo.sdk.data.gson.GsonStatuses;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.webservice.ResponseListener;
import com.drarovo.sdk.webservice.WebserviceWrapper;
import com.drarovo.sdk.webservice.calls.callback.Callback;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public interface StatusWSCalls {

    /**
     * Fetches a list of statuses, parsed from a JSON array, either for every entity or for one
     * entity; the same entityId scopes the URL, the cache read and the persist step.
     */
    class GetStatuses extends GeneralWSCall<GsonStatuses, List<Status>, JSONArray> {

        /**
         * Null means the request is unscoped: no query parameter is added and loadAsync uses the
         * loader overload that takes no entity id.
         */
        private final String entityId;

        /**
         * Constructs the request wrapper using a suitable request listener
         *
         * @param callback
         */
        private GetStatuses(Callback<List<Status>> callback, String entityId) {
            super(callback, JSONArray.class);
            this.entityId = entityId;
        }

        public static void execute(boolean showProgress, final String entityId, Callback callback) {
            GetStatuses call = new GetStatuses(callback, entityId);
            // With entityId "42" the URL becomes STATUSES + "?entity_id=42"; a null entityId
            // leaves STATUSES unchanged.
            String url = WebserviceWrapper.STATUSES + (entityId != null ? "?entity_id=" + entityId : "");
            // The listener is an empty anonymous subclass that carries the GsonStatuses and
            // JSONArray type arguments and wraps this call.
            ResponseListener listener = new ResponseListener<GsonStatuses, JSONArray>(call) {
            };
            call.execute(showProgress, 0, url, null, listener);
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            // Picks the cache loader overload that matches how the request was scoped, so the
            // cached data and the network request cover the same set.
            if (entityId != null) {
                StorageService.loadStatusesAsync(getResponseListener().getApplicationContext(), entityId, getResponseListener());
            } else {
                StorageService.loadStatusesAsync(getResponseListener().getApplicationContext(), getResponseListener());
            }

        }

        @Override
        protected void persistAsync(GsonStatuses gsonStatuses) throws InvalidUserSessionException {
            // Passes entityId with the parsed response, null or not, so the storage step knows
            // which scope the list belongs to.
            StorageService.persistStatusesAsync(getResponseListener().getApplicationContext(), gsonStatuses, entityId, getResponseListener());
        }


    }

    /**
     * Fetches a single status by id; the id is placed in the URL path and reused to read the
     * cached copy.
     */
    class GetStatus extends GeneralWSCall<GsonStatus, Status, JSONObject> {

        private final String statusId;

        /**
         * Constructs the request wrapper using a suitable request listener
         *
         * @param callback
         */
        private GetStatus(Callback<Status> callback, String statusId) {
            super(callback, JSONObject.class);
            this.statusId = statusId;
        }

        public static void execute(boolean showProgress, String statusId, Callback callback) {
            GetStatus call = new GetStatus(callback, statusId);
            // replaceFirst takes a regular expression, so the braces are escaped; only the first
            // literal {{0}} in STATUS is replaced with statusId.
            String url = WebserviceWrapper.STATUS.replaceFirst("\\{\\{0\\}\\}", statusId);
            ResponseListener listener = new ResponseListener<GsonStatus, JSONObject>(call) {
            };
            call.execute(showProgress, 0, url, null, listener);
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            StorageService.loadStatusAsync(getResponseListener().getApplicationContext(), statusId, getResponseListener());
        }

        @Override
        protected void persistAsync(GsonStatus gsonStatus) throws InvalidUserSessionException {
            StorageService.persistStatusAsync(getResponseListener().getApplicationContext(), gsonStatus, getResponseListener());
        }


    }

    /**
     * Creates a status from a Status object by sending its entity id and name as a JSON body to
     * the STATUSES endpoint.
     */
    class CreateStatus extends GeneralWSCall<GsonStatus, Status, JSONObject> {

        private CreateStatus(Callback<Status> callback) {
            super(callback, JSONObject.class);
        }

        public static void execute(boolean showProgress, Status status, Callback callback) {
            CreateStatus call = new CreateStatus(callback);
            String url = WebserviceWrapper.STATUSES;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("entity_id", status.getEntityId());
                jsonObject.put("name", status.getName());

            } catch (Exception e) {
                // A failure while filling the body is only logged; the request is still sent with
                // whatever fields were added before the exception.
                LogService.err("EXECUTE_PARAMS_ERROR", e.getMessage(), e);
            }
            ResponseListener listener = new ResponseListener<GsonStatus, JSONObject>(call) {
            };
            call.execute(showProgress, 1, url, jsonObject, listener);
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            // No cached result exists for this call, so it reports onLoad(false, null) and
            // releases itself; the created Status reaches the callback only through persistAsync.
            getResponseListener().onLoad(false, null);
            this.release();
        }

        @Override
        protected void persistAsync(GsonStatus gsonStatus) throws InvalidUserSessionException {
            StorageService.persistStatusAsync(getResponseListener().getApplicationContext(), gsonStatus, getResponseListener());
        }


    }

    /**
     * Updates an existing status: the status id goes into the URL path and only the name is sent
     * in the body.
     */
    class UpdateStatus extends GeneralWSCall<GsonStatus, Status, JSONObject> {

        private UpdateStatus(Callback<Status> callback) {
            super(callback, JSONObject.class);
        }

        public static void execute(boolean showProgress, Status status, Callback callback) {
            UpdateStatus call = new UpdateStatus(callback);
            String uri = WebserviceWrapper.STATUS;
            uri = uri.replaceFirst("\\{\\{0\\}\\}", status.getId());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("name", status.getName());

            } catch (Exception e) {
                LogService.err("EXECUTE_PARAMS_ERROR", e.getMessage(), e);
            }
            ResponseListener listener = new ResponseListener<GsonStatus, JSONObject>(call) {
            };
            // The request goes to the per-status URL built above, unlike creation, which posts to
            // the collection URL.
            call.execute(showProgress, 2, uri, jsonObject, listener);
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            getResponseListener().onLoad(false, null);
            this.release();
        }

        @Override
        protected void persistAsync(GsonStatus gsonStatus) throws InvalidUserSessionException {
            StorageService.persistStatusAsync(getResponseListener().getApplicationContext(), gsonStatus, getResponseListener());
        }


    }

    /**
     * Deletes a status by id and reports a Boolean result; no request body is sent.
     */
    class DeleteStatus extends GeneralWSCall<GsonStatus, Boolean, JSONObject> {

        private DeleteStatus(Callback<Boolean> callback) {
            super(callback, JSONObject.class);
        }

        public static void execute(boolean showProgress, String statusId, Callback callback) {
            DeleteStatus call = new DeleteStatus(callback);
            String url = WebserviceWrapper.STATUS.replaceFirst("\\{\\{0\\}\\}", statusId);
            ResponseListener listener = new ResponseListener<GsonStatus, JSONObject>(call) {
            };
            call.execute(showProgress, 3, url, null, listener);

        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            getResponseListener().onLoad(false, null);
            this.release();

        }

        @Override
        protected void persistAsync(GsonStatus gsonObject) throws InvalidUserSessionException {
            // The parsed response goes to StorageService.deleteStatusAsync rather than a persist
            // method, together with the listener that reports the Boolean result.
            StorageService.deleteStatusAsync(getResponseListener().getApplicationContext(), gsonObject, getResponseListener());
        }

    }
}
