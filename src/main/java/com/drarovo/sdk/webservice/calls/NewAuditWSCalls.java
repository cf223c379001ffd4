/*
 * Wraps the audit web-service endpoints (audit lists, templates, single audits, field lookups and
 * audit entries) as small call classes built on GeneralWSCall, each with a JSON object or JSON
 * array as the raw response type. Each class exposes static entry points that create a fresh
 * instance bound to the caller's Callback. They build the endpoint URL from a WebserviceWrapper
 * constant by appending query parameters or filling "{{0}}"/"{{1}}" placeholders, optionally build
 * a JSON body, and pass a method code, URL, body and an empty anonymous ResponseListener to the
 * inherited execute. Every persistAsync override forwards the parsed object with onLoad(true, ...)
 * and then hides progress, and every loadAsync override calls release(); only CreateAuditEntry
 * reports onLoad(false, null) first. No state is shared between requests, since each one gets its
 * own instance.
 */
package com.drarovo.sdk.webservice.calls;

import android.net.Uri;
import android.text.TextUtils;

import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.sdk.data.dto.AuditData;
import com.drarovo.sdk.data.dto.AuditEntryFields;
import com.drarovo.sdk.data.dto.AuditExpandDetailObjects;
import com.drarovo.sdk.data.dto.ChildDetailsObject;
import com.drarovo.sdk.data.dto.NewAuditEntry;
import com.drarovo.sdk.data.dto.NewAuditEntryObject;
import com.drarovo.sdk.data.dto.NewAuditFilterFields;
import com.drarovo.sdk.data.dto.NewAudits;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.util.Utils;
import com.drarovo.sdk.webservice.ResponseListener;
import com.drarovo.sdk.webservice.WebserviceWrapper;
import com.drarovo.sdk.webservice.calls.callback.Callback;
import com.drarovo.sdk.webservice.json.JsonUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * General WS calls and wrapper for easy usage.
 * Request methods are passed as codes: 0 get, 1 post, 2 put, 3 delete.
 */
public interface NewAuditWSCalls {

    /**
     * Fetches one page of audits with a GET; the response is parsed into NewAudits.
     */
    class GetAudits extends GeneralWSCall<NewAudits, NewAudits, JSONObject> {

        private GetAudits(Callback<NewAudits> callback) {
            super(callback, JSONObject.class);
        }

        public static void execute(boolean displayProgress, boolean openFilter, int start, int size,
                                   String extraParams, String query, String type, Callback callback) {
            GetAudits getAudits = new GetAudits(callback);

            // The URL always carries type=audit plus paging. extraParams is appended verbatim
            // after the fixed parameters, so it must supply its own leading "&". For start 0, size
            // 20, openFilter true and query "a b" the result is
            // NEW_AUDIT_LIST?type=audit&start=0&limit=20&audit_type=assigned&query=a%20b.
            String url = WebserviceWrapper.NEW_AUDIT_LIST + "?type=audit&start=" + start + "&limit=" + size;

            if (openFilter) {
                url += "&audit_type=assigned";
            }
            if (!TextUtils.isEmpty(extraParams)) {
                url += extraParams;
            }
            if (!TextUtils.isEmpty(query)) {
                url += "&query=" + Uri.encode(query);
            }

            // Code 0 sends a GET with no body; the empty anonymous ResponseListener is constructed
            // with this call instance and adds no behaviour of its own.
            getAudits.execute(displayProgress, 0, url, null,
                    new ResponseListener<NewAudits, JSONObject>(getAudits) {
                    });
        }

        /**
         * Only calls release(); unlike CreateAuditEntry it sends no onLoad notification here.
         */
        @Override
        protected void loadAsync() {
            release();
        }

        /**
         * Hands the parsed NewAudits to the listener as a successful load, then switches progress
         * off, so the callback sees the data before progress is hidden.
         */
        @Override
        protected void persistAsync(NewAudits object) throws InvalidUserSessionException {
            getResponseListener().onLoad(true, object);
            getResponseListener().showProgress(false);
        }
    }

