/*
 * Turns each web service call into an HTTP request sent through Retrofit and routes the outcome
 * back to the caller's ResponseListener. call builds a JSON body and callMultipart builds a
 * multipart form. Both take their default headers from getHeaders, which reads the session values
 * from shared preferences on every request, so a new login applies to the next call. send picks
 * the ApiService method for the method number and enqueues the request; on a 2xx reply, parse
 * turns the body into the listener's result type. Every listener call is posted through next, so
 * the listener runs on the main thread.
 */
package com.drarovo.sdk.webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.sdk.constants.Constants;
import com.drarovo.sdk.exception.VolleyError;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.webservice.calls.SessionWSCalls;
import com.drarovo.sdk.webservice.datakit.DataManager;
import com.drarovo.sdk.webservice.datakit.rest.ApiService;
import com.drarovo.sdk.webservice.json.JsonUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Sends the requests of the web service calls and hands the parsed reply (or the error) to their
 * ResponseListener on the main thread. The URLs below are absolute: Constants.BASE_URL plus the
 * path; {{n}} placeholders are filled by the callers, who also append the query strings.
 */
public abstract class WebserviceWrapper<GSON_INPUT_OBJECT, INPUT_JSON_TYPE> {

    /**
     * Every path below is appended to BASE with no separator, so BASE_URL has to end with a slash;
     * with a base of host/api/, AUTH becomes host/api/oauth/token.
     */
    private static final String BASE = Constants.BASE_URL;

    public static final String AUTH = BASE + "oauth/token";
    public static final String SSO_AUTH = BASE + "sso/token";
    public static final String RE_AUTH_USER = BASE + "sessions/reauth";
    public static final String SETTINGS = BASE + "settings";
    public static final String SETTINGS_TIMESTAMP = BASE + "settings/timestamp";
    public static final String USER = BASE + "users/me";
    public static final String USERS = BASE + "users";
    public static final String SEARCH_USERS = BASE + "users/search";
    public static final String SEARCH_USER_TEMPLATES = BASE + "user_templates";
    public static final String RESET_PASSWORD = BASE + "users/password";
    public static final String USER_ASSET_NOTIFICATION = BASE + "users/limit_notification";
    public static final String DEVICE_REGISTER = BASE + "devices";
    /**
     * Same URL as DEVICE_REGISTER; only the method number passed along with it tells registering
     * apart from removing.
     */
    public static final String DEVICE_REMOVE = BASE + "devices";
    public static final String SEND_HELP = BASE + "help";
    public static final String SEND_FEEDBACK = BASE + "feedback";
    public static final String PLAN_OPTIONS = BASE + "plan_options";
    public static final String PLAN_OPTIONS_APPLY = BASE + "plan_options/{{0}}/apply";

    public static final String ENTITIES = BASE + "entities";
    public static final String ENTITY = BASE + "entities/{{0}}";
    public static final String GROUP_ACTION_LIST = BASE + "entities/{{0}}/group_actions";
    public static final String ENTIITIES_PROCESSING = BASE + "entities/{{0}}/group_action_jobs";

    public static final String ENTITY_OBJECTS_NEW = BASE + "entities/{{0}}/objects/search";
    public static final String ENTITY_OBJECTS = BASE + "entities/{{0}}/objects";
    public static final String ENTITY_OBJECT = BASE + "objects/{{0}}";
    public static final String DELETE_ENTITY_OBJECT = BASE + "objects/{{0}}/delete";
    public static final String ENTITY_OBJECTS_DELETE_MULTIPLE = BASE + "entities/{{0}}/objects/delete";
    public static final String ARCHIVE_ENTITY_OBJECT = BASE + "entities/{{0}}/objects/archive";
    public static final String UNARCHIVE_ENTITY_OBJECT = BASE + "entities/{{0}}/objects/unarchive";
    public static final String LOCK_ENTITY_OBJECT = BASE + "entities/{{0}}/objects/lock";
    public static final String UNLOCK_ENTITY_OBJECT = BASE + "entities/{{0}}/objects/unlock";
    public static final String ENTITY_OBJECT_ATTACH_MULTIPLE = BASE + "objects/{{0}}/attach";
    public static final String ENTITY_OBJECT_DETACH_MULTIPLE = BASE + "objects/{{0}}/detach";
    public static final String ENTITY_OBJECT_SET_DEFAULT_ATTACHMENT = BASE + "objects/{{0}}/default_attachment";
    public static final String ENTITY_OBJECT_MAKE_DEFAULT = BASE + "objects/{{0}}/make_default";
    public static final String ENTITY_OBJECT_AUDIT_HISTORY = BASE + "objects/{{0}}/audit_history";
    public static final String ENTITY_OBJECT_APRECIATION_DATA = BASE + "objects/{{0}}/appreciation";
    public static final String ENTITY_OBJECT_DEPRECIATION_DATA = BASE + "objects/{{0}}/depreciation";
    public static final String ENTITY_OBJECT_CHANGES = BASE + "objects/{{0}}/changes";
    public static final String ENTITY_OBJECTS_SCAN = BASE + "entities/{{0}}/scan/{{1}}";
    public static final String ADDITIONAL_FIELDS = BASE + "objects/{{0}}/additional_fields/{{1}}/{{2}}";
    public static final String BARCODE_ENTITIES = BASE + "objects/barcode";

