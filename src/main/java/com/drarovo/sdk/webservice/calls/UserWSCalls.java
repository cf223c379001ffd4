/*
 * Collects the user-related web-service calls: storage info, asset notification settings, device
 * registration and removal, help and feedback messages, the logged-in user, password reset, user
 * listing and search, user creation and update, and user templates. Most call classes pair a
 * static execute with two hooks, loadAsync and persistAsync. The execute builds a URL, an optional
 * JSON body and an anonymous ResponseListener. GetLoggedInUser and UpdateUserObject hand data to
 * StorageService. Several others report onLoad(false, null) in loadAsync, then in persistAsync
 * pass the parsed object, or a value mapped from it, to onLoad(true, ...) and release the call.
 * GetLoggedInUser keeps the id of the fetched user in default SharedPreferences, so a later load
 * can find that user.
 */
package com.drarovo.sdk.webservice.calls;

import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.sdk.StorageService;
import com.drarovo.sdk.data.DraroVoMapper;
import com.drarovo.sdk.data.dao.User;
import com.drarovo.sdk.data.dto.Device;
import com.drarovo.sdk.data.dto.LimitNotification;
import com.drarovo.sdk.data.dto.Storage;
import com.drarovo.sdk.data.dto.UserTemplates;
import com.drarovo.sdk.data.gson.GsonUser;
import com.drarovo.sdk.data.gson.GsonUsers;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.webservice.ResponseListener;
import com.drarovo.sdk.webservice.WebserviceWrapper;
import com.drarovo.sdk.webservice.calls.callback.Callback;
import com.drarovo.sdk.webservice.calls.requestparams.UserParams;
import com.drarovo.sdk.webservice.calls.requestparams.UserRequestObject;
import com.drarovo.sdk.webservice.json.JsonUtil;
import com.drarovo.sdk.webservice.response.GsonResetPasswordResponse;
import com.drarovo.sdk.webservice.response.GsonSuccessResponse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface UserWSCalls {

    /**
     * Passes the parsed Storage object through unchanged as the result; the load hook reports no
     * cached value.
     */
    class GetStorage extends GeneralWSCall<Storage, Storage, JSONObject> {

        private GetStorage(Callback<Storage> callback) {
            super(callback, JSONObject.class);
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            getResponseListener().onLoad(false, null);
            this.release();
        }


        @Override
        protected void persistAsync(Storage storage) throws InvalidUserSessionException {
            // The parsed object is already the result type, so it is delivered directly and the
            // call released without storage.
            getResponseListener().onLoad(true, storage);
            this.release();
        }
    }

    /**
     * Asset Notification Setting call.
     */
    class SetUserAssetNotification extends GeneralWSCall<LimitNotification, LimitNotification, JSONObject> {


        private SetUserAssetNotification(Callback<LimitNotification> callback) {
            super(callback, JSONObject.class);
        }

        /**
         * Sends no JSON body; both settings travel as query parameters.
         */
        public static void execute(boolean showProgress, Integer percent, boolean doNotShowAgain, Callback callback) {
            SetUserAssetNotification ws = new SetUserAssetNotification(callback);
            JSONObject jsonObject = null;
            String url = WebserviceWrapper.USER_ASSET_NOTIFICATION;
            // With percent 80 and doNotShowAgain true the URL ends with
            // "?percent=80&do_not_show_again=true".
            url += "?percent=" + percent + "&do_not_show_again=" + doNotShowAgain;
            ResponseListener listener = new ResponseListener<LimitNotification, JSONObject>(ws) {
            };
            ws.execute(showProgress, 1, url, jsonObject, listener);
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            getResponseListener().onLoad(false, null);
            this.release();
        }

        @Override
        protected void persistAsync(LimitNotification gsonLimitSetting) throws InvalidUserSessionException {
            // The parsed LimitNotification is the result type, so it goes to the callback
            // unchanged before the call is released.
            getResponseListener().onLoad(true, gsonLimitSetting);
            this.release();
        }


    }

    /**
     * User register device and push notification call.
     */
    class RegisterDevice extends GeneralWSCall<Device, Device, JSONObject> {


        private RegisterDevice(Callback<Device> callback) {
            super(callback, JSONObject.class);
        }

        public static void execute(boolean showProgress, String deviceToken, String device, boolean allowNotification, String appVersion, Callback callback) {
            RegisterDevice ws = new RegisterDevice(callback);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("device_token", deviceToken);
                jsonObject.put("allow_notification", allowNotification);
                jsonObject.put("app_version", appVersion);
                jsonObject.put("device", device);
            } catch (JSONException e) {
                // On JSONException only the message is logged, and the partly filled body is still
                // sent.
                LogService.err("Register device ws call ", e.getMessage());
            }
            ResponseListener listener = new ResponseListener<Device, JSONObject>(ws) {
            };
            ws.execute(showProgress, 1, WebserviceWrapper.DEVICE_REGISTER, jsonObject, listener);
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            getResponseListener().onLoad(false, null);
            this.release();
        }

        @Override
        protected void persistAsync(Device resonse) throws InvalidUserSessionException {
            // The server's Device response is returned as is; nothing is stored locally.
            getResponseListener().onLoad(true, resonse);
            this.release();
        }

    }

    /**
     * User remove device and push notification from list call.
     */
    class RemoveDevice extends GeneralWSCall<Device, Device, JSONObject> {


        private RemoveDevice(Callback<Device> callback) {
            super(callback, JSONObject.class);
        }

        public static void execute(boolean showProgress, String deviceToken, String device, Callback callback) {
            RemoveDevice ws = new RemoveDevice(callback);
            JSONObject jsonObject = null;
            String url = WebserviceWrapper.DEVICE_REMOVE;
            // Uri.encode escapes the token and the device name, so characters such as & or =
            // inside them cannot split the query string.
            url += "?device_token=" + Uri.encode(deviceToken) + "&device=" + Uri.encode(device);
            ResponseListener listener = new ResponseListener<Device, JSONObject>(ws) {
            };
            ws.execute(showProgress, 3, url, jsonObject, listener);
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            getResponseListener().onLoad(false, null);
            this.release();
        }

        @Override
        protected void persistAsync(Device response) throws InvalidUserSessionException {
            getResponseListener().onLoad(true, response);
            this.release();
        }


    }

    /**
     * Help - Send help request to app support call
     */
    class SendHelp extends GeneralWSCall<GsonSuccessResponse, Boolean, JSONObject> {


        private SendHelp(Callback<Boolean> callback) {
            super(callback, JSONObject.class);
        }

        public static void execute(boolean showProgress, String message, Callback callback) {
            SendHelp ws = new SendHelp(callback);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("message", message);
            } catch (JSONException e) {
                LogService.err("EXECUTE_PARAMS_ERROR", e.getMessage(), e);
            }
            ResponseListener listener = new ResponseListener<GsonSuccessResponse, JSONObject>(ws) {
            };
            ws.execute(showProgress, 1, WebserviceWrapper.SEND_HELP, jsonObject, listener);
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            getResponseListener().onLoad(false, null);
            this.release();
        }

        @Override
        protected void persistAsync(GsonSuccessResponse response) throws InvalidUserSessionException {
            // A null response maps to false instead of failing; otherwise the response's success
            // flag becomes the Boolean result.
            getResponseListener().onLoad(true, response != null ? response.getSuccess() : false);
            this.release();
        }

    }

    /**
     * Feedback - Send feedback to app support call
     */
    class SendFeedback extends GeneralWSCall<GsonSuccessResponse, Boolean, JSONObject> {


        private SendFeedback(Callback<Boolean> callback) {
            super(callback, JSONObject.class);
        }

        public static void execute(boolean showProgress, String message, Callback callback) {
            SendFeedback ws = new SendFeedback(callback);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("message", message);
            } catch (JSONException e) {
                LogService.err("EXECUTE_PARAMS_ERROR", e.getMessage(), e);
            }
            ResponseListener listener = new ResponseListener<GsonSuccessResponse, JSONObject>(ws) {
            };
            ws.execute(showProgress, 1, WebserviceWrapper.SEND_FEEDBACK, jsonObject, listener);
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            getResponseListener().onLoad(false, null);
            this.release();
        }

        @Override
        protected void persistAsync(GsonSuccessResponse response) throws InvalidUserSessionException {
            // A null response again maps to false, so the callback gets a Boolean result in both
            // cases.
            getResponseListener().onLoad(true, response != null ? response.getSuccess() : false);
            this.release();
        }

    }

    /**
     * Fetches the currently logged-in user and keeps its id in default SharedPreferences, so that
     * the cache load can find the same user later.
     */
    class GetLoggedInUser extends GeneralWSCall<GsonUser, User, JSONObject> {

        /**
         * Preference key written in persistAsync and read in loadAsync; it is package-private, so
         * other classes in this package can use the same key.
         */
        static final String PREF_USERID = "PREF_USERID";

        private GetLoggedInUser(Callback<User> callback) {
            super(callback, JSONObject.class);
        }

        public static void execute(boolean showProgress, Callback callback) {
            GetLoggedInUser loggedInUser = new GetLoggedInUser(callback);
            ResponseListener listener = new ResponseListener<GsonUser, JSONObject>(loggedInUser) {
            };
            loggedInUser.execute(showProgress, 0, WebserviceWrapper.USER, null, listener);
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            // Reads the id saved by an earlier persistAsync and asks StorageService for that
            // cached user.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getResponseListener().getApplicationContext());
            String user_id = sharedPreferences.getString(PREF_USERID, "");
            StorageService.loadUserAsync(getResponseListener().getApplicationContext(), user_id, getResponseListener());
        }

        @Override
        protected void persistAsync(GsonUser gsonUser) throws InvalidUserSessionException {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getResponseListener().getApplicationContext());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The id is saved before the user is persisted; apply() updates the in-memory
            // preferences at once and writes to disk in the background.
            editor.putString(PREF_USERID, gsonUser.getId());
            editor.apply();
            StorageService.persistUserAsync(getResponseListener().getApplicationContext(), gsonUser, getResponseListener());
        }

    }

    /**
     * Requests a password reset email for the given address and reports the server's success flag
     * as a Boolean.
     */
    class ResetPassword extends GeneralWSCall<GsonResetPasswordResponse, Boolean, JSONObject> {

        /**
         * Constructs the request wrapper using a suitable request listener
         *
         * @param responseListener
         */
        private ResetPassword(Callback<Boolean> responseListener) {
            super(responseListener, JSONObject.class);
        }

        public static void execute(boolean showProgress, String email, Callback callback) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("email", email);
            } catch (JSONException e) {
                LogService.err("EXECUTE_PARAMS_ERROR", e.getMessage(), e);
            }

            // The body is built before the call object exists; the order does not matter, because
            // the body is passed in only at execute.
            ResetPassword resetPassword = new ResetPassword(callback);
            ResponseListener listener = new ResponseListener<GsonResetPasswordResponse, JSONObject>(resetPassword) {
            };
            resetPassword.execute(showProgress, 1, WebserviceWrapper.RESET_PASSWORD, jsonObject, listener);
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            getResponseListener().onLoad(false, null);
            this.release();
        }

        @Override
        protected void persistAsync(GsonResetPasswordResponse response) throws InvalidUserSessionException {
            // The success field of the reset response becomes the Boolean result delivered to the
            // callback.
            getResponseListener().onLoad(true, response.getSuccess());
            this.release();
        }


    }

    /**
     * Lists users page by page through query parameters; the result is mapped to User objects
     * rather than read from cache.
     */
    class GetUsers extends GeneralWSCall<GsonUsers, List<User>, JSONArray> {

        private GetUsers(Callback<List<User>> callback) {
            super(callback, JSONArray.class);
        }

        public static void execute(boolean showProgress, int limit, int offset, String search, List<String> filterIds, Callback callback) {
            GetUsers getUsers = new GetUsers(callback);
            // With limit 20, offset 40 and search "ann lee" the URL is USERS +
            // "?limit=20&offset=40&search=ann%20lee"; a null search omits the search parameter.
            String url = WebserviceWrapper.USERS + "?limit=" + limit + "&offset=" + offset + (search != null ? "&search=" + Uri.encode(search) : "");

            ResponseListener listener = new ResponseListener<GsonUsers, JSONArray>(getUsers) {
            };
            getUsers.execute(showProgress, 0, url, null, listener);
        }

        @Override
        protected void loadAsync() {

        }

        @Override
        protected void persistAsync(GsonUsers gsonUsers) throws InvalidUserSessionException {
            // DraroVoMapper.persistUsers turns the Gson list into User objects, which go straight
            // to the callback instead of through StorageService.
            List<User> users = DraroVoMapper.persistUsers(gsonUsers);
            getResponseListener().onLoad(true, users);
            this.release();
        }



    }

    /**
     * Updates the user from a UserParams object sent to the USERS endpoint; the response is handed
     * to StorageService.updateUserAsync.
     */
    class UpdateUserObject extends GeneralWSCall<GsonUser, User, JSONObject> {


        private UpdateUserObject(Callback<User> callback) {
            super(callback, JSONObject.class);
        }

        public static void execute(boolean showProgress, UserParams userParams, Callback callback) {
            UpdateUserObject updateUserObject = new UpdateUserObject(callback);
            JSONObject jsonObject = null;
            try {
                UserRequestObject userRequestObject = new UserRequestObject();
                userRequestObject.setUserParams(userParams);
                // The params are wrapped in a UserRequestObject, serialized by JsonUtil and parsed
                // back into a JSONObject. If any step throws, jsonObject stays null and the call
                // is sent with a null body.
                String json = JsonUtil.objectToJson(userRequestObject, UserRequestObject.class);
                jsonObject = new JSONObject(json);
            } catch (Exception e) {
                LogService.err(WebserviceWrapper.class.getSimpleName(), e.getMessage());
            }
            ResponseListener responseListener = new ResponseListener<GsonUser, JSONObject>(updateUserObject) {
            };
            // Posts to the same USERS URL as CreateUserObject but passes 2 instead of 1 as the
            // second argument.
            updateUserObject.execute(showProgress, 2, WebserviceWrapper.USERS, jsonObject, responseListener);
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            getResponseListener().onLoad(false, null);
            this.release();
        }

        @Override
        protected void persistAsync(GsonUser gsonUser) throws InvalidUserSessionException {
            StorageService.updateUserAsync(getResponseListener().getApplicationContext(), gsonUser, getResponseListener());
        }



    }

    /**
     * Creates a user from UserParams plus the app version and device name, and returns the mapped
     * User directly.
     */
    class CreateUserObject extends GeneralWSCall<GsonUser, User, JSONObject> {

        /**
         * Constructs the request wrapper using a suitable request listener
         *
         * @param responseListener
         */
        private CreateUserObject(Callback<User> responseListener) {
            super(responseListener, JSONObject.class);
        }

        public static void execute(boolean showProgress, UserParams userParams, String appVersion, String deviceName, Callback callback) {
            CreateUserObject createUserObject = new CreateUserObject(callback);
            JSONObject jsonObject = null;
            try {
                UserRequestObject userRequestObject = new UserRequestObject();
                userRequestObject.setUserParams(userParams);
                String json = JsonUtil.objectToJson(userRequestObject, UserRequestObject.class);
                JSONObject jsonNotation = new JSONObject(json);
                // jsonObject is assigned before the extra fields are added, so if adding
                // app_version or device throws, the serialized user fields are still sent.
                jsonObject = jsonNotation;
                jsonNotation.put("app_version", appVersion);
                jsonNotation.put("device", deviceName);
            } catch (Exception e) {
                LogService.err(WebserviceWrapper.class.getSimpleName(), e.getMessage());
            }
            ResponseListener responseListener = new ResponseListener<GsonUser, JSONObject>(createUserObject) {
            };
            createUserObject.execute(showProgress, 1, WebserviceWrapper.USERS, jsonObject, responseListener);
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            getResponseListener().onLoad(false, null);
            this.release();
        }

        @Override
        protected void persistAsync(GsonUser gsonUser) throws InvalidUserSessionException {
            // DraroVoMapper.persistUser converts the response into the User delivered to the
            // callback; StorageService is not involved here.
            User user = DraroVoMapper.persistUser(gsonUser);
            getResponseListener().onLoad(true, user);
            this.release();
        }

    }

    /**
     * Searches users through a JSON body sent to SEARCH_USERS, holding offset, limit, an optional
     * search text and filter ids, instead of query parameters.
     */
    class GetUsersNew extends GeneralWSCall<GsonUsers, List<User>, JSONArray> {

        private GetUsersNew(Callback<List<User>> callback) {
            super(callback, JSONArray.class);
        }

        public static void execute(boolean showProgress, int limit, int offset, String search, List<String> filterIds, Callback callback) {
            GetUsersNew getUsersNew = new GetUsersNew(callback);
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("offset", offset);
                jsonObject.put("limit", limit);
                if (search != null) {
                    jsonObject.put("search", search);
                }
                // filterIds is copied into a JSONArray and sent as "filter_ids" alongside the
                // paging fields.
                JSONArray array = new JSONArray(filterIds);
                jsonObject.put("filter_ids", array);


            } catch (Exception e) {
                LogService.err(WebserviceWrapper.class.getSimpleName(), e.getMessage());
            }

            ResponseListener listener = new ResponseListener<GsonUsers, JSONArray>(getUsersNew) {
            };
            getUsersNew.execute(showProgress, 1, WebserviceWrapper.SEARCH_USERS, jsonObject, listener);
        }

        @Override
        protected void loadAsync() {

        }

        @Override
        protected void persistAsync(GsonUsers gsonUsers) throws InvalidUserSessionException {
            // Same mapping as GetUsers: persistUsers produces the User list, which is delivered
            // directly before the call is released.
            List<User> users = DraroVoMapper.persistUsers(gsonUsers);
            getResponseListener().onLoad(true, users);
            this.release();
        }



    }

    /**
     * Searches user templates and returns the parsed UserTemplates object unchanged.
     */
    class GetUserTemplates extends GeneralWSCall<UserTemplates, UserTemplates, JSONArray> {


        private GetUserTemplates(Callback<UserTemplates> callback) {
            super(callback, JSONArray.class);
        }

        public static void execute(boolean showProgress, int limit, int offset, String search, Callback callback) {
            String url = WebserviceWrapper.SEARCH_USER_TEMPLATES;
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("offset", offset);
                jsonObject.put("limit", limit);
                if (search != null) {
                    jsonObject.put("search", search);
                    // The search text goes both into the body and, encoded, into the URL; with
                    // search "ops" the URL becomes SEARCH_USER_TEMPLATES + "?search=ops".
                    url += "?search=" + Uri.encode(search);
                }
            } catch (Exception e) {
                LogService.err(WebserviceWrapper.class.getSimpleName(), e.getMessage());
            }

            // The call object is created only after the URL and body are final, because both are
            // passed to execute together.
            GetUserTemplates getUserTemplates = new GetUserTemplates(callback);
            ResponseListener listener = new ResponseListener<UserTemplates, JSONArray>(getUserTemplates) {
            };
            getUserTemplates.execute(showProgress, 0, url, jsonObject, listener);
        }

        @Override
        protected void loadAsync() {

        }

        @Override
        protected void persistAsync(UserTemplates gsonUserTemplates) throws InvalidUserSessionException {
            // The parsed templates are already the result type, so they are passed through
            // unchanged and the call is released.
            getResponseListener().onLoad(true, gsonUserTemplates);
            this.release();
        }


    }
}