    /**
     * Fetches a page of audit templates with a GET, parsed into NewAudits like GetAudits.
     */
    class GetAuditTemplates extends GeneralWSCall<NewAudits, NewAudits, JSONObject> {

        private GetAuditTemplates(Callback<NewAudits> callback) {
            super(callback, JSONObject.class);
        }

        public static void execute(boolean displayProgress, int start, int size, String query, Callback callback) {
            GetAuditTemplates getAuditTemplates = new GetAuditTemplates(callback);

            // Paging is joined with "&", so GET_AUDIT_TEMPLATES must already contain a "?" query
            // part. The query text is appended without Uri.encode, so the caller has to pass it
            // already URL-safe.
            String url = WebserviceWrapper.GET_AUDIT_TEMPLATES + "&start=" + start + "&limit=" + size;

            if (!TextUtils.isEmpty(query)) {
                url += "&query=" + query;
            }

            getAuditTemplates.execute(displayProgress, 0, url, null,
                    new ResponseListener<NewAudits, JSONObject>(getAuditTemplates) {
                    });
        }

        @Override
        protected void loadAsync() {
            release();
        }

        /**
         * Same delivery as GetAudits: successful onLoad first, then progress off.
         */
        @Override
        protected void persistAsync(NewAudits object) throws InvalidUserSessionException {
            getResponseListener().onLoad(true, object);
            getResponseListener().showProgress(false);
        }
    }

    /**
     * Fetches the expandable detail objects of one audit, parsed into AuditExpandDetailObjects.
     */
    class GetAuditEntityObject extends GeneralWSCall<AuditExpandDetailObjects, AuditExpandDetailObjects, JSONObject> {

        private GetAuditEntityObject(Callback<AuditExpandDetailObjects> callback) {
            super(callback, JSONObject.class);
        }

        /**
         * The parameter order is size before start, the reverse of GetAudits, so callers must not
         * swap them.
         */
        public static void execute(boolean displayProgress, String auditId, int size, int start, String query, Callback callback) {
            GetAuditEntityObject getAuditEntityObject = new GetAuditEntityObject(callback);
            // replaceFirst takes a regex, so the braces are escaped to match the literal "{{0}}".
            // The auditId acts as a regex replacement string, where "$" and "\" are special. The
            // query becomes column_name unencoded and sorting is fixed ascending. E.g. auditId
            // "7", query "name", size 10, start 0 gives
            // ...7...?column_name=name&limit=10&sort_by=asc&start=0.
            String url = WebserviceWrapper.NEW_AUDIT_ENTITY.replaceFirst("\\{\\{0\\}\\}", auditId)
                    + "?column_name=" + query + "&limit=" + size + "&sort_by=asc&start=" + start;

            getAuditEntityObject.execute(displayProgress, 0, url, null,
                    new ResponseListener<AuditExpandDetailObjects, JSONObject>(getAuditEntityObject) {
                    });
        }

        @Override
        protected void loadAsync() {
            release();
        }

        @Override
        protected void persistAsync(AuditExpandDetailObjects object) throws InvalidUserSessionException {
            getResponseListener().onLoad(true, object);
            getResponseListener().showProgress(false);
        }
    }

    /**
     * Same URL shape and GET as GetAuditEntityObject, but against NEW_AUDIT, and the response
     * parses into AuditData.
     */
    class GetAudit extends GeneralWSCall<AuditData, AuditData, JSONObject> {

        private GetAudit(Callback<AuditData> callback) {
            super(callback, JSONObject.class);
        }

        public static void execute(boolean displayProgress, String auditId, int size, int start, String query, Callback callback) {
            GetAudit getAudit = new GetAudit(callback);
            String url = WebserviceWrapper.NEW_AUDIT.replaceFirst("\\{\\{0\\}\\}", auditId)
                    + "?column_name=" + query + "&limit=" + size + "&sort_by=asc&start=" + start;

            getAudit.execute(displayProgress, 0, url, null,
                    new ResponseListener<AuditData, JSONObject>(getAudit) {
                    });
        }