    public static final String ACTIONS = BASE + "actions";
    public static final String ACTION_FIELD_MAPPED = BASE + "objects/{{0}}/actions/{{1}}/mapped/{{2}}";
    public static final String ACTION_CALCULATION_FIELDS = BASE + "objects/{{0}}/actions/{{1}}/calculations";
    public static final String ACTION_OBJECTS = BASE + "objects/{{0}}/action_objects";
    /**
     * ACTION_OBJECT_DELETE below is the same URL; the two are told apart only by the method
     * number.
     */
    public static final String ACTION_OBJECT_ADD = BASE + "objects/{{0}}/action_objects/{{1}}";
    public static final String ACTION_OBJECT_RETURN = BASE + "objects/{{0}}/action_objects/{{1}}/return";
    public static final String ACTION_OBJECT_DELETE = BASE + "objects/{{0}}/action_objects/{{1}}";
    public static final String ACTION_OBJECT_VALIDATE = BASE + "objects/{{0}}/action_objects/{{1}}/validate";
    public static final String ACTION_OBJECT_VALIDATE_RETURN_FINAL = BASE + "objects/{{0}}/action_objects/{{1}}/validate_return";
    public static final String ACTION_GROUP_OBJECT_ADD = BASE + "actions/{{0}}/group";
    public static final String ACTION_GROUP_OBJECT_VALIDATE_MULTIPLE = BASE + "actions/{{0}}/group/validate";
    public static final String ACTION_GROUP_OBJECT_RETURN = BASE + "actions/{{0}}/group_return";
    public static final String ACTION_GROUP_VALIDATE_MULTI_RETURN = BASE + "actions/{{0}}/group_return/validate";
    public static final String CREATE_MULTIPLE_VARIABLE = BASE + "actions/{{0}}/variable";
    /**
     * Ends with a slash so the path of a GsonPredefinedForm can be appended directly after the
     * action object segment.
     */
    public static final String ACTION_OBJECT_EXTRA_CALL_REPORT_URL = BASE + "actions/{{0}}/action_objects/{{1}}/";

    public static final String ATTACHMENTS = BASE + "attachments";
    public static final String ATTACHMENT = BASE + "attachments/{{0}}";
    /**
     * Same URL as ATTACHMENTS; the method number decides whether attachments are listed, created
     * or deleted.
     */
    public static final String ATTACHMENT_DELETE = BASE + "attachments";
    public static final String ATTACH_ATTACHMENT = BASE + "attachments/{{0}}/attach";
    public static final String DETACH_ATTACHMENT = BASE + "attachments/{{0}}/detach";
    public static final String ATTACHMENT_RENAME = BASE + "attachments/{{0}}/rename";
    public static final String ATTACHMENT_ADD_TAG = BASE + "attachments/{{0}}/tags";
    public static final String ATTACHMENT_DELETE_TAG = BASE + "attachments/{{0}}/tags/{{1}}";
    public static final String FOLDER_CREATE_ATTACHMENT_FOLDER = BASE + "attachment_folders";
    public static final String FOLDER_UPDATE_ATTACHMENT_FOLDER = BASE + "attachment_folders/{{0}}";
    /**
     * Same URL as FOLDER_UPDATE_ATTACHMENT_FOLDER; only the method number differs.
     */
    public static final String FOLDER_DELETE_ATTACHMENT_FOLDER = BASE + "attachment_folders/{{0}}";
    public static final String FOLDER_ADD_ATTACHMENTS = BASE + "attachment_folders/{{0}}/attachments";

