/*
 * Groups the web-service calls that read and change entity objects, each as a nested subclass of
 * GeneralWSCall with a private constructor and a static execute entry point. Each execute fills an
 * endpoint template from WebserviceWrapper by replacing placeholders such as {{0}}, builds a
 * JSONObject body or passes null, and hands both to GeneralWSCall.execute or executeMultipart with
 * an empty anonymous ResponseListener bound to the call. Results come back through two overrides:
 * persistAsync receives the parsed response and either maps it with DraroVoMapper, forwards it, or
 * passes it with the Callback to StorageService, while loadAsync mostly reports onLoad(false,
 * null). In most classes the overrides that answer the listener directly also call release(), and
 * those that hand off to StorageService do not call it here.
 */
package com.drarovo.sdk.webservice.calls;

import android.text.TextUtils;
import android.util.Log;

import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.sdk.StorageService;
import com.drarovo.sdk.data.DraroVoMapper;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.data.dao.Scan;
import com.drarovo.sdk.data.dto.AppreciationData;
import com.drarovo.sdk.data.dto.BarcodeEntities;
import com.drarovo.sdk.data.dto.BarcodeEntitiesInput;
import com.drarovo.sdk.data.dto.DepreciationData;
import com.drarovo.sdk.data.dto.EntityObjectAuditHistory;
import com.drarovo.sdk.data.dto.EntityObjectChange;
import com.drarovo.sdk.data.dto.Scans;
import com.drarovo.sdk.data.gson.AditionalGroupFieldsList;
import com.drarovo.sdk.data.gson.GsonAppreciationDatas;
import com.drarovo.sdk.data.gson.GsonDepreciationDatas;
import com.drarovo.sdk.data.gson.GsonEntityObject;
import com.drarovo.sdk.data.gson.GsonEntityObjectAuditHistories;
import com.drarovo.sdk.data.gson.GsonEntityObjectChanges;
import com.drarovo.sdk.data.gson.GsonEntityObjects;
import com.drarovo.sdk.data.gson.GsonLockMessage;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.webservice.ResponseListener;
import com.drarovo.sdk.webservice.WebserviceWrapper;
import com.drarovo.sdk.webservice.calls.callback.Callback;
import com.drarovo.sdk.webservice.calls.requestparams.EntityObjectsParams;
import com.drarovo.sdk.webservice.json.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no members of its own; the nested classes are reached as
 * EntityObjectWSCalls.Name.execute(...), and their private constructors leave execute as the only
 * way to start each request.
 */
public interface EntityObjectWSCalls {
    //--------------------------BarcodeEntities-----------------------------------------//
    public static class BarcodeEntitiesCall extends GeneralWSCall<BarcodeEntities, BarcodeEntities, JSONObject> {
        private BarcodeEntitiesCall(Callback<BarcodeEntities> responseListener) {
            super(responseListener, JSONObject.class);
        }

        /**
         * The body starts as BarcodeEntitiesInput serialized by JsonUtil and is re-parsed into a
         * JSONObject so that the extra flags can be added. The URL is the fixed BARCODE_ENTITIES
         * constant with no placeholder substitution.
         */
        public static void execute(boolean showProgress, boolean isManual, boolean isUpdateFields, boolean individualAudit, String entityId, BarcodeEntitiesInput barcodeJson, Callback listener) {
            GeneralWSCall c = new BarcodeEntitiesCall(listener);
            JSONObject jsonOb = null;
            try {
                jsonOb = new JSONObject(JsonUtil.objectToJson(barcodeJson, BarcodeEntitiesInput.class));
                // individualAudit travels as "individual_audit" and isUpdateFields as
                // "is_update_fields". Both are always present in the body.
                jsonOb.put("individual_audit", individualAudit);
                jsonOb.put("is_update_fields", isUpdateFields);
                // "manual" is added only when isManual is true, so a false isManual leaves the key
                // out rather than sending false. The other two flags are always sent.
                if (isManual) {
                    jsonOb.put("manual", isManual);
                }
            } catch (JSONException e) {
                LogService.err("EXECUTE_PARAMS_ERROR", e.getMessage(), e);
            }
            // Writes the whole request body to the log at error level under the tag "jsonOb" on
            // every call.
            Log.e("jsonOb", jsonOb.toString());
            // The second argument is 1, the same value the other calls that send a body pass. The
            // empty anonymous ResponseListener only fixes the generic types, so responses are
            // handled by the base class and by this call's overrides.
            c.execute(showProgress, 1, WebserviceWrapper.BARCODE_ENTITIES, jsonOb, new ResponseListener<BarcodeEntities, JSONObject>(c) {
            });
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            // The load path has no local data to offer, so it reports null with flag false and
            // then releases the call.
            getResponseListener().onLoad(false, null);
            release();
        }

        @Override
        protected void persistAsync(BarcodeEntities data) throws InvalidUserSessionException {
            // The parsed response is forwarded as it is, with flag false, in contrast to the list
            // readers below, which pass true.
            getResponseListener().onLoad(false, data);
            release();
        }


    }

    /**
     * Archives several objects of one entity from a given stop date and reports the server's text
     * message to the listener as a String.
     */
    public static class ArchiveEntityObject extends GeneralWSCall<GsonLockMessage, String, JSONObject> {
        private ArchiveEntityObject(Callback<String> responseListener) {
            super(responseListener, JSONObject.class);
        }