        @Override
        protected void loadAsync() {
            release();
        }

        @Override
        protected void persistAsync(AuditData object) throws InvalidUserSessionException {
            getResponseListener().onLoad(true, object);
            getResponseListener().showProgress(false);
        }
    }

    /**
     * Creates an audit by POSTing the serialized AuditData.
     */
    class CreateAudit extends GeneralWSCall<AuditData, AuditData, JSONObject> {

        private CreateAudit(Callback<AuditData> callback) {
            super(callback, JSONObject.class);
        }

        public static void execute(boolean displayProgress, AuditData dto, Callback callback) {
            CreateAudit createAuditWS = new CreateAudit(callback);

            // params is created before the try, so if serialization throws JSONException the error
            // is only logged and the POST still goes out with an empty object body.
            JSONObject params = new JSONObject();
            try {
                // The DTO is serialized by JsonUtil and re-parsed so that single keys can be
                // overwritten or dropped.
                JSONObject jsonObject = new JSONObject(JsonUtil.objectToJson(dto, AuditData.class));

                // Dates are overwritten with Utils.dateTimeToString strings only when set; a null
                // date keeps whatever JsonUtil produced for that key.
                if (dto.getStartDate() != null) {
                    jsonObject.put("start_date", Utils.dateTimeToString(dto.getStartDate()));
                }

                if (dto.getDueDate() != null) {
                    jsonObject.put("due_date", Utils.dateTimeToString(dto.getDueDate()));
                }

                // These count and custom-record keys are stripped before sending; the id key is
                // kept here, unlike in AuditTemplate.
                jsonObject.remove("scanned_items_count");
                jsonObject.remove("total_items_count");
                jsonObject.remove("custom_records");

                // The body is wrapped as {"audit": {...}}.
                params.put("audit", jsonObject);

            } catch (JSONException e) {
                LogService.err("EXECUTE_PARAMS_ERROR", e.getMessage(), e);
            }

            // Code 1 sends a POST to NEW_CREATE_AUDIT.
            createAuditWS.execute(displayProgress, 1, WebserviceWrapper.NEW_CREATE_AUDIT,
                    params, new ResponseListener<AuditData, JSONObject>(createAuditWS) {
                    });
        }

        @Override
        protected void loadAsync() {
            release();
        }

        @Override
        protected void persistAsync(AuditData data) throws InvalidUserSessionException {
            getResponseListener().onLoad(true, data);
            getResponseListener().showProgress(false);
        }
    }

    /**
     * One private execute serves create, get, update and delete of audit templates; the public
     * entry points differ only in method code, URL and whether a DTO is given.
     */
    class AuditTemplate extends GeneralWSCall<AuditData, AuditData, JSONObject> {

        private AuditTemplate(Callback<AuditData> callback) {
            super(callback, JSONObject.class);
        }

        private static void execute(boolean displayProgress, boolean addParams, int method, String url, AuditData dto, Callback callback) {
            AuditTemplate auditTemplate = new AuditTemplate(callback);

            // params stays null when no dto is given (get and delete), so those calls pass no
            // body. It is assigned only after every edit succeeds, so a JSONException also leaves
            // it null.
            JSONObject params = null;
            if (dto != null) {
                try {
                    JSONObject jsonObject = new JSONObject(JsonUtil.objectToJson(dto, AuditData.class));

                    if (dto.getStartDate() != null) {
                        jsonObject.put("start_date", Utils.dateTimeToString(dto.getStartDate()));
                    }

                    if (dto.getDueDate() != null) {
                        jsonObject.put("due_date", Utils.dateTimeToString(dto.getDueDate()));
                    }

                    jsonObject.remove("scanned_items_count");
                    jsonObject.remove("total_items_count");
                    jsonObject.remove("custom_records");
                    // id is removed too, because for an update it already travels in the URL path.
                    jsonObject.remove("id");

                    params = new JSONObject();
                    params.put("audit", jsonObject);

                } catch (JSONException e) {
                    LogService.err("EXECUTE_PARAMS_ERROR", e.getMessage(), e);
                }
            }

            auditTemplate.execute(displayProgress, method, url, params,
                    new ResponseListener<AuditData, JSONObject>(auditTemplate) {
                    });
        }