    public static final String STATUSES = BASE + "statuses";
    public static final String STATUS = BASE + "statuses/{{0}}";

    public static final String AUDITS = BASE + "old_audits";
    public static final String AUDIT = BASE + "old_audits/{{0}}";
    public static final String AUDIT_COMPLETE = BASE + "old_audits/{{0}}/complete";
    public static final String AUDIT_ENTRIES = BASE + "old_audits/{{0}}/entries";

    public static final String NEW_AUDIT_LIST = BASE + "audits";
    /**
     * Already carries a query string, so any further parameter must be joined with & rather than
     * ?.
     */
    public static final String GET_AUDIT_TEMPLATES = BASE + "audits?type=template";
    public static final String NEW_AUDIT = BASE + "audits/{{0}}";
    public static final String FINISH_INDIVIDUAL_AUDIT = BASE + "audits/{{0}}/finish";
    /**
     * Same URL as NEW_AUDIT_LIST; listing and creating differ only by method number.
     */
    public static final String NEW_CREATE_AUDIT = BASE + "audits";
    public static final String CREATE_AUDIT_TEMPLATE = BASE + "audit_templates";
    public static final String AUDIT_TEMPLATE = BASE + "audit_templates/{{0}}";
    public static final String NEW_AUDIT_ENTITY = BASE + "audits/{{0}}/entity_objects";
    public static final String NEW_AUDIT_FILTER_FIELDS = BASE + "entities/{{0}}/audit_filter_fields";
    /**
     * Ends in ?, so a caller appends its parameters directly without adding a separator.
     */
    public static final String NEW_AUDIT_EDIT_FIELDS = BASE + "entities/{{0}}/audit_edit_fields?";
    /**
     * The placeholder sits in the query string rather than the path, so further parameters join
     * with &.
     */
    public static final String NEW_AUDIT_FIELD_VALUES = BASE + "audit_field_values?entity_id={{0}}";
    public static final String GET_AUDIT_ENTRY = BASE + "audits/{{0}}/entries/{{1}}";
    public static final String NEW_AUDIT_ENTRIES = BASE + "audits/{{0}}/entries";
    public static final String UPDATE_AUDIT_ENTRIES = BASE + "audits/{{0}}/entries/{{1}}";

    public static final String REPORTS = BASE + "reports";
    public static final String REPORT_FIELDS = BASE + "reports/fields";
    public static final String REPORT_CREATE = BASE + "reports/{{0}}";
    /**
     * Same URL as REPORT_CREATE; only the method number differs.
     */
    public static final String REPORT = BASE + "reports/{{0}}";
    public static final String REPORT_EDIT = BASE + "reports/{{0}}/edit";
    public static final String REPORT_DELETE_GENERATED = BASE + "reports/{{0}}/file";
    public static final String NOTIFICATIONS = BASE + "notifications";
    public static final String NOTIFICATIONS_MARK_AS_READ = BASE + "notifications/read";
    public static final String NOTIFICATIONS_MARK_ALL_AS_READ = BASE + "notifications/read_all";
    public static final String GET_CALENDAR_OBJECTS = BASE + "calendar";

    public static final String LIST_EMBEDDED_OBJECTS = BASE + "objects/{{0}}/embeds/{{1}}/list";
    public static final String PAGINATE_EMBEDDED_OBJECTS = BASE + "objects/{{0}}/embeds/{{1}}/embeddable";
    public static final String SEARCH_EMBEDDED_OBJECTS = BASE + "objects/{{0}}/embeds/{{1}}/search";
    public static final String SHOW_EMBEDDED_OBJECT = BASE + "objects/{{0}}/embeds/{{1}}/{{2}}";
    public static final String EMBED_NEW_OBJECT = BASE + "objects/{{0}}/embeds/{{1}}";
    public static final String VALIDATE_EMBEDDABLE_OBJECT = BASE + "objects/{{0}}/embeds/{{1}}/{{2}}/validate";
    /**
     * Same URL as EMBED_NEW_OBJECT; embedding and deleting differ only by method number.
     */
    public static final String DELETE_EMBEDDED_OBJECTS = BASE + "objects/{{0}}/embeds/{{1}}";