        public static void execute(boolean showProgress, String stopDate, String entityId, String[] entityObjectIds, Callback listener) {
            // replaceFirst takes a regex, so the braces of {{0}} are escaped to match them
            // literally. entityId is used as the replacement string, so it must not contain '$' or
            // '\', which replaceFirst reads as a group reference or an escape.
            String newUrl = WebserviceWrapper.ARCHIVE_ENTITY_OBJECT.replaceFirst("\\{\\{0\\}\\}", entityId);

            GeneralWSCall c = new ArchiveEntityObject(listener);
            JSONObject jsonOb = new JSONObject();


            // Builds bracketed text by hand. A comma is added only when another id follows, so
            // {"7","9"} gives "[7,9]", {"7"} gives "[7]" and an empty array gives "[]". Ids are
            // appended raw, without quotes.
            StringBuilder arrayString = new StringBuilder();
            arrayString.append("[");
            for (int i = 0; i < entityObjectIds.length; i++) {
                arrayString.append(entityObjectIds[i]);
                if ((i < entityObjectIds.length) && ((i + 1) < entityObjectIds.length)) {
                    arrayString.append(",");
                }
            }
            arrayString.append("]");

            try {
                jsonOb.put("stop_date", stopDate);
                // The bracketed text goes in as a JSON string value, so the body carries
                // "object_ids":"[7,9]" with quotes, not a JSONArray.
                jsonOb.put("object_ids", arrayString.toString());

            } catch (JSONException e) {
                LogService.err("EXECUTE_PARAMS_ERROR", e.getMessage(), e);
            }

            c.execute(showProgress, 1, newUrl, jsonOb, new ResponseListener<GsonLockMessage, JSONObject>(c) {
            });
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            getResponseListener().onLoad(false, null);
            release();
        }

        @Override
        protected void persistAsync(GsonLockMessage data) throws InvalidUserSessionException {
            // If data is null or getMessage throws, the exception is swallowed and the listener
            // still gets onLoad(false, null).
            String textMessage = null;
            try {
                textMessage = data.getMessage();
            } catch (Exception e) {
                //ignore
            }
            getResponseListener().onLoad(false, textMessage);
            release();
        }
    }

    /**
     * Same request shape as ArchiveEntityObject except that no stop_date is sent; the body holds
     * only object_ids.
     */
    public static class UnArchiveEntityObject extends GeneralWSCall<GsonLockMessage, String, JSONObject> {
        private UnArchiveEntityObject(Callback<String> responseListener) {
            super(responseListener, JSONObject.class);
        }

        public static void execute(boolean showProgress, String entityId, String[] entityObjectIds, Callback listener) {
            String newUrl = WebserviceWrapper.UNARCHIVE_ENTITY_OBJECT.replaceFirst("\\{\\{0\\}\\}", entityId);

            GeneralWSCall c = new UnArchiveEntityObject(listener);
            JSONObject jsonOb = new JSONObject();


            // Same hand-built list format as in ArchiveEntityObject, for example "[3]" for a
            // single id.
            StringBuilder arrayString = new StringBuilder();
            arrayString.append("[");
            for (int i = 0; i < entityObjectIds.length; i++) {
                arrayString.append(entityObjectIds[i]);
                if ((i < entityObjectIds.length) && ((i + 1) < entityObjectIds.length)) {
                    arrayString.append(",");
                }
            }
            arrayString.append("]");

            try {
                jsonOb.put("object_ids", arrayString.toString());

            } catch (JSONException e) {
                LogService.err("EXECUTE_PARAMS_ERROR", e.getMessage(), e);
            }

            c.execute(showProgress, 1, newUrl, jsonOb, new ResponseListener<GsonLockMessage, JSONObject>(c) {
            });
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            getResponseListener().onLoad(false, null);
            release();
        }

        @Override
        protected void persistAsync(GsonLockMessage data) throws InvalidUserSessionException {
            // Null-tolerant message extraction: a missing response still ends in onLoad(false,
            // null) followed by release().
            String textMessage = null;
            try {
                textMessage = data.getMessage();
            } catch (Exception e) {
                //ignore
            }
            getResponseListener().onLoad(false, textMessage);
            release();
        }
    }

    /**
     * Deletes several objects of one entity with a shared comment. The response body is ignored
     * and the listener gets only a completion signal.
     */
    public static class DeleteMultipleEntityObjects extends GeneralWSCall<Object, Object, JSONObject> {
        private DeleteMultipleEntityObjects(Callback<Object> responseListener) {
            super(responseListener, JSONObject.class);
        }

        public static void execute(boolean showProgress, String deleteComment, String entityId, String entityObjectIds, Callback listener) {
            // entityId fills the URL placeholder here and is also repeated in the body as
            // "entity_id".
            String newUrl = WebserviceWrapper.ENTITY_OBJECTS_DELETE_MULTIPLE.replaceFirst("\\{\\{0\\}\\}", entityId);

            GeneralWSCall c = new DeleteMultipleEntityObjects(listener);
            JSONObject jsonOb = new JSONObject();
            try {
                jsonOb.put("entity_id", entityId);
                jsonOb.put("delete_comment", deleteComment);
                // entityObjectIds is sent exactly as the caller formatted it. The URL placeholder
                // uses entityId.
                jsonOb.put("entity_object_ids", entityObjectIds);
            } catch (JSONException e) {
                LogService.err("EXECUTE_PARAMS_ERROR", e.getMessage(), e);
            }

            c.execute(showProgress, 1, newUrl, jsonOb, new ResponseListener<Object, JSONObject>(c) {
            });
        }

        /**
         * On this path the call is only released. Unlike most sibling classes, the listener
         * receives no onLoad.
         */
        @Override
        protected void loadAsync() {
            release();
        }