        /**
         * POST of the full audit body to CREATE_AUDIT_TEMPLATE.
         */
        public static void executeCreate(boolean displayProgress, AuditData dto, Callback callback) {
            execute(displayProgress, true, 1, WebserviceWrapper.CREATE_AUDIT_TEMPLATE, dto, callback);
        }

        /**
         * DELETE on the template URL with tid filled into {{0}}, without a body.
         */
        public static void executeDelete(boolean displayProgress, String tid, Callback callback) {
            execute(displayProgress, false, 3,
                    WebserviceWrapper.AUDIT_TEMPLATE.replaceFirst("\\{\\{0\\}\\}", tid), null, callback);
        }

        /**
         * GET on the same template URL as executeDelete, without a body.
         */
        public static void executeGet(boolean displayProgress, String tid, Callback callback) {
            execute(displayProgress, false, 0,
                    WebserviceWrapper.AUDIT_TEMPLATE.replaceFirst("\\{\\{0\\}\\}", tid), null, callback);
        }

        /**
         * PUT to the template URL; dto must be non-null because its id is read to build the URL
         * before execute runs, and that id is then stripped from the body.
         */
        public static void executeUpdate(boolean displayProgress, AuditData dto, Callback callback) {
            execute(displayProgress, false, 2,
                    WebserviceWrapper.AUDIT_TEMPLATE.replaceFirst("\\{\\{0\\}\\}", dto.getId()), dto, callback);
        }

        @Override
        protected void loadAsync() {
            release();
        }

        @Override
        protected void persistAsync(AuditData object) throws InvalidUserSessionException {
            getResponseListener().onLoad(true, object);
            getResponseListener().showProgress(false);
        }
    }

    /**
     * Updates or finishes a single audit; both entry points parse the response into AuditData.
     */
    class UpdateAudit extends GeneralWSCall<AuditData, AuditData, JSONObject> {

        private UpdateAudit(Callback<AuditData> callback) {
            super(callback, JSONObject.class);
        }

        public static void execute(boolean displayProgress, AuditData dto, Callback callback) {
            UpdateAudit updateAudit = new UpdateAudit(callback);
            JSONObject params = new JSONObject();
            try {
                JSONObject jsonObject = new JSONObject(JsonUtil.objectToJson(dto, AuditData.class));

                if (dto.getStartDate() != null) {
                    jsonObject.put("start_date", Utils.dateTimeToString(dto.getStartDate()));
                }

                if (dto.getDueDate() != null) {
                    jsonObject.put("due_date", Utils.dateTimeToString(dto.getDueDate()));
                }

                jsonObject.remove("scanned_items_count");
                jsonObject.remove("total_items_count");
                jsonObject.remove("custom_records");

                params.put("audit", jsonObject);

            } catch (JSONException e) {
                LogService.err("EXECUTE_PARAMS_ERROR", e.getMessage(), e);
            }

            // Code 2 sends a PUT to NEW_AUDIT with dto.getId() in the path; unlike AuditTemplate,
            // the id also stays in the body.
            updateAudit.execute(displayProgress, 2,
                    WebserviceWrapper.NEW_AUDIT.replaceFirst("\\{\\{0\\}\\}", dto.getId()), params,
                    new ResponseListener<AuditData, JSONObject>(updateAudit) {
                    });
        }