    private static final String TAG = WebserviceWrapper.class.getSimpleName();
    /**
     * Media type of every JSON body, including the {} body sent when a caller gives no params.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Given to every file part whatever the file holds; the server sees each upload as plain
     * bytes.
     */
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    /**
     * Method numbers: 0 GET, 1 POST, 2 PUT, 3 DELETE, 4 PATCH. The body is dropped for GET and a
     * missing body is sent as {} for POST, PUT and PATCH. extraHeaders go out after (and over)
     * the default headers.
     */
    protected void call(Context context, int method, String url, JSONObject params,
                        ResponseListener<GSON_INPUT_OBJECT, INPUT_JSON_TYPE> listener, Class jsonParserClass,
                        HashMap<String, String> extraHeaders) {
        // A fresh map per request, so the Content-Type and extra headers added below never leak
        // into other calls.
        Map<String, String> headers = getHeaders(context);
        headers.put("Content-Type", "application/json");
        // extraHeaders has to be a map, possibly empty, since putAll needs one; its entries
        // replace same-named defaults such as Content-Type or Accept.
        headers.putAll(extraHeaders);
        // With no params the body stays null, and send then picks the body-less DELETE; with
        // params, a DELETE carries them through deleteWithBody.
        RequestBody body = params != null ? RequestBody.create(JSON, params.toString()) : null;
        send(context, method, url, headers, body, listener, jsonParserClass);
    }

    /**
     * Sends one multipart/form-data request: params as JSON text in the part named
     * connectionMethod, each filesAndData file under its key, each attachment as a file part
     * "attachments[]" with the key as file name, and extraParts under their keys. The verb comes
     * from method; isPut and useCache are not used.
     */
    protected void callMultipart(Context context, int method, String url, HashMap<String, File> filesAndData,
                                 HashMap<String, File> attachments, HashMap<String, RequestBody> extraParts,
                                 String connectionMethod, boolean isPut, JSONObject params, boolean useCache,
                                 ResponseListener<GSON_INPUT_OBJECT, INPUT_JSON_TYPE> listener, Class jsonParserClass) {
        // The JSON part always comes first and is named by connectionMethod; with no params it
        // carries {} so the part is never empty.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(connectionMethod, params != null ? params.toString() : "{}");
        if (filesAndData != null) {
            for (Map.Entry<String, File> entry : filesAndData.entrySet()) {
                // The file's own name becomes the part's file name. RequestBody.create with a File
                // reads the file only when the request is written, so the file must still exist
                // after this method returns, until the enqueued request is sent.
                builder.addFormDataPart(entry.getKey(), entry.getValue().getName(), RequestBody.create(OCTET_STREAM, entry.getValue()));
            }
        }
        if (attachments != null) {
            for (Map.Entry<String, File> entry : attachments.entrySet()) {
                // The part name is repeated for every entry, so the server receives the files as
                // one array; the map key serves as the file name.
                builder.addFormDataPart("attachments[]", entry.getKey(), RequestBody.create(OCTET_STREAM, entry.getValue()));
            }
        }
        if (extraParts != null) {
            for (Map.Entry<String, RequestBody> entry : extraParts.entrySet()) {
                // A null file name makes this a plain form field rather than a file part.
                builder.addFormDataPart(entry.getKey(), null, entry.getValue());
            }
        }
        // No Content-Type is added here, unlike in call, so it cannot clash with the multipart
        // body's own type, which carries the boundary.
        send(context, method, url, getHeaders(context), builder.build(), listener, jsonParserClass);
    }