        @Override
        protected void persistAsync(Object data) throws InvalidUserSessionException {

            // The parsed data is discarded, so the listener gets null with flag false whatever the
            // server returned.
            getResponseListener().onLoad(false, null);
            release();
        }
    }

    /**
     * Removes several attachments from one object and returns the updated EntityObject through
     * StorageService.
     */
    public static class DetachMultiple extends GeneralWSCall<GsonEntityObject, EntityObject, JSONObject> {
        private DetachMultiple(Callback<EntityObject> responseListener) {
            super(responseListener, JSONObject.class);
        }

        public static void execute(boolean showProgress, String entityObjectId, String[] attachmentIds, Callback listener) {
            // The placeholder takes the object id, not an entity id, so the endpoint is scoped to
            // a single object.
            String newUrl = WebserviceWrapper.ENTITY_OBJECT_DETACH_MULTIPLE.replaceFirst("\\{\\{0\\}\\}", entityObjectId);

            GeneralWSCall c = new DetachMultiple(listener);
            JSONObject jsonOb = new JSONObject();

            try {
                // The ids are joined by DraroVoMapper into one value rather than sent as a JSON
                // array.
                jsonOb.put("attachment_ids", DraroVoMapper.arrayToCommaSeparatedValues(attachmentIds));
            } catch (JSONException e) {
                LogService.err("EXECUTE_PARAMS_ERROR", e.getMessage(), e);
            }

            c.execute(showProgress, 1, newUrl, jsonOb, new ResponseListener<GsonEntityObject, JSONObject>(c) {
            });
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            getResponseListener().onLoad(false, null);
            release();
        }

        @Override
        protected void persistAsync(GsonEntityObject data) throws InvalidUserSessionException {

            // The server's object is handed to StorageService with a null entity id together with
            // the listener. This override neither calls onLoad nor release, so the answer to the
            // listener is left to that StorageService call.
            StorageService.persistEntityObjectAsync(getResponseListener().getApplicationContext(), null, data, getResponseListener());
        }
    }

    /**
     * Attaches several existing attachments of a given type to one object, and then stores the
     * returned object in the same way as DetachMultiple.
     */
    public static class AttachMultiple extends GeneralWSCall<GsonEntityObject, EntityObject, JSONObject> {
        private AttachMultiple(Callback<EntityObject> responseListener) {
            super(responseListener, JSONObject.class);
        }

        public static void execute(boolean showProgress, String entityObjectId, String type, String[] attachmentIds, Callback listener) {
            String newUrl = WebserviceWrapper.ENTITY_OBJECT_ATTACH_MULTIPLE.replaceFirst("\\{\\{0\\}\\}", entityObjectId);
            GeneralWSCall c = new AttachMultiple(listener);

            JSONObject jsonOb = new JSONObject();
            try {
                // If type is null, org.json's put removes the key instead of storing null, so
                // "type" is left out of the body.
                jsonOb.put("type", type);
                // Ids are joined by DraroVoMapper into one value, as in DetachMultiple.
                jsonOb.put("attachment_ids", DraroVoMapper.arrayToCommaSeparatedValues(attachmentIds));

            } catch (JSONException e) {
                LogService.err("EXECUTE_PARAMS_ERROR", e.getMessage(), e);
            }

            c.execute(showProgress, 1, newUrl, jsonOb, new ResponseListener<GsonEntityObject, JSONObject>(c) {
            });
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            getResponseListener().onLoad(false, null);
            release();
        }

        @Override
        protected void persistAsync(GsonEntityObject data) throws InvalidUserSessionException {

            // Same hand-off as DetachMultiple: null entity id, and StorageService gets the
            // listener.
            StorageService.persistEntityObjectAsync(getResponseListener().getApplicationContext(), null, data, getResponseListener());
        }
    }

    /**
     * Marks one attachment as the object's default and stores the returned object.
     */
    public static class SetDefaultAttachement extends GeneralWSCall<GsonEntityObject, EntityObject, JSONObject> {
        private SetDefaultAttachement(Callback<EntityObject> responseListener) {
            super(responseListener, JSONObject.class);
        }

        public static void execute(boolean showProgress, String entityObjectId, String attachmentId, Callback listener) {
            // A null object id ends the method before any call object exists, so no request is
            // sent and the listener is never called.
            if (entityObjectId == null) return;
            String newUrl = WebserviceWrapper.ENTITY_OBJECT_SET_DEFAULT_ATTACHMENT.replaceFirst("\\{\\{0\\}\\}", entityObjectId);

            GeneralWSCall c = new SetDefaultAttachement(listener);
            JSONObject jsonOb = new JSONObject();

            try {
                jsonOb.put("attachment_id", attachmentId);
            } catch (JSONException e) {
                LogService.err("EXECUTE_PARAMS_ERROR", e.getMessage(), e);
            }

            // Passes 2 as the second argument, where attach and detach pass 1, against the same
            // style of object-scoped URL.
            c.execute(showProgress, 2, newUrl, jsonOb, new ResponseListener<GsonEntityObject, JSONObject>(c) {
            });
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            getResponseListener().onLoad(false, null);
            release();
        }

        @Override
        protected void persistAsync(GsonEntityObject data) throws InvalidUserSessionException {

            StorageService.persistEntityObjectAsync(getResponseListener().getApplicationContext(), null, data, getResponseListener());
        }
    }

    /**
     * Sends a request for one object with no body at all; only the URL identifies the target.
     */
    public static class MakeDefault extends GeneralWSCall<GsonEntityObject, EntityObject, JSONObject> {
        private MakeDefault(Callback<EntityObject> responseListener) {
            super(responseListener, JSONObject.class);
        }

