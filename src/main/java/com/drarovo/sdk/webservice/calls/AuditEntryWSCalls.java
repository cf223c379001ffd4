/*
 * Sends audit entry requests. CreateAuditEntry turns an AuditEntry into a JSON body and posts it
 * to the audit's entries URL, and GetAuditEntries fetches all entries of one audit, expecting a
 * JSON array. Both fill the {{0}} placeholder of AUDIT_ENTRIES with the audit id and pass parsed
 * results to StorageService through persistAsync.
 */
package com.drarovo.sdk.webservice.calls;

import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.sdk.StorageService;
import com.drarovo.sdk.data.dao.AuditEntry;
import com.drarovo.sdk.data.dto.AuditEntryField;
import com.drarovo.sdk.data.gson.GsonAuditEntries;
import com.drarovo.sdk.data.gson.GsonAuditEntry;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.webservice.ResponseListener;
import com.drarovo.sdk.webservice.WebserviceWrapper;
import com.drarovo.sdk.webservice.calls.callback.Callback;
import com.drarovo.sdk.webservice.json.JsonUtil;

import java.util.AbstractMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface AuditEntryWSCalls {

    public static class CreateAuditEntry extends GeneralWSCall<GsonAuditEntry, AuditEntry, JSONObject> {

        private final String auditId;

        private CreateAuditEntry(Callback<AuditEntry> callback, String auditId) {
            super(callback, JSONObject.class);
            this.auditId = auditId;
        }

        /**
         * Builds the params in two stages. The GsonAuditEntry wrapper is serialized to JSON text
         * by JsonUtil and parsed back into a JSONObject, and then the fields map is added under a
         * separate "fields" key.
         */
        public static void execute(final boolean showProgress, AuditEntry audit, final Callback callback) {
            JSONObject params = null;
            try {
                GsonAuditEntry wrapper = new GsonAuditEntry();
                wrapper.populateFromAuditField(audit);
                String jsonAudit = JsonUtil.objectToJson(wrapper, GsonAuditEntry.class);
                params = new JSONObject(jsonAudit);

                JSONObject jsonFields = new JSONObject();
                AbstractMap<String, AuditEntryField> fields = audit.getFields();
                if (fields != null) {
                    for (String key : fields.keySet()) {
                        String valueID = fields.get(key).getValueId();
                        // JSONObject.put with a null value removes the key, so a null value id
                        // becomes "" to keep the field in the payload.
                        if (valueID == null) {
                            valueID = "";
                        }
                        jsonFields.put(key, valueID);
                    }

                    // fields is sent as a JSON string, not a nested object. For example, color
                    // with value id "7" and size with a null value id give the string
                    // {"color":"7","size":""}, in no fixed key order. A null map adds no fields
                    // key at all.
                    params.put("fields", jsonFields.toString());
                }

            } catch (JSONException e) {
                // The request is sent even after a JSONException. params stays null if parsing
                // jsonAudit failed, or lacks fields if the failure came later.
                LogService.err("EXECUTE_PARAMS_ERROR", e.getMessage(), e);
            }
            GeneralWSCall ws = new CreateAuditEntry(callback, audit.getAuditId());
            ws.execute(showProgress, 1, WebserviceWrapper.AUDIT_ENTRIES.replaceFirst("\\{\\{0\\}\\}", audit.getAuditId()), params,
                    new ResponseListener<GsonAuditEntry, JSONObject>(ws) {
                    });
        }

        @Override
        protected void persistAsync(GsonAuditEntry model) throws InvalidUserSessionException {
            StorageService.persistAuditEntryAsync(getResponseListener().getApplicationContext(), model, getResponseListener());
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            // Creating has nothing to load locally, so the listener gets onLoad(false, null) at
            // once, followed by release().
            getResponseListener().onLoad(false, null);
            release();
        }
    }


    /**
     * Passes JSONArray.class to the parent, unlike the JSONObject-based calls, because this
     * endpoint's response is handled as an array.
     */
    public static class GetAuditEntries extends GeneralWSCall<GsonAuditEntries, List<AuditEntry>, JSONArray> {

        private final String auditId;

        private GetAuditEntries(Callback<List<AuditEntry>> callback, String auditId) {
            super(callback, JSONArray.class);
            this.auditId = auditId;
        }

        public static void execute(final boolean showProgress, String auditId, final Callback callback) {
            GeneralWSCall ws = new GetAuditEntries(callback, auditId);
            ws.execute(showProgress, 0, WebserviceWrapper.AUDIT_ENTRIES.replaceFirst("\\{\\{0\\}\\}", auditId), null,
                    new ResponseListener<GsonAuditEntries, JSONArray>(ws) {
                    });
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            // Reads stored entries for the same auditId the request URL was built from.
            StorageService.loadAuditEntriesAsync(getResponseListener().getApplicationContext(), auditId, getResponseListener());
        }

        @Override
        protected void persistAsync(GsonAuditEntries gsonAuditEntries) throws InvalidUserSessionException {
            // Passes auditId alongside the parsed entries and the listener to StorageService.
            StorageService.persistAuditEntriesAsync(getResponseListener().getApplicationContext(),
                    gsonAuditEntries, auditId, getResponseListener());
        }
    }
}