        /**
         * Builds a small body from only id, status, completion comment and the signature flag, not
         * from the whole DTO. mobileApp picks endpoint, method and wrapper key: true POSTs
         * {"audit_user": {..., "type": "mobile"}} to FINISH_INDIVIDUAL_AUDIT, false PUTs {"audit":
         * {...}} to NEW_AUDIT. The URL reads dto.getId() whether or not the body got an id.
         */
        public static void executeFinish(HashMap<String, String> params, boolean displayProgress, boolean mobileApp, AuditData dto, Callback callback) {
            UpdateAudit updateAudit = new UpdateAudit(callback);
            JSONObject jsonBody = new JSONObject();
            try {
                JSONObject jsonObject = new JSONObject();

                if (dto.getId() != null) {
                    jsonObject.put("id", dto.getId());
                }
                if (dto.getStatus() != null) {
                    jsonObject.put("status", dto.getStatus());
                }
                if (dto.getCompletionComment() != null) {
                    jsonObject.put("completion_comment", dto.getCompletionComment());
                }

                // signature_required_to_close falls back to false when unset, and permitted is
                // true on both branches. E.g. id "5", status and comment null, no flag, mobileApp
                // false gives
                // {"audit":{"id":"5","signature_required_to_close":false,"permitted":true}}.
                if (dto.getSignatureRequiredToClose() != null) {
                    jsonObject.put("signature_required_to_close", dto.getSignatureRequiredToClose());
                    jsonObject.put("permitted", true);
                } else {
                    jsonObject.put("signature_required_to_close", false);
                    jsonObject.put("permitted", true);
                }

                if (mobileApp) {
                    jsonObject.put("type", "mobile");
                }

                String key = mobileApp ? "audit_user" : "audit";

                jsonBody.put(key, jsonObject);

            } catch (JSONException e) {
                LogService.err("EXECUTE_PARAMS_ERROR", e.getMessage(), e);
            }

            // A non-empty params map switches to executeMultipart, sending jsonBody as the part
            // named "body" alongside the map entries. A null or empty map falls back to a plain
            // JSON request with the same URL and method.
            if (params != null && params.size() > 0) {
                updateAudit.executeMultipart(displayProgress,
                        mobileApp ? 1 : 2, false,
                        (mobileApp ? WebserviceWrapper.FINISH_INDIVIDUAL_AUDIT : WebserviceWrapper.NEW_AUDIT)
                                .replaceFirst("\\{\\{0\\}\\}", dto.getId()), params, "body", jsonBody, true,
                        new ResponseListener<AuditData, JSONObject>(updateAudit) {
                        });
            } else {

                updateAudit.execute(displayProgress, mobileApp ? 1 : 2,
                        (mobileApp ? WebserviceWrapper.FINISH_INDIVIDUAL_AUDIT : WebserviceWrapper.NEW_AUDIT)
                                .replaceFirst("\\{\\{0\\}\\}", dto.getId()),
                        jsonBody, new ResponseListener<AuditData, JSONObject>(updateAudit) {
                        });
            }
        }

        @Override
        protected void loadAsync() {
            release();
        }

        @Override
        protected void persistAsync(AuditData object) throws InvalidUserSessionException {
            getResponseListener().onLoad(true, object);
            getResponseListener().showProgress(false);
        }
    }

    /**
     * Deletes one audit by id and expects an AuditData response.
     */
    class DeleteAudit extends GeneralWSCall<AuditData, AuditData, JSONObject> {

        private DeleteAudit(Callback<AuditData> callback) {
            super(callback, JSONObject.class);
        }

        public static void execute(boolean displayProgress, String id, Callback callback) {
            DeleteAudit deleteAudit = new DeleteAudit(callback);

            // Code 3 sends a DELETE to NEW_AUDIT for the given id, without a body.
            deleteAudit.execute(displayProgress, 3,
                    WebserviceWrapper.NEW_AUDIT.replaceFirst("\\{\\{0\\}\\}", id), null,
                    new ResponseListener<AuditData, JSONObject>(deleteAudit) {
                    });
        }