        public static void execute(boolean showProgress, String entityObjectId, Callback listener) {
            String newUrl = WebserviceWrapper.ENTITY_OBJECT_MAKE_DEFAULT.replaceFirst("\\{\\{0\\}\\}", entityObjectId);
            GeneralWSCall c = new MakeDefault(listener);

            // The body is null, so everything the server needs comes from the URL.
            c.execute(showProgress, 1, newUrl, null, new ResponseListener<GsonEntityObject, JSONObject>(c) {
            });
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            getResponseListener().onLoad(false, null);
            release();
        }

        @Override
        protected void persistAsync(GsonEntityObject data) throws InvalidUserSessionException {

            // The returned object is stored through StorageService with a null entity id, as in
            // the other attachment calls.
            StorageService.persistEntityObjectAsync(getResponseListener().getApplicationContext(), null, data, getResponseListener());
        }
    }

    /**
     * Fetches an object's audit history as a JSON array and maps it to a list for the listener
     * without storing it.
     */
    public static class GetEntityObjectAuditHistory extends GeneralWSCall<GsonEntityObjectAuditHistories, List<EntityObjectAuditHistory>, JSONArray> {

        private final String entityObjectId;

        private GetEntityObjectAuditHistory(Callback<List<EntityObjectAuditHistory>> responseListener, String entityObjectId) {
            super(responseListener, JSONArray.class);
            this.entityObjectId = entityObjectId;
        }

        public static void execute(boolean showProgress, String entityObjectId, Callback listener) {
            String newUrl = WebserviceWrapper.ENTITY_OBJECT_AUDIT_HISTORY.replaceFirst("\\{\\{0\\}\\}", entityObjectId);
            GeneralWSCall c = new GetEntityObjectAuditHistory(listener, entityObjectId);
            // Read calls in this file pass 0 as the second argument and a null body.
            c.execute(showProgress, 0, newUrl, null, new ResponseListener<GsonEntityObjectAuditHistories, JSONArray>(c) {
            });


        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            getResponseListener().onLoad(false, null);
            release();
        }

        @Override
        protected void persistAsync(GsonEntityObjectAuditHistories data) throws InvalidUserSessionException {

            // Mapping happens on the response path, and flag true accompanies the mapped list,
            // unlike the false used by loadAsync.
            getResponseListener().onLoad(true
                    , DraroVoMapper.persistEntityObjectAuditHistories(data));
            release();
        }
    }

    /**
     * Fetches appreciation rows for one object as a JSON array and maps them with DraroVoMapper.
     * The flow is the same as the audit history call.
     */
    public static class GetEntityObjectAppreciationData extends GeneralWSCall<GsonAppreciationDatas, List<AppreciationData>, JSONArray> {

        private final String entityObjectId;

        private GetEntityObjectAppreciationData(Callback<List<AppreciationData>> responseListener, String entityObjectId) {
            super(responseListener, JSONArray.class);
            this.entityObjectId = entityObjectId;
        }

        public static void execute(boolean showProgress, String entityObjectId, Callback listener) {
            GeneralWSCall c = new GetEntityObjectAppreciationData(listener, entityObjectId);
            // Building the URL after creating the call makes no difference, because the call
            // receives the URL only through execute.
            String newUrl = WebserviceWrapper.ENTITY_OBJECT_APRECIATION_DATA.replaceFirst("\\{\\{0\\}\\}", entityObjectId);
            c.execute(showProgress, 0, newUrl, null, new ResponseListener<GsonAppreciationDatas, JSONArray>(c) {
            });
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            getResponseListener().onLoad(false, null);
            release();
        }

        @Override
        protected void persistAsync(GsonAppreciationDatas data) throws InvalidUserSessionException {
            // Flag true with the mapped list. The mapper gets only the response, not the stored
            // entityObjectId.
            getResponseListener().onLoad(true
                    , DraroVoMapper.persistAppreciationData(data));
            release();
        }
    }

    /**
     * Counterpart of the appreciation call for depreciation rows, with the same read arguments and
     * mapping flow.
     */
    public static class GetEntityObjectDepreciationData extends GeneralWSCall<GsonDepreciationDatas, List<DepreciationData>, JSONArray> {

        private final String entityObjectId;

        private GetEntityObjectDepreciationData(Callback<List<DepreciationData>> responseListener, String entityObjectId) {
            super(responseListener, JSONArray.class);
            this.entityObjectId = entityObjectId;
        }

        public static void execute(boolean showProgress, String entityObjectId, Callback listener) {
            String newUrl = WebserviceWrapper.ENTITY_OBJECT_DEPRECIATION_DATA.replaceFirst("\\{\\{0\\}\\}", entityObjectId);
            GeneralWSCall c = new GetEntityObjectDepreciationData(listener, entityObjectId);
            c.execute(showProgress, 0, newUrl, null, new ResponseListener<GsonDepreciationDatas, JSONArray>(c) {
            });
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            getResponseListener().onLoad(false, null);
            release();
        }

        @Override
        protected void persistAsync(GsonDepreciationDatas data) throws InvalidUserSessionException {
            // Flag true with the list produced by persistDepreciationData.
            getResponseListener().onLoad(true
                    , DraroVoMapper.persistDepreciationData(data));
            release();
        }
    }

    /**
     * Fetches the change list for one object, optionally widened by an include query parameter.
     */
    public static class GetEntityObjectChanges extends GeneralWSCall<GsonEntityObjectChanges, List<EntityObjectChange>, JSONArray> {

        private final String objectId;

        private GetEntityObjectChanges(Callback<List<EntityObjectChange>> listener, String objectId) {
            super(listener, JSONArray.class);
            this.objectId = objectId;
        }

