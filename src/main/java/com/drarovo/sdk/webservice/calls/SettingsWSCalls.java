/*
 * Fetches the user's settings and the server's settings timestamp as two GeneralWSCall subclasses,
 * each started by a static execute method that issues a GET with no body. GetSettings caches
 * through StorageService: its load path asks StorageService for the stored settings, and its
 * persist path saves the user id to shared preferences and then hands the response to
 * StorageService, passing the response listener in both cases. GetTimestamp keeps no copy and only
 * passes the timestamp on.
 */
package com.drarovo.sdk.webservice.calls;

import android.preference.PreferenceManager;

import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.sdk.StorageService;
import com.drarovo.sdk.data.dao.AllSettings;
import com.drarovo.sdk.data.gson.GsonAllSettings;
import com.drarovo.sdk.data.gson.GsonTimestamp;
import com.drarovo.sdk.webservice.ResponseListener;
import com.drarovo.sdk.webservice.WebserviceWrapper;
import com.drarovo.sdk.webservice.calls.callback.Callback;

import org.json.JSONObject;

public interface SettingsWSCalls {

    /**
     * GetSettings Webservice call.
     */
    class GetSettings extends GeneralWSCall<GsonAllSettings, AllSettings, JSONObject> {

        /**
         * Preference key for the user id, taken from the user details in the settings response.
         */
        static final String PREF_USERID = "PREF_USERID";

        private GetSettings(Callback<AllSettings> responseHandler) {
            super(responseHandler, JSONObject.class);
        }

        /**
         * Gets all settings.
         *
         * @param callback A callback with the result
         */
        public static void execute(boolean showProgress, Callback callback) {
            GetSettings call = new GetSettings(callback);
            // 0 = GET
            call.execute(showProgress, 0, WebserviceWrapper.SETTINGS, null, new ResponseListener<GsonAllSettings, JSONObject>(call) {});
        }

        /**
         * Unlike GetTimestamp, nothing here calls release directly; the load is left to
         * StorageService together with this call's listener.
         */
        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            StorageService.loadAllSettingsAsync(getResponseListener().getApplicationContext(), getResponseListener());
        }

        /**
         * The user id is written to preferences before the settings are handed to StorageService
         * along with the listener.
         */
        @Override
        protected void persistAsync(GsonAllSettings gson) throws InvalidUserSessionException {
            PreferenceManager.getDefaultSharedPreferences(getResponseListener().getApplicationContext()).edit().putString(PREF_USERID, gson.getUserDetails().getId()).apply();
            StorageService.persistSettingsAsync(getResponseListener().getApplicationContext(), gson, getResponseListener());
        }
    }

    /**
     * GetTimestamp Webservice call.
     */
    class GetTimestamp extends GeneralWSCall<GsonTimestamp, Long, JSONObject> {

        private GetTimestamp(Callback<Long> responseHandler) {
            super(responseHandler, JSONObject.class);
        }

        /**
         * Gets the latest settings timestamp on the server side
         *
         * @param callback A callback with the result
         */
        public static void execute(boolean showProgress, Callback callback) {
            GetTimestamp call = new GetTimestamp(callback);
            // 0 = GET
            call.execute(showProgress, 0, WebserviceWrapper.SETTINGS_TIMESTAMP, null, new ResponseListener<GsonTimestamp, JSONObject>(call) {});
        }

        /**
         * Releases without calling onLoad, so this method never reports a cached timestamp.
         */
        @Override
        protected void loadAsync() {
            // No caching at this time
            release();
        }

        /**
         * Passes the server timestamp straight to the listener as the Long result, then releases
         * the call.
         */
        @Override
        protected void persistAsync(GsonTimestamp gson) throws InvalidUserSessionException {
            getResponseListener().onLoad(true, gson.getTimestamp());
            release();
        }
    }

}