        @Override
        protected void loadAsync() {
            release();
        }

        @Override
        protected void persistAsync(AuditData object) throws InvalidUserSessionException {
            getResponseListener().onLoad(true, object);
            getResponseListener().showProgress(false);
        }
    }

    /**
     * Field lookups whose response is a JSON array parsed into NewAuditFilterFields; the entry
     * points differ only in URL, method and body.
     */
    class GetFields extends GeneralWSCall<NewAuditFilterFields, NewAuditFilterFields, JSONArray> {

        private GetFields(Callback<NewAuditFilterFields> callback) {
            super(callback, JSONArray.class);
        }

        public static void executeGetFilterFields(boolean displayProgress, String id, Callback callback,
                                                  String query, String limit) {
            GetFields getFields = new GetFields(callback);

            // The query goes through Uri.encode before it joins the URL; limit is appended as
            // given.
            String url = WebserviceWrapper.NEW_AUDIT_FILTER_FIELDS
                    .replaceFirst("\\{\\{0\\}\\}", id) + "?limit=" + limit + "&query=" + Uri.encode(query);
            getFields.execute(displayProgress, 0, url, null,
                    new ResponseListener<NewAuditFilterFields, JSONArray>(getFields) {
                    });
        }

        public static void executeGetEditFields(boolean displayProgress, String id, String limit, String query, Callback callback) {
            GetFields getFields = new GetFields(callback);

            // "limit=" is joined straight onto NEW_AUDIT_EDIT_FIELDS with no "?", so that constant
            // must already end in a query separator; auto_update_fields=true is always added.
            String url = WebserviceWrapper.NEW_AUDIT_EDIT_FIELDS.replaceFirst("\\{\\{0\\}\\}", id)
                    + "limit=" + limit + "&query=" + Uri.encode(query) + "&auto_update_fields=true";

            getFields.execute(displayProgress, 0, url, null,
                    new ResponseListener<NewAuditFilterFields, JSONArray>(getFields) {
                    });
        }

        public static void executeGetUpdateFields(boolean displayProgress, String id, String limit, String query, Callback callback) {
            GetFields getFields = new GetFields(callback);

            // Builds exactly the same URL and GET as executeGetEditFields.
            String url = WebserviceWrapper.NEW_AUDIT_EDIT_FIELDS.replaceFirst("\\{\\{0\\}\\}", id) + "limit=" + limit + "&query=" + Uri.encode(query) + "&auto_update_fields=true";

            getFields.execute(displayProgress, 0, url, null,
                    new ResponseListener<NewAuditFilterFields, JSONArray>(getFields) {
                    });
        }

        public static void executeGetUpdateFields(String fieldIds, boolean displayProgress, String id, String limit, String query, Callback callback) {
            GetFields getFields = new GetFields(callback);

            // This overload targets NEW_AUDIT_FIELD_VALUES and joins with "&", so the constant
            // already holds a query part. The id is sent both in the path and as the id parameter,
            // and fieldIds is appended without encoding.
            String url = WebserviceWrapper.NEW_AUDIT_FIELD_VALUES.replaceFirst("\\{\\{0\\}\\}", id) + "&auto_update_fields=true&id=" + id + "&field_ids=" + fieldIds;

            getFields.execute(displayProgress, 0, url, null,
                    new ResponseListener<NewAuditFilterFields, JSONArray>(getFields) {
                    });
        }