        public static void execute(boolean showProgress, String objectId, String include, Callback listener) {
            String url = WebserviceWrapper.ENTITY_OBJECT_CHANGES.replaceFirst("\\{\\{0\\}\\}", objectId);
            // include is appended as it is, without URL encoding. A null or empty value leaves the
            // URL bare; "user" adds "?include=user".
            if (include != null && !include.isEmpty())
                url += "?include=" + include;
            GeneralWSCall c = new GetEntityObjectChanges(listener, objectId);
            c.execute(showProgress, 0, url, null, new ResponseListener<GsonEntityObjectChanges, JSONArray>(c) { });
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            getResponseListener().onLoad(false, null);
            release();
        }

        @Override
        protected void persistAsync(GsonEntityObjectChanges data) throws InvalidUserSessionException {
            // Unlike the other list readers, the mapper also receives objectId, which is kept from
            // construction for this purpose.
            getResponseListener().onLoad(true
                    , DraroVoMapper.persistEntityObjectChanges(data, objectId));
            release();
        }
    }

    /**
     * Deletes one object with an optional comment. The outcome goes to StorageService's delete
     * path, and the listener's type is Boolean.
     */
    public static class DeleteEntityObject extends GeneralWSCall<GsonEntityObject, Boolean, JSONObject> {
        private DeleteEntityObject(Callback<Boolean> responseListener) {
            super(responseListener, JSONObject.class);
        }

        public static void execute(boolean showProgress, String id, String deleteComment, Callback listener) {
            GeneralWSCall c = new DeleteEntityObject(listener);
            JSONObject jsonOb = new JSONObject();

            try {
                jsonOb.put("id", id);
                // delete_comment is sent only when a comment is given. The id goes both in the body
                // and in the URL.
                if (deleteComment != null)
                    jsonOb.put("delete_comment", deleteComment);
            } catch (JSONException e) {
                LogService.err("EXECUTE_PARAMS_ERROR", e.getMessage(), e);
            }

            // The URL is built after the body; id fills the placeholder as well as the "id" body
            // field.
            String newUrl = WebserviceWrapper.DELETE_ENTITY_OBJECT.replaceFirst("\\{\\{0\\}\\}", id);
            c.execute(showProgress, 1, newUrl, jsonOb, new ResponseListener<GsonEntityObject, JSONObject>(c) {
            });
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            getResponseListener().onLoad(false, null);
            release();
        }

        @Override
        protected void persistAsync(GsonEntityObject data) throws InvalidUserSessionException {

            // Hands the parsed response and the listener to
            // StorageService.deleteEntityObjectAsync, leaving the answer to the listener to that
            // call.
            StorageService.deleteEntityObjectAsync(getResponseListener().getApplicationContext(), data, getResponseListener());
        }
    }

    /**
     * Sends edited field values for one object, as JSON or as multipart when files are given, and
     * stores the object the server returns.
     */
    public static class UpdateEntityObject extends GeneralWSCall<GsonEntityObject, EntityObject, JSONObject> {
        private UpdateEntityObject(Callback<EntityObject> responseListener) {
            super(responseListener, JSONObject.class);
        }

        public static void execute(boolean showProgress, String entityObjectId, HashMap<String, String> entityObjectParams, HashMap<String, String> files, boolean audit, String deviceID, Callback listener) {
            String newUrl = WebserviceWrapper.ENTITY_OBJECT.replaceFirst("\\{\\{0\\}\\}", entityObjectId);
            GeneralWSCall c = new UpdateEntityObject(listener);
            // Logs the raw parameter map before any conversion.
            LogService.log("EXECUTE_PARAM", "UpdateEntityObject.entityObjectParams = " + entityObjectParams);

            JSONObject jsonOb = new JSONObject();
            try {
                // "device" is put first, so a "device" key in entityObjectParams replaces it,
                // because put overwrites.
                jsonOb.put("device", deviceID);
                // entityObjectParams must not be null. Iterating a null map throws
                // NullPointerException, which this JSONException catch does not handle.
                for (String key : entityObjectParams.keySet()) {
                    Object value = entityObjectParams.get(key);
                    // A null value becomes JSONObject.NULL so the key is sent as JSON null.
                    // Passing a Java null to put would remove the key instead.
                    if (value == null) value = JSONObject.NULL;
                    jsonOb.put(key, value);
                }

                if (audit) {
                    // The permission flag is sent as the string "true", not as a boolean, and only
                    // when audit is set.
                    jsonOb.put("audit_edit_fields_permission", "true");
                }
            } catch (JSONException e) {

                LogService.err("EXECUTE_PARAMS_ERROR", e.getMessage(), e);
            }

            LogService.log("EXECUTE_PARAM", "UpdateEntityObject.jsonObject = " + jsonOb);

            // A null or empty files map sends plain JSON. Otherwise the JSON travels in the
            // multipart request under the name "body". Both branches pass 2.
            if (files != null && files.size() > 0) {
                c.executeMultipart(showProgress, 2, false, newUrl, files, "body", jsonOb, false, new ResponseListener<GsonEntityObject, JSONObject>(c) {
                });
            } else {
                c.execute(showProgress, 2, newUrl, jsonOb, new ResponseListener<GsonEntityObject, JSONObject>(c) {
                });
            }
        }


        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            getResponseListener().onLoad(false, null);
            release();
        }