    /**
     * Runs r on the main thread.
     */
    protected void next(Runnable r) {
        // Posting rather than running directly means r runs on the main thread even when called
        // from it, after the work already queued there.
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Authorization "<token_type> <access_token>" once logged in, the SSO Cookie when there is
     * one, device and Accept.
     */
    private static Map<String, String> getHeaders(Context context) {
        // The same preferences SessionWSCalls keys into; reading them on each request picks up a
        // token saved or cleared by a later login or logout.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Map<String, String> headers = new HashMap<>();
        String accessToken = prefs.getString(SessionWSCalls.PREF_ACCESS_TOKEN, null);
        if (accessToken != null) {
            // For a type of Bearer and a token <t> the header is "Bearer <t>"; a missing type
            // leaves a leading space before the token.
            headers.put("Authorization", prefs.getString(SessionWSCalls.PREF_ACCESS_TOKEN_TYPE, "") + " " + accessToken);
        }
        String cookie = prefs.getString(SessionWSCalls.PREF_COOKIE, null);
        if (cookie != null) {
            headers.put("Cookie", cookie);
        }
        headers.put("device", "Android");
        headers.put("Accept", "application/json");
        return headers;
    }

    private void send(Context context, int method, final String url, Map<String, String> headers, RequestBody body,
                      final ResponseListener<GSON_INPUT_OBJECT, INPUT_JSON_TYPE> listener, final Class jsonParserClass) {
        // The ApiService comes from the DataManager shared through getInstance, so all calls go
        // through the same Retrofit client.
        ApiService api = DataManager.getInstance(context).getApiService();
        // Substituted only for POST, PUT and PATCH below; GET never sends a body, and DELETE
        // checks the original body so a missing one gives a plain delete.
        RequestBody content = body != null ? body : RequestBody.create(JSON, "{}");
        Call<ResponseBody> request;
        switch (method) {
            case 0:
                request = api.get(headers, url);
                break;
            case 1:
                request = api.post(headers, url, content);
                break;
            case 2:
                request = api.put(headers, url, content);
                break;
            case 3:
                request = body != null ? api.deleteWithBody(headers, url, body) : api.delete(headers, url);
                break;
            case 4:
                request = api.patch(headers, url, content);
                break;
            default:
                // Thrown on the caller's thread before anything is sent; the listener hears
                // nothing in this case.
                throw new IllegalArgumentException("Unknown request method " + method);
        }
        // enqueue returns at once; whatever thread Retrofit calls back on, the listener is reached
        // only through next.
        request.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Any status outside 200–299 goes to onErrorResponse without the body being read
                // here.
                if (!response.isSuccessful()) {
                    deliverError(listener, new VolleyError(response));
                    return;
                }
                GSON_INPUT_OBJECT result;
                try {
                    // string() reads the whole body; a reply with no body is parsed as empty text.
                    String text = response.body() != null ? response.body().string() : "";
                    // The listener names the class to parse into; jsonParserClass only decides
                    // which top-level shape parse checks for.
                    result = parse(text, url, listener.findClassParameterType(), jsonParserClass);
                } catch (Exception e) {
                    LogService.err(TAG, e.getMessage(), e);
                    deliverError(listener, WsErrorHandler.getCustomVolleyError(WsErrorHandler.JSON_PARSE_ERR, "Invalid response format."));
                    return;
                }
                // result is assigned inside the try, so it is copied to a final variable for the
                // Runnable to capture.
                final GSON_INPUT_OBJECT parsed = result;
                next(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onSuccess(true, parsed);
                        } catch (InvalidUserSessionException e) {
                            listener.onErrorResponse(new VolleyError(e));
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Every transport failure (timeout, refused connection, unknown host and so on) is
                // logged with its cause but reported to the listener as having no internet
                // connection.
                LogService.err(TAG, t.getMessage(), t);
                deliverError(listener, WsErrorHandler.getCustomVolleyError(WsErrorHandler.NO_INTERNET_ERR, "No internet connection."));
            }
        });
    }

    /**
     * A String result gets the body as it is. Otherwise a top level other than jsonParserClass
     * is only logged, since Gson can still read some replies (audit history).
     */
    @SuppressWarnings("unchecked")
    private static <G> G parse(String text, String url, Class<G> resultClass, Class jsonParserClass) {
        // The body is handed over untouched, with no JSON check and no Gson parsing.
        if (String.class.equals(resultClass)) {
            return (G) text;
        }
        // JSONArray means an array is expected, and any other class means an object; with
        // JSONObject, a reply of [..] fails this check.
        boolean expected = JSONArray.class.equals(jsonParserClass) ? JsonUtil.isJSONValidArray(text) : JsonUtil.isJSONValidObject(text);
        if (!expected) {
            // A mismatch is only logged; parsing still goes ahead and fails only if Gson itself
            // throws.
            LogService.err(TAG, "Expected a " + jsonParserClass.getSimpleName() + " from " + url);
        }
        // Any exception thrown here propagates to onResponse, which reports it as a parse error.
        return JsonUtil.fromJson(text, resultClass);
    }

    private void deliverError(final ResponseListener<GSON_INPUT_OBJECT, INPUT_JSON_TYPE> listener, final VolleyError error) {
        // Errors go through next just as successes do, so the listener sees both on the main
        // thread.
        next(new Runnable() {
            @Override
            public void run() {
                listener.onErrorResponse(error);
            }
        });
    }
}