        public static void executeGetParentChildFilterFields(boolean displayProgress, ChildDetailsObject detailsObject, String
                id, Callback callback, String query, String limit) {
            GetFields getFields = new GetFields(callback);

            // Same URL as executeGetFilterFields, but the request below is a POST whose body is
            // the serialized ChildDetailsObject.
            String url = WebserviceWrapper.NEW_AUDIT_FILTER_FIELDS
                    .replaceFirst("\\{\\{0\\}\\}", id) + "?limit=" + limit + "&query=" + Uri.encode(query);

            JSONObject params = null;
            try {
                // If serialization throws, the error is logged, params stays null and that null is
                // passed on as the body.
                params = new JSONObject(JsonUtil.objectToJson(detailsObject, ChildDetailsObject.class));
            } catch (JSONException e) {
                LogService.err("EXECUTE_PARAMS_ERROR", e.getMessage(), e);
            }

            getFields.execute(displayProgress, 1, url, params,
                    new ResponseListener<NewAuditFilterFields, JSONArray>(getFields) {
                    });
        }

        @Override
        protected void loadAsync() {
            release();
        }

        @Override
        protected void persistAsync(NewAuditFilterFields object) throws InvalidUserSessionException {
            getResponseListener().onLoad(true, object);
            getResponseListener().showProgress(false);
        }
    }

    /**
     * Fetches one audit entry; unlike the other classes its constructor is package-private rather
     * than private.
     */
    class GetAuditEntry extends GeneralWSCall<NewAuditEntryObject, NewAuditEntryObject, JSONObject> {

        GetAuditEntry(Callback<NewAuditEntryObject> callback) {
            super(callback, JSONObject.class);
        }

        public static void execute(boolean displayProgress, String auditId, String entryId, Callback callback) {
            GetAuditEntry getAuditEntry = new GetAuditEntry(callback);

            // Two placeholders are filled in order: {{0}} takes the audit id and {{1}} the entry
            // id.
            String url = WebserviceWrapper.GET_AUDIT_ENTRY
                    .replaceFirst("\\{\\{0\\}\\}", auditId).replaceFirst("\\{\\{1\\}\\}", entryId);

            getAuditEntry.execute(displayProgress, 0, url, null,
                    new ResponseListener<NewAuditEntryObject, JSONObject>(getAuditEntry) {
                    });
        }

        @Override
        protected void loadAsync() {
            release();
        }

        @Override
        protected void persistAsync(NewAuditEntryObject entryObject) throws InvalidUserSessionException {
            getResponseListener().onLoad(true, entryObject);
            getResponseListener().showProgress(false);
        }
    }

    /**
     * Creates and updates audit entries; all three entry points funnel into the private execute
     * that builds the body.
     */
    class CreateAuditEntry extends GeneralWSCall<NewAuditEntry, NewAuditEntry, JSONObject> {

        private CreateAuditEntry(Callback<NewAuditEntry> callback) {
            super(callback, JSONObject.class);
        }

        public static void create(boolean displayProgress, String type, NewAuditEntry dto, AuditEntryFields
                fields, AuditEntryFields automaticallyFieldsValue, Callback callback) {
            // Returns without sending anything, and without touching the callback, when the dto or
            // its audit id is null.
            if (dto == null || dto.getAuditId() == null) {
                return;
            }

            String url = WebserviceWrapper.NEW_AUDIT_ENTRIES.replaceFirst("\\{\\{0\\}\\}", dto.getAuditId());

            // A non-empty type is sent as the entity_id query parameter of the POST.
            if (!TextUtils.isEmpty(type)) {
                url += "?entity_id=" + type;
            }

            execute(displayProgress, 1, url, dto, fields, automaticallyFieldsValue, callback);
        }

        public static void updateCustomRecord(boolean displayProgress, NewAuditEntry dto, AuditEntryFields fields,
                                              AuditEntryFields automaticallyFieldsValue, Callback callback) {
            // Both the audit id and the entry id are required; otherwise the call returns
            // silently. This path sends a PUT and never adds entity_id.
            if (dto == null || dto.getAuditId() == null || dto.getId() == null) {
                return;
            }

            String url = WebserviceWrapper.UPDATE_AUDIT_ENTRIES.replaceFirst("\\{\\{0\\}\\}", dto.getAuditId())
                    .replaceFirst("\\{\\{1\\}\\}", dto.getId());

            execute(displayProgress, 2, url, dto, fields, automaticallyFieldsValue, callback);
        }