        @Override
        protected void persistAsync(GsonEntityObject data) throws InvalidUserSessionException {

            StorageService.persistEntityObjectAsync(getResponseListener().getApplicationContext(), null, data, getResponseListener());
        }
    }

    /**
     * Creates an object under an entity, optionally as a copy of another object, and stores the
     * result under that entity.
     */
    public static class CreateEntityObject extends GeneralWSCall<GsonEntityObject, EntityObject, JSONObject> {

        /**
         * Kept so that persistAsync can store the created object under the entity it was created
         * in.
         */
        private final String entityId;

        private CreateEntityObject(Callback<EntityObject> responseListener, String entity_id) {
            super(responseListener, JSONObject.class);
            this.entityId = entity_id;
        }

        public static void execute(boolean showProgress, String entityId, String replicatedId, HashMap<String, String> entityObjectParams, HashMap<String, String> files, String deviceID, Callback listener) {

            String newUrl = WebserviceWrapper.ENTITY_OBJECTS.replaceFirst("\\{\\{0\\}\\}", entityId);
            GeneralWSCall c = new CreateEntityObject(listener, entityId);
            // The key is written into the caller's own map, so it remains there after execute
            // returns and is reused if the map is passed again.
            if (replicatedId != null) {
                entityObjectParams.put("replicated_entity_object_id", replicatedId);
            }

            JSONObject jsonOb = new JSONObject();
            try {
                jsonOb.put("device", deviceID);
                // Unlike UpdateEntityObject, null values go to put unchanged, so org.json drops
                // those keys instead of sending JSON null. The map must not be null.
                for (String key : entityObjectParams.keySet()) {
                    jsonOb.put(key, entityObjectParams.get(key));
                }
            } catch (JSONException e) {

                LogService.err("EXECUTE_PARAMS_ERROR", e.getMessage(), e);
            }

            // Same JSON-or-multipart choice as UpdateEntityObject, but both branches pass 1
            // instead of 2.
            if (files != null && files.size() > 0) {
                c.executeMultipart(showProgress, 1, false, newUrl, files, "body", jsonOb, false, new ResponseListener<GsonEntityObject, JSONObject>(c) {
                });
            } else {
                c.execute(showProgress, 1, newUrl, jsonOb, new ResponseListener<GsonEntityObject, JSONObject>(c) {
                });
            }
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            getResponseListener().onLoad(false, null);
            release();
        }

        @Override
        protected void persistAsync(GsonEntityObject data) throws InvalidUserSessionException {

            // Stores the new object with its entityId, where the attachment calls pass null.
            StorageService.persistEntityObjectAsync(getResponseListener().getApplicationContext(), entityId, data, getResponseListener());
        }
    }

    /**
     * Fetches one page of scan results for an entity and passes them to the listener as a list
     * without storing them.
     */
    public static class ScanExternalSource extends GeneralWSCall<Scans, List<Scan>, JSONArray> {

        private final String entityId;

        private ScanExternalSource(Callback<List<Scan>> responseListener, String entityId) {
            super(responseListener, JSONArray.class);
            this.entityId = entityId;
        }

        public static void execute(boolean showProgress, String entityId, String pageNumber, Callback listener) {
            // Two placeholders are filled: {{0}} with entityId and {{1}} with pageNumber, which is
            // taken as a string and inserted as it is.
            String newUrl = WebserviceWrapper.ENTITY_OBJECTS_SCAN.replaceFirst("\\{\\{0\\}\\}", entityId).replaceFirst("\\{\\{1\\}\\}", pageNumber);
            GeneralWSCall c = new ScanExternalSource(listener, entityId);
            // Passes false here, where GetAditionalFieldValues and GetEntityObject pass true.
            c.setSilentError(false);
            c.execute(showProgress, 0, newUrl, null, new ResponseListener<Scans, JSONArray>(c) {
            });
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            getResponseListener().onLoad(false, null);
            release();
        }

        @Override
        protected void persistAsync(Scans data) throws InvalidUserSessionException {


            // Scans is copied into a new ArrayList so the listener gets a plain list. A null
            // response stays null.
            getResponseListener().onLoad(true, data != null ? new ArrayList<>(data) : null);
            release();
        }

    }

    /**
     * Runs a filtered search for an entity's objects and forwards the raw GsonEntityObjects
     * without mapping or storing them.
     */
    public static class SearchEntityObjects extends GeneralWSCall<GsonEntityObjects, GsonEntityObjects, JSONObject> {

        private final String entityId;

        private SearchEntityObjects(Callback<GsonEntityObjects> listener, String entityId) {
            super(listener, JSONObject.class);
            this.entityId = entityId;
        }

        public static void execute(boolean showProgress, String entityId, EntityObjectsParams params, HashMap<String, String> updateExtraFields, Callback listener) {

            StringBuilder newUrl = new StringBuilder(WebserviceWrapper.ENTITY_OBJECTS_NEW.replaceFirst("\\{\\{0\\}\\}", entityId));
            GeneralWSCall c = new SearchEntityObjects(listener, entityId);
            // The URL has no query string. All criteria come from params.toJsonParams(), so params
            // must not be null.
            c.execute(showProgress, 1, newUrl.toString(), params.toJsonParams(), new ResponseListener<GsonEntityObjects, JSONObject>(c) {

            });
        }

        @Override
        protected void loadAsync() {
            // The load path only releases the call and does not notify the listener.
            release();
        }

        @Override
        protected void persistAsync(GsonEntityObjects data) throws InvalidUserSessionException {

            // Answers through onLoadDone instead of onLoad, and this override does not call
            // release().
            getResponseListener().onLoadDone(false, data);
        }
    }

    /**
     * Fetches an entity's objects, optionally narrowed to given ids, and stores them through
     * StorageService under that entity.
     */
    public static class GetEntityObjects extends GeneralWSCall<GsonEntityObjects, List<EntityObject>, JSONObject> {

        private final String entityId;

        private GetEntityObjects(Callback<List<EntityObject>> listener, String entityId) {
            super(listener, JSONObject.class);
            this.entityId = entityId;
        }

        public static void execute(boolean showProgress, String entityId, EntityObjectsParams params, HashMap<String, String> updateExtraFields, Callback listener) {

            StringBuilder newUrl = new StringBuilder(WebserviceWrapper.ENTITY_OBJECTS_NEW.replaceFirst("\\{\\{0\\}\\}", entityId));
            GeneralWSCall c = new GetEntityObjects(listener, entityId);
            // The query string is built only when the map has values. The map's values, not its
            // keys, are used as ids.
            if (updateExtraFields != null && !updateExtraFields.isEmpty()) {
                // Empty values are skipped. For values {"a","","b"} and a limit of 20 the URL ends
                // "?ids[]=a,b&limit=20". If every value is empty it ends "?ids[]=&limit=20".
                newUrl.append("?ids[]=");
                for (String extraFieldId : updateExtraFields.values()) {
                    if (TextUtils.isEmpty(extraFieldId))
                        continue;
                    newUrl.append(extraFieldId).append(",");
                }
                // When the last character is a trailing comma, cutting it leaves a
                // comma-separated list. The limit is appended only on this path.
                newUrl = new StringBuilder((newUrl.charAt(newUrl.length() - 1) == ',' ? newUrl.substring(0, newUrl.length() - 1) : newUrl.toString()) + "&limit=" + params.getLimit());
            }
            // The JSON body from params is always sent. The limit also appears in the URL only
            // when ids were added.
            c.execute(showProgress, 1, newUrl.toString(), params.toJsonParams(), new ResponseListener<GsonEntityObjects, JSONObject>(c) {

            });
        }

        /**
         * Same request as execute, except that the body comes from toJsonParamsFilterDialog.
         */
        public static void executeFilterDialog(boolean showProgress, String entityId, EntityObjectsParams params, HashMap<String, String> updateExtraFields, Callback listener) {

            StringBuilder newUrl = new StringBuilder(WebserviceWrapper.ENTITY_OBJECTS_NEW.replaceFirst("\\{\\{0\\}\\}", entityId));
            GeneralWSCall c = new GetEntityObjects(listener, entityId);
            if (updateExtraFields != null && !updateExtraFields.isEmpty()) {
                newUrl.append("?ids[]=");
                for (String extraFieldId : updateExtraFields.values()) {
                    if (TextUtils.isEmpty(extraFieldId))
                        continue;
                    newUrl.append(extraFieldId).append(",");
                }
                // The last character is cut without checking it. When at least one value is
                // non-empty, that character is the trailing comma, so "?ids[]=a," becomes
                // "?ids[]=a&limit=20".
                newUrl = new StringBuilder(newUrl.substring(0, newUrl.length() - 1) + "&limit=" + params.getLimit());
            }
            c.execute(showProgress, 1, newUrl.toString(), params.toJsonParamsFilterDialog(), new ResponseListener<GsonEntityObjects, JSONObject>(c) {

            });
        }

        @Override
        protected void persistAsync(GsonEntityObjects data) throws InvalidUserSessionException {

            // The storage call gets entityId and the listener, and this override does not call
            // release() itself.
            StorageService.persistEntityObjectsAsync(getResponseListener().getApplicationContext(), entityId, data, getResponseListener());
        }

        /**
         * This override also neither releases the call nor calls the listener.
         */
        @Override
        protected void loadAsync() {
            // does not load locally
        }
    }

    /**
     * Locks several objects of one entity, sending a name and an email with the ids, and reports
     * the server's message text.
     */
    public static class LockEntityObject extends GeneralWSCall<GsonLockMessage, String, JSONObject> {
        private LockEntityObject(Callback<String> responseListener) {
            super(responseListener, JSONObject.class);
        }

        public static void execute(boolean showProgress, String name, String email, String entityId, String[] entityObjectIds, Callback listener) {
            String newUrl = WebserviceWrapper.LOCK_ENTITY_OBJECT.replaceFirst("\\{\\{0\\}\\}", entityId);

            GeneralWSCall c = new LockEntityObject(listener);
            JSONObject jsonOb = new JSONObject();

            // Same hand-built "[id,id]" string as in the archive calls, sent as a string value.
            StringBuilder arrayString = new StringBuilder();
            arrayString.append("[");
            for (int i = 0; i < entityObjectIds.length; i++) {
                arrayString.append(entityObjectIds[i]);
                if ((i < entityObjectIds.length) && ((i + 1) < entityObjectIds.length)) {
                    arrayString.append(",");
                }
            }
            arrayString.append("]");

            try {
                jsonOb.put("name", name);
                jsonOb.put("email", email);
                // object_ids is a quoted string here as well, for example "[7,9]".
                jsonOb.put("object_ids", arrayString.toString());

            } catch (JSONException e) {
                LogService.err("EXECUTE_PARAMS_ERROR", e.getMessage(), e);
            }

            c.execute(showProgress, 1, newUrl, jsonOb, new ResponseListener<GsonLockMessage, JSONObject>(c) {
            });
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            getResponseListener().onLoad(false, null);
            release();
        }

        @Override
        protected void persistAsync(GsonLockMessage data) throws InvalidUserSessionException {
            // A null response or a failing getter yields a null message and does not stop the
            // callback.
            String textMessage = null;
            try {
                textMessage = data.getMessage();
            } catch (Exception e) {
                //ignore
            }
            getResponseListener().onLoad(false, textMessage);
            release();
        }
    }

    /**
     * Unlocks several objects of one entity. The body carries only the ids, with no name or email.
     */
    public static class UnLockEntityObject extends GeneralWSCall<GsonLockMessage, String, JSONObject> {
        private UnLockEntityObject(Callback<String> responseListener) {
            super(responseListener, JSONObject.class);
        }

        public static void execute(boolean showProgress, String entityId, String[] entityObjectIds, Callback listener) {
            String newUrl = WebserviceWrapper.UNLOCK_ENTITY_OBJECT.replaceFirst("\\{\\{0\\}\\}", entityId);

            GeneralWSCall c = new UnLockEntityObject(listener);
            JSONObject jsonOb = new JSONObject();

            // Same list format; an empty array sends the string "[]".
            StringBuilder arrayString = new StringBuilder();
            arrayString.append("[");
            for (int i = 0; i < entityObjectIds.length; i++) {
                arrayString.append(entityObjectIds[i]);
                if ((i < entityObjectIds.length) && ((i + 1) < entityObjectIds.length)) {
                    arrayString.append(",");
                }
            }
            arrayString.append("]");

            try {
                jsonOb.put("object_ids", arrayString.toString());

            } catch (JSONException e) {
                LogService.err("EXECUTE_PARAMS_ERROR", e.getMessage(), e);
            }

            c.execute(showProgress, 1, newUrl, jsonOb, new ResponseListener<GsonLockMessage, JSONObject>(c) {
            });
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            getResponseListener().onLoad(false, null);
            release();
        }

        @Override
        protected void persistAsync(GsonLockMessage data) throws InvalidUserSessionException {
            // Same null-tolerant extraction as LockEntityObject, followed by onLoad(false, ...)
            // and release().
            String textMessage = null;
            try {
                textMessage = data.getMessage();
            } catch (Exception e) {
                //ignore
            }
            getResponseListener().onLoad(false, textMessage);
            release();
        }
    }

    /**
     * Fetches the values of one additional field for an object as a JSON array and forwards them
     * without storing them.
     */
    public static class GetAditionalFieldValues extends GeneralWSCall<AditionalGroupFieldsList, AditionalGroupFieldsList, JSONArray> {

        private final String entityId;
        private final String entityObjectId;
        private final String fieldKey;

        private GetAditionalFieldValues(Callback<AditionalGroupFieldsList> responseListener, String entityId, String entityObjectId, String key) {
            super(responseListener, JSONArray.class);
            this.entityId = entityId;
            this.entityObjectId = entityObjectId;
            this.fieldKey = key;
        }

        public static void execute(boolean showProgress, String entityId, String entityObjectId, String key, Callback listener) {
            // Note the placeholder order: {{0}} takes entityObjectId, {{1}} takes entityId and
            // {{2}} takes key, which differs from the parameter order.
            String newUrl = WebserviceWrapper.ADDITIONAL_FIELDS.replaceFirst("\\{\\{0\\}\\}", entityObjectId)
                    .replaceFirst("\\{\\{1\\}\\}", entityId).replaceFirst("\\{\\{2\\}\\}", key);
            GeneralWSCall c = new GetAditionalFieldValues(listener, entityId, entityObjectId, key);
            // Passes true, as GetEntityObject does, where ScanExternalSource passes false.
            c.setSilentError(true);
            c.execute(showProgress, 0, newUrl, null, new ResponseListener<AditionalGroupFieldsList, JSONArray>(c) {
            });
        }

        @Override
        protected void loadAsync() {
            // The load path only releases the call.
            release();
        }

        @Override
        protected void persistAsync(AditionalGroupFieldsList data) throws InvalidUserSessionException {
            // Here the call is released before the listener is told, the reverse of most sibling
            // classes. The listener then gets the data and showProgress(false).
            release();
            getResponseListener().onLoad(true, data);
            getResponseListener().showProgress(false);
        }
    }

    /**
     * Fetches one object by id, answers from local storage on the load path, and stores the server
     * copy on the response path.
     */
    public static class GetEntityObject extends GeneralWSCall<GsonEntityObject, EntityObject, JSONObject> {

        private final String entityId;
        private final String entityObjectId;

        private GetEntityObject(Callback<EntityObject> responseListener, String entityId, String entityObjectId) {
            super(responseListener, JSONObject.class);
            this.entityId = entityId;
            this.entityObjectId = entityObjectId;
        }

        public static void execute(boolean showProgress, String entityId, String entityObjectId, Callback listener) {
            // Uses the same ENTITY_OBJECT template as UpdateEntityObject but passes 0 and no body.
            String newUrl = WebserviceWrapper.ENTITY_OBJECT.replaceFirst("\\{\\{0\\}\\}", entityObjectId);
            GeneralWSCall c = new GetEntityObject(listener, entityId, entityObjectId);
            c.setSilentError(true);
            c.execute(showProgress, 0, newUrl, null, new ResponseListener<GsonEntityObject, JSONObject>(c) {
            });
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {


            // Unlike most siblings, the load path reads a stored copy by entityObjectId through
            // StorageService, using the application context of mEntityObjectListener.
            StorageService.loadEntityObjectAsync(mEntityObjectListener.getApplicationContext(), entityObjectId, getResponseListener());
        }

        @Override
        protected void persistAsync(GsonEntityObject data) throws InvalidUserSessionException {


            // The server copy is stored under entityId, so both ids given to execute are needed:
            // one for the URL and load path, one here.
            StorageService.persistEntityObjectAsync(getResponseListener().getApplicationContext(), entityId, data, getResponseListener());
        }
    }
}
