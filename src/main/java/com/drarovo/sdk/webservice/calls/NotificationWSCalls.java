package com.drarovo.sdk.webservice.calls;

import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.sdk.StorageService;
import com.drarovo.sdk.data.DraroVoMapper;
import com.drarovo.sdk.data.dao.Notification;
import com.drarovo.sdk.data.gson.GsonNotifications;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.webservice.ResponseListener;
import com.drarovo.sdk.webservice.WebserviceWrapper;
import com.drarovo.sdk.webservice.calls.callback.Callback;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface NotificationWSCalls {

    /**
     * GetNotifications Webservice call.
     */
    class GetNotifications extends GeneralWSCall<GsonNotifications, List<Notification>, JSONArray> {

        private GetNotifications(Callback<List<Notification>> responseHandler) {
            super(responseHandler, JSONArray.class);
        }

        /**
         * Fetch all notifications for logged in user with given parameters
         *
         * @param offset Offset in results. This is optional parameter, set to null to ignore.
         * @param limit  Limit number of results. This is optional parameter, set to null to ignore.
         * @param include where is_read = false, only return uread notifications, where is_read = true, only return read, or don't send this parameter to recieve all. 0 and 1 are also valid.
         * @param callback A callback with the result
         */
        public static void execute(boolean showProgress, Integer offset, Integer limit, final String include, Callback callback) {
            GeneralWSCall call = new GetNotifications(callback);
            JSONObject jsonObject = null;
            if (offset != null || limit != null || include != null) {
                try {
                    jsonObject = new JSONObject();
                    if (offset != null) jsonObject.put("offset", offset);
                    if (limit != null) jsonObject.put("limit", limit);
                    if (include != null) jsonObject.put("include", include);
                } catch (JSONException ex) {
                    LogService.err("EXECUTE_PARAMS_ERROR", ex.getMessage(), ex);
                }
            }
            // 0 = GET
            String query = (offset != null ? "&offset=" + offset : "") + (limit != null ? "&limit=" + limit : "") + (include != null ? "&include=" + include : "");
            call.execute(showProgress, 0, WebserviceWrapper.NOTIFICATIONS + (query.isEmpty() ? "" : "?" + query.substring(1)),
                    jsonObject, new ResponseListener<GsonNotifications, JSONArray>(call) {});
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            StorageService.loadNotificationsAsync(getResponseListener().getApplicationContext(), getResponseListener());
        }

        @Override
        protected void persistAsync(GsonNotifications gson) throws InvalidUserSessionException {
            StorageService.persistNotificationsAsync(getResponseListener().getApplicationContext(), gson, getResponseListener());
        }
    }

    /**
     * MarkAsRead Notifications Webservice call.
     */
    class MarkAsRead extends GeneralWSCall<GsonNotifications, List<Notification>, JSONArray> {

        private MarkAsRead(Callback<List<Notification>> responseHandler) {
            super(responseHandler, JSONArray.class);
        }

        /**
         * Set notification(s) for logged in user as read
         *
         * @param showProgress Whether the progress indicator is shown while the request runs
         * @param ids Array of ids for messages to mark as read. If this is not provided, all messages of logged in user will be marked as read
         * @param callback A callback with the result
         */
        public static void execute(boolean showProgress, String[] ids, Callback callback) {
            MarkAsRead call = new MarkAsRead(callback);
            JSONObject jsonObject = null;

            if (ids != null) {
                jsonObject = new JSONObject();
                try {
                    jsonObject.put("ids", DraroVoMapper.arrayToCommaSeparatedValues(ids));
                } catch (JSONException ex) {
                    LogService.err("EXECUTE_PARAMS_ERROR", ex.getMessage(), ex);
                }
            } else {
                jsonObject = new JSONObject();
                try {
                    // Placeholder body when no ids are given
                    jsonObject.put("placeholder", "placeholder");
                } catch (JSONException ex) {
                    LogService.err("EXECUTE_PARAMS_ERROR", ex.getMessage(), ex);
                }
            }

            // 1 = POST
            call.execute(showProgress, 1, ids != null ? WebserviceWrapper.NOTIFICATIONS_MARK_AS_READ : WebserviceWrapper.NOTIFICATIONS_MARK_ALL_AS_READ,
                    jsonObject, new ResponseListener<GsonNotifications, JSONArray>(call) {});
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            StorageService.loadNotificationsAsync(getResponseListener().getApplicationContext(), getResponseListener());
        }

        @Override
        protected void persistAsync(GsonNotifications gson) throws InvalidUserSessionException {
            StorageService.persistNotificationsAsync(getResponseListener().getApplicationContext(), gson, getResponseListener());
        }
    }
}
