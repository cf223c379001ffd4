/*
 * Logs the user in against the auth endpoints, either by posting an email and password (Login) or
 * by sending a stored session cookie in request headers (SsoLogin). On success, persistAsync
 * writes the access token and its token type, passed through Utils.toProperCase, to the default
 * shared preferences under the keys declared here. It also saves what a repeat login needs: Login
 * stores the email and password, and SsoLogin stores the cookie. executeReLogin reads those stored
 * values back and, if present, runs execute again without a progress indicator, reusing the device
 * and app version kept in static fields. Neither class has an offline fallback.
 */
package com.drarovo.sdk.webservice.calls;

import android.preference.PreferenceManager;

import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.sdk.constants.Constants;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.util.Utils;
import com.drarovo.sdk.webservice.ResponseListener;
import com.drarovo.sdk.webservice.WebserviceWrapper;
import com.drarovo.sdk.webservice.calls.callback.Callback;
import com.drarovo.sdk.webservice.response.GsonAuthResponse;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public interface SessionWSCalls {

    /**
     * Preference keys shared by both login classes; the two access token keys are written on every
     * successful login of either kind.
     */
    String PREF_USERNAME= "PREF_USERNAME";
    String PREF_PASSWORD = "PREF_PASSWORD";
    String PREF_COOKIE = "Cookie";

    String PREF_ACCESS_TOKEN = "access_token";
    String PREF_ACCESS_TOKEN_TYPE = "token_type";

    class Login extends GeneralWSCall<GsonAuthResponse, Boolean, JSONObject> {

        long measure = 0;

        final String email;
        final String password;

        /**
         * Static, so shared by every Login call: execute sets them, and executeReLogin reuses them
         * because it has no device or app version of its own.
         */
        private static String deviceUsed;
        private static String appVersionUsed;

        private Login(Callback<Boolean> responseHandler, String email, String password) {
            super(responseHandler, JSONObject.class);
            this.email = email;
            this.password = password;
        }

        public static void execute(boolean showProgress, String email, String password, String device, String appVersion, Callback callback) {
            JSONObject params = new JSONObject();
            try {
                deviceUsed = device;
                appVersionUsed = appVersion;

                // Body of the password-grant request: the client id and client secret from
                // Constants, plus the user's email, device, app version and password.
                params.put("grant_type", "password");
                params.put("client_id", Constants.CLIENT_ID);
                params.put("client_secret", Constants.CLIENT_SECRET);
                params.put("email", email);
                params.put("device", deviceUsed);
                params.put("app_version", appVersionUsed);
                params.put("password", password);
            } catch (JSONException e) {
            }

            Login loginCall = new Login(callback, email, password);
            loginCall.measure = System.currentTimeMillis();
            // 1 = POST
            loginCall.execute(showProgress, 1, WebserviceWrapper.AUTH, params, new ResponseListener<GsonAuthResponse, JSONObject>(loginCall) {
            });
        }

        /**
         * Does nothing, and never calls back, when either the email or the password is missing
         * from preferences, for example before the first successful login.
         */
        public static void executeReLogin(Callback callback) {
            String email = PreferenceManager.getDefaultSharedPreferences(callback.getApplicationContext()).getString(PREF_USERNAME, null);
            String password = PreferenceManager.getDefaultSharedPreferences(callback.getApplicationContext()).getString(PREF_PASSWORD, null);
            if (email != null && password != null) {
                execute(false, email, password, deviceUsed, appVersionUsed, callback);
            }
        }

        /**
         * Releases the call without calling onLoad, so the listener gets no result from this path.
         */
        @Override
        protected void loadAsync() {
            // Login has no offline fallback
            release();
        }

        /**
         * The result is true only when the response holds an access token, and release happens
         * before the listener is notified.
         */
        @Override
        protected void persistAsync(GsonAuthResponse gson) throws InvalidUserSessionException {
            PreferenceManager.getDefaultSharedPreferences(getResponseListener().getApplicationContext()).edit().putString(PREF_USERNAME, email).apply();
            PreferenceManager.getDefaultSharedPreferences(getResponseListener().getApplicationContext()).edit().putString(PREF_PASSWORD, password).apply();
            PreferenceManager.getDefaultSharedPreferences(getResponseListener().getApplicationContext()).edit().putString(PREF_ACCESS_TOKEN, gson.getAccess_token()).apply();
            PreferenceManager.getDefaultSharedPreferences(getResponseListener().getApplicationContext()).edit().putString(PREF_ACCESS_TOKEN_TYPE, Utils.toProperCase(gson.getToken_type())).apply();
            release();

            getResponseListener().onLoad(true, gson.getAccess_token() != null);
        }
    }

    class SsoLogin extends GeneralWSCall<GsonAuthResponse, Boolean, JSONObject> {

        long measure = 0;

        final String cookie;

        /**
         * These are separate static copies from Login's. execute sets them and each successful SSO
         * login clears them, so executeReLogin only reuses values from an execute call made since
         * then.
         */
        private static String deviceUsed;
        private static String appVersionUsed;

        private SsoLogin(Callback<Boolean> responseHandler, String cookie) {
            super(responseHandler, JSONObject.class);
            this.cookie = cookie;
        }

        public static void execute(boolean showProgress, String cookie, String device, String appVersion, Callback callback) {
            // Authentication travels in these headers rather than in a body: the cookie goes in
            // the Cookie header, and the request is a GET with a null body.
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Cookie", cookie);
            headers.put("App-Version", appVersion);
            headers.put("User-Agent", "DraroVo/Android");
            headers.put("Accept-Language", "en;q=1");
            headers.put("device", "Android");
            headers.put("Content-Encoding", "gzip");
            headers.put("Accept", "application/json");

            SsoLogin loginCall = new SsoLogin(callback, cookie);
            loginCall.measure = System.currentTimeMillis();
            // 0 = GET
            loginCall.execute(showProgress, 0, WebserviceWrapper.SSO_AUTH, null, new ResponseListener<GsonAuthResponse, JSONObject>(loginCall) {
            }, headers);

            LogService.err("SEssion", "Logging in with SSO");
        }

        /**
         * Does nothing when no cookie has been stored under PREF_COOKIE.
         */
        public static void executeReLogin(Callback callback) {
            String cookie = PreferenceManager.getDefaultSharedPreferences(callback.getApplicationContext()).getString(PREF_COOKIE, null);
            if (cookie != null) {
                execute(false, cookie, deviceUsed, appVersionUsed, callback);
            }
        }

        @Override
        protected void loadAsync() {
            // Login has no offline fallback
            release();
        }

        /**
         * Stores the cookie that succeeded for a later re-login, then reports whether an access
         * token came back, and only after that clears the static device and app version.
         */
        @Override
        protected void persistAsync(GsonAuthResponse gson) throws InvalidUserSessionException {
            PreferenceManager.getDefaultSharedPreferences(getResponseListener().getApplicationContext()).edit().putString(PREF_COOKIE, cookie).apply();
            PreferenceManager.getDefaultSharedPreferences(getResponseListener().getApplicationContext()).edit().putString(PREF_ACCESS_TOKEN, gson.getAccess_token()).apply();
            PreferenceManager.getDefaultSharedPreferences(getResponseListener().getApplicationContext()).edit().putString(PREF_ACCESS_TOKEN_TYPE, Utils.toProperCase(gson.getToken_type())).apply();
            release();

            getResponseListener().onLoad(true, gson.getAccess_token() != null);
            deviceUsed = null;
            appVersionUsed = null;
        }
    }
}