        public static void update(boolean displayProgress, String type, NewAuditEntry dto, AuditEntryFields fields,
                                  AuditEntryFields automaticallyFieldsValue, Callback callback) {
            if (dto == null || dto.getAuditId() == null || dto.getId() == null) {
                return;
            }

            try {
                String url = WebserviceWrapper.UPDATE_AUDIT_ENTRIES.replaceFirst("\\{\\{0\\}\\}", dto.getAuditId())
                        .replaceFirst("\\{\\{1\\}\\}", dto.getId());

                if (!TextUtils.isEmpty(type)) {
                    url += "?entity_id=" + type;
                }

                // The method follows type: a non-empty type sends a PUT with ?entity_id=type,
                // while an empty or null type sends a POST without it.
                int method = 2;
                if (TextUtils.isEmpty(type)) {
                    method = 1;
                }

                execute(displayProgress, method, url, dto, fields, automaticallyFieldsValue, callback);
            } catch (Exception e) {
                LogService.err("EXECUTE_UPDATE_ERROR", e.getMessage(), e);
            }

        }

        private static void execute(boolean displayProgress, int method, String url, NewAuditEntry dto,
                                    AuditEntryFields fields, AuditEntryFields automaticallyFieldsValue, Callback callback) {
            JSONObject params = null;
            try {
                // If JsonUtil's output cannot be parsed, params stays null; a later JSONException
                // instead leaves the partly built object in params, and it is still sent.
                params = new JSONObject(JsonUtil.objectToJson(dto, NewAuditEntry.class));

                // Regular fields become one object mapping field key to value id, with null ids
                // sent as empty strings. That object is stored under "fields" as a JSON string,
                // not a nested object, e.g. a→"1", b→null gives a string holding {"a":"1","b":""}.
                if (fields != null && !fields.isEmpty()) {
                    JSONObject fieldsList = new JSONObject();
                    for (String k : fields.keySet()) {
                        String valueId = fields.get(k).getValueId();
                        if (valueId == null) {
                            valueId = "";
                        }

                        fieldsList.put(k, valueId);
                    }

                    params.put("fields", fieldsList.toString());
                }

                // Automatically updated fields go out as a real array of one-key objects instead,
                // e.g. [{"a":"1"},{"b":""}].
                if (automaticallyFieldsValue != null && !automaticallyFieldsValue.isEmpty()) {
                    JSONArray fieldsList = new JSONArray();
                    for (String k : automaticallyFieldsValue.keySet()) {
                        JSONObject tmp = new JSONObject();
                        String valueId = automaticallyFieldsValue.get(k).getValueId();
                        if (valueId == null) {
                            valueId = "";
                        }
                        tmp.put(k, valueId);

                        fieldsList.put(tmp);
                    }

                    params.put("automatic_updated_fields", fieldsList);

                }

                // audit_id and id are dropped from the body because the URL already carries them.
                params.remove("audit_id");
                params.remove("id");
            } catch (JSONException e) {
                LogService.err("EXECUTE_PARAMS_ERROR", e.getMessage(), e);
            }

            // The call instance is created only once the body is ready, so every entry point that
            // gets this far sends a request.
            CreateAuditEntry createAuditEntry = new CreateAuditEntry(callback);

            createAuditEntry.execute(displayProgress, method, url, params,
                    new ResponseListener<NewAuditEntry, JSONObject>(createAuditEntry) {
                    });
        }

        /**
         * Unlike the other call classes, notifies the listener with onLoad(false, null) before
         * releasing.
         */
        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            getResponseListener().onLoad(false, null);
            release();
        }

        /**
         * Successful delivery works as in the other classes: onLoad(true, entry) first, then
         * progress off.
         */
        @Override
        protected void persistAsync(NewAuditEntry object) throws InvalidUserSessionException {
            getResponseListener().onLoad(true, object);
            getResponseListener().showProgress(false);
        }
    }
}
