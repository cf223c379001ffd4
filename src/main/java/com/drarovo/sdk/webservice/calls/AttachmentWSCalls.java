/*
 * Builds and sends the attachment and attachment-folder web service requests, each one a
 * GeneralWSCall subclass with a private constructor and one or more static execute methods. An
 * execute method first creates the call object, which holds the values its overrides need later.
 * It then assembles a URL, from query parameters or a WebserviceWrapper template with a {{0}}
 * placeholder, and an optional JSONObject body. Both go to the inherited execute or
 * executeAddAttachementFolder, together with an empty ResponseListener created with the call. The
 * persistAsync and loadAsync overrides decide where results go. List, single, attach and detach
 * calls store and read through StorageService, and DeleteAttachments removes stored rows by the
 * requested ids. The folder calls hand the parsed response straight to mEntityObjectListener and
 * store nothing.
 */
package com.drarovo.sdk.webservice.calls;

import android.net.Uri;
import android.text.TextUtils;

import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.sdk.StorageService;
import com.drarovo.sdk.data.DraroVoMapper;
import com.drarovo.sdk.data.dao.Attachment;
import com.drarovo.sdk.data.dao.Attachments;
import com.drarovo.sdk.data.gson.GsonAttachment;
import com.drarovo.sdk.data.gson.GsonAttachmentDelete;
import com.drarovo.sdk.data.gson.GsonAttachmentsWrapper;
import com.drarovo.sdk.data.gson.GsonCreateFolder;
import com.drarovo.sdk.data.gson.GsonFolderMessageResponse;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.webservice.ResponseListener;
import com.drarovo.sdk.webservice.WebserviceWrapper;
import com.drarovo.sdk.webservice.calls.callback.Callback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves only as a namespace for the call classes, since it declares no members of its own.
 */
public interface AttachmentWSCalls {

    /**
     * Fetches a list of attachments together with a folder list. type, scope and include are kept
     * on the instance because loadAsync passes them to StorageService to read matching stored
     * attachments, while the folder, name and entity filters only shape the request URL.
     */
    public static class GetAttachments extends GeneralWSCall<GsonAttachmentsWrapper, Attachments, JSONObject> {

        private final String scope;
        private final String include;
        private final String type;        

        private GetAttachments(Callback<Attachments> callback, String type, String scope, String include) {
            super(callback, JSONObject.class);
            this.include = include;
            this.scope = scope;
            this.type = type;

        }
        /**
         * Adds each optional filter only when it is non-null and non-empty, starting it with '?'
         * when the URL has no query yet and with '&' otherwise. For example, with folderId 5, type
         * "image", scope "mine" and no name or include, the URL is ATTACHMENTS +
         * "?type=image&scope=mine", provided the template has no '?' of its own.
         */
        public static void execute(int folderId, final boolean showProgress, String type, String name, final String scope, final String include, final Callback callback) {
            GeneralWSCall ws = new GetAttachments(callback, type, scope, include);
            String url = WebserviceWrapper.ATTACHMENTS;
            if(folderId == 0)
                url += "?folder_id="+folderId;
            if(type != null && !type.isEmpty()){
                if(url.contains("?"))
                    url += "&type="+type;
                else
                    url += "?type="+type;
            }
            // name goes through Uri.encode, so spaces or '&' in a search term are percent-encoded
            // instead of splitting the query; type, include and scope are appended as given.
            if(name != null && !name.isEmpty()){
                if(url.contains("?"))
                    url += "&name="+Uri.encode(name);
                else
                    url += "?name="+Uri.encode(name);
            }
            if(include != null && !include.isEmpty()){
                if(url.contains("?"))
                    url += "&include="+include;
                else
                    url += "?include="+include;
            }
            if(scope != null && !scope.isEmpty()){
                if(url.contains("?"))
                    url += "&scope="+scope;
                else
                    url += "?scope="+scope;
            }
            // The URL carries every filter, so the body argument is null; the listener is an empty
            // anonymous ResponseListener created with ws.
            ws.execute(showProgress, 0, url, null,
                    new ResponseListener<GsonAttachmentsWrapper, JSONObject>(ws) {
                    });
        }

        /**
         * Uses the same filter rules as execute, but adds entity_id first when it is non-empty and
         * then always sends folder_id, including when folderId is 0.
         */
        public static void executeAttachmentByEntity(final int folderId, final String entityId, final boolean showProgress, final String type, final String name, final String scope, final String include, final Callback callback) {
            GeneralWSCall ws = new GetAttachments(callback, type, scope, include);
            String url = WebserviceWrapper.ATTACHMENTS;
            if(!TextUtils.isEmpty(entityId)){
                if(url.contains("?"))
                    url += "&entity_id="+entityId;
                else
                    url += "?entity_id="+entityId;
            }
            // This step always appends a parameter, so after it the URL contains '?' whatever came
            // before.
            if(url.contains("?"))
                url += "&folder_id="+folderId;
            else
                url += "?folder_id="+folderId;
            if(type != null && !type.isEmpty()){
                if(url.contains("?"))
                    url += "&type="+type;
                else
                    url += "?type="+type;
            }
            // A bare '&' works here because the folder_id step above always leaves a '?' in the
            // URL; in this variant name is appended without Uri.encode.
            if(name != null && !name.isEmpty()){
                url += "&name="+name;
            }
            if(include != null && !include.isEmpty()){
                if(url.contains("?"))
                    url += "&include="+include;
                else
                    url += "?include="+include;
            }
            if(scope != null && !scope.isEmpty()){
                if(url.contains("?"))
                    url += "&scope="+scope;
                else
                    url += "?scope="+scope;
            }
            ws.execute(showProgress, 0, url, null,
                    new ResponseListener<GsonAttachmentsWrapper, JSONObject>(ws) {
                    });
        }

        /**
         * Builds the same URL as executeAttachmentByEntity, which takes folderId and entityId in
         * the opposite order. For example, entityId "e1", folderId 3 and type "doc" give
         * ATTACHMENTS + "?entity_id=e1&folder_id=3&type=doc".
         */
        public static void executeFoldersDetails(final String entityId,final int folderId,final boolean showProgress, String type, String name, String scope, final String include, final Callback callback) {
            GeneralWSCall ws = new GetAttachments(callback, type, scope, include);
            String url = WebserviceWrapper.ATTACHMENTS;
            if(!TextUtils.isEmpty(entityId)){
                if(url.contains("?"))
                    url += "&entity_id="+entityId;
                else
                    url += "?entity_id="+entityId;
            }
            // folder_id is sent unconditionally, so every later parameter is joined with '&'.
            if(url.contains("?"))
                url += "&folder_id="+folderId;
            else
                url += "?folder_id="+folderId;
            if(type != null && !type.isEmpty()){
                if(url.contains("?"))
                    url += "&type="+type;
                else
                    url += "?type="+type;
            }
            // As in executeAttachmentByEntity, the guaranteed folder_id parameter makes the
            // unconditional '&' valid, and name is not encoded.
            if(name != null && !name.isEmpty()){
                url += "&name="+name;
            }
            if(include != null && !include.isEmpty()){
                if(url.contains("?"))
                    url += "&include="+include;
                else
                    url += "?include="+include;
            }
            if(scope != null && !scope.isEmpty()){
                if(url.contains("?"))
                    url += "&scope="+scope;
                else
                    url += "?scope="+scope;
            }
            ws.execute(showProgress, 0, url, null,
                    new ResponseListener<GsonAttachmentsWrapper, JSONObject>(ws) {
                    });
        }

        /**
         * Follows execute's folder, type, include and scope handling, but appends name without
         * Uri.encode and adds entity_object_id last.
         */
        public static void executeWithEntityObject(int folderId, String entityObjectId, final boolean showProgress, String type, String name, final String scope, final String include, final Callback callback) {
            GeneralWSCall ws = new GetAttachments(callback, type, scope, include);
            String url = WebserviceWrapper.ATTACHMENTS;
            if(folderId == 0)
                url += "?folder_id="+folderId;
            if(type != null && !type.isEmpty()) {
                if (url.contains("?"))
                    url += "&type=" + type;
                else
                    url += "?type=" + type;
            }
            if(name != null && !name.isEmpty()) {
                if (url.contains("?"))
                    url += "&name=" + name;
                else
                    url += "?name=" + name;
            }
            if(include != null && !include.isEmpty()) {
                if (url.contains("?"))
                    url += "&include=" + include;
                else
                    url += "?include=" + include;
            }
            if(scope != null && !scope.isEmpty()) {
                if (url.contains("?"))
                    url += "&scope=" + scope;
                else
                    url += "?scope=" + scope;
            }
            // Because entity_object_id comes last, its separator depends on whether any earlier
            // filter was added. With only entityObjectId "42" and folderId 7, the URL is
            // ATTACHMENTS + "?entity_object_id=42".
            if(!TextUtils.isEmpty(entityObjectId)){
                if(url.contains("?"))
                    url += "&entity_object_id="+entityObjectId;
                else
                    url += "?entity_object_id="+entityObjectId;
            }
            ws.execute(showProgress, 0, url, null,
                    new ResponseListener<GsonAttachmentsWrapper, JSONObject>(ws) {
                    });
        }

        /**
         * Passes the attachments and the folder list from the response wrapper to StorageService,
         * along with the application context and the response listener.
         */
        @Override
        protected void persistAsync(GsonAttachmentsWrapper gsonAttachments) throws InvalidUserSessionException {
            StorageService.persistAttachmentsAsync(getResponseListener().getApplicationContext(), gsonAttachments.getAttachments(), getResponseListener(),gsonAttachments.getFoldersList());
        }

        /**
         * Reads stored attachments using the same type, scope and include values given to the
         * constructor, then calls release() after the load has been requested.
         */
        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            StorageService.loadAttachmentsAsync(getResponseListener().getApplicationContext(), type, scope, include, getResponseListener());
            release();
        }
    }

    /**
     * Fetches a single attachment. attachmentId is kept so that loadAsync reads the same
     * attachment from storage.
     */
    public static class GetAttachment extends GeneralWSCall<GsonAttachment, Attachment, JSONObject> {

        private final String attachmentId;

        private GetAttachment(Callback<Attachment> callback, String attachmentId) {
            super(callback, JSONObject.class);
            this.attachmentId = attachmentId;
        }

        public static void execute(final boolean showProgress, final String attachmentId, final Callback callback) {
            GeneralWSCall ws = new GetAttachment(callback, attachmentId);
            // replaceFirst swaps the first literal {{0}} in the template for the id. Because the
            // id is used as a regex replacement string, any '$' or '\' in it is interpreted rather
            // than inserted as written.
            ws.execute(showProgress, 0, WebserviceWrapper.ATTACHMENT.replaceFirst("\\{\\{0\\}\\}", attachmentId), null,
                    new ResponseListener<GsonAttachment, JSONObject>(ws) {
                    });
        }

        @Override
        protected void persistAsync(GsonAttachment gsonAttachment) throws InvalidUserSessionException {
            // Passes null as the entity object id, whereas AttachAttachment and DetachAttachment
            // pass theirs to the same StorageService method.
            StorageService.persistAttachmentAsync(getResponseListener().getApplicationContext(), gsonAttachment, null, getResponseListener());
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            StorageService.loadAttachmentAsync(getResponseListener().getApplicationContext(), attachmentId, getResponseListener());
            release();
        }
    }

    /**
     * Creates an attachment folder by sending name and attachment_type in a JSON body. The
     * response is passed on without being stored.
     */
    public static class CreateAttachmentFolder extends GeneralWSCall<GsonCreateFolder, GsonCreateFolder, JSONObject> {

        private final String name;
        private final String attachmentType;

        private CreateAttachmentFolder(Callback<GsonCreateFolder> callback, String name,String attachmentType) {
            super(callback,JSONObject.class);
            this.name = name;
            this.attachmentType = attachmentType ;
        }

        public static void executeCreateFolder(final boolean showProgress, String name,String attachmentType, final Callback callback) {
            GeneralWSCall ws = new CreateAttachmentFolder(callback, name,attachmentType);
            JSONObject params = new JSONObject();
            // A JSONException here is only logged, and the request is still sent with whatever
            // entries were put before the failure.
            try {
                params.put("name", name);
                params.put("attachment_type", attachmentType);
            } catch (JSONException e) {
                LogService.err("EXECUTE_PARAMS_ERROR", e.getMessage(), e);
            }
            // The folder calls go through executeAddAttachementFolder instead of execute. The
            // integer argument differs per call (1 here, 4 for update and add, 3 for delete) and
            // is passed through unchanged.
            ws.executeAddAttachementFolder(showProgress, 1, WebserviceWrapper.FOLDER_CREATE_ATTACHMENT_FOLDER, params,
                    new ResponseListener<GsonCreateFolder, JSONObject>(ws) {
                    });
        }

        /**
         * Bypasses StorageService and gives the parsed response straight to mEntityObjectListener,
         * with true as the first argument.
         */
        @Override
        protected void persistAsync(GsonCreateFolder gsonObject)throws InvalidUserSessionException {
            mEntityObjectListener.onLoad(true, gsonObject);
        }

        /**
         * Empty because this call keeps no local copy of a folder, so there is nothing to load.
         */
        @Override
        protected void loadAsync() {
        }
    }

    /**
     * Renames a folder: folderId fills the URL placeholder and is also sent in the body as id,
     * next to the new name.
     */
    public static class UpdateAttachmentFolder extends GeneralWSCall<GsonCreateFolder, GsonCreateFolder, JSONObject> {

        private final String attachmentName;
        private final int folderId;

        private UpdateAttachmentFolder(Callback<GsonCreateFolder> callback, int folderId, String attachmentName) {
            super(callback,JSONObject.class);
            this.folderId = folderId;
            this.attachmentName = attachmentName;
        }

        public static void executeUpdateFolder(final boolean showProgress, int folderId, String attachmentName, final Callback callback) {
            GeneralWSCall ws = new UpdateAttachmentFolder(callback, folderId,attachmentName);
            JSONObject params = new JSONObject();
            try {
                params.put("id", folderId);
                params.put("name", attachmentName);
            } catch (JSONException e) {
                LogService.err("EXECUTE_PARAMS_ERROR", e.getMessage(), e);
            }
            // folderId + "" turns the int into the String that replaceFirst needs; for folderId
            // 12, the first {{0}} becomes "12".
            ws.executeAddAttachementFolder(showProgress, 4, WebserviceWrapper.FOLDER_UPDATE_ATTACHMENT_FOLDER.replaceFirst("\\{\\{0\\}\\}", folderId + ""), params,
                    new ResponseListener<GsonCreateFolder, JSONObject>(ws) {
                    });
        }
        @Override
        protected void persistAsync(GsonCreateFolder gsonObject)throws InvalidUserSessionException {
            // Like the other folder calls, hands the response straight to mEntityObjectListener
            // and stores nothing.
            mEntityObjectListener.onLoad(true, gsonObject);
        }

        @Override
        protected void loadAsync() {
        }
    }

    /**
     * Deletes a folder by id. The id is placed both in the URL template and in the JSON body.
     */
    public static class DeleteAttachmentFolder extends GeneralWSCall<GsonCreateFolder, GsonCreateFolder, JSONObject> {

        private final int folderId;

        private DeleteAttachmentFolder(Callback<GsonCreateFolder> callback, int folderId) {
            super(callback,JSONObject.class);
            this.folderId = folderId;
        }

        public static void executeDeleteFolder(final boolean showProgress, String deleteAttachment,int folderId, final Callback callback) {
            GeneralWSCall ws = new DeleteAttachmentFolder(callback, folderId);
            JSONObject params = new JSONObject();
            try {
                params.put("id", folderId);
            } catch (JSONException e) {
                LogService.err("EXECUTE_PARAMS_ERROR", e.getMessage(), e);
            }
            // Uses the same placeholder substitution as the update call, turning the int id into a
            // String with folderId + "".
            ws.executeAddAttachementFolder(showProgress, 3, WebserviceWrapper.FOLDER_DELETE_ATTACHMENT_FOLDER.replaceFirst("\\{\\{0\\}\\}", folderId + ""), params,
                    new ResponseListener<GsonCreateFolder, JSONObject>(ws) {
                    });
        }
        @Override
        protected void persistAsync(GsonCreateFolder gsonObject)throws InvalidUserSessionException {
            mEntityObjectListener.onLoad(true, gsonObject);
        }

        @Override
        protected void loadAsync() {
        }
    }

    /**
     * Adds attachments to a folder. Unlike the other folder calls, its response type is
     * GsonFolderMessageResponse rather than GsonCreateFolder.
     */
    public static class AddAttachmentFolder extends GeneralWSCall<GsonFolderMessageResponse, GsonFolderMessageResponse, JSONObject> {

        private final String attachmentName;
        private final int folderId;
        private final String type;

        private AddAttachmentFolder(Callback<GsonFolderMessageResponse> callback, String type, int folderId, String attachmentName) {
            super(callback,JSONObject.class);
            this.folderId = folderId;
            this.attachmentName = attachmentName;
            this.type = type;
        }

        public static void executeAddAttachementFolder(final boolean showProgress, String type, int folderId, String attachmentId, final Callback callback) {
            GeneralWSCall ws = new AddAttachmentFolder(callback,type, folderId,attachmentId);
            JSONObject params = new JSONObject();
            try {
                params.put("id", folderId);
                // The attachmentId string is sent unchanged as the single attachment_ids value;
                // this method does no joining or splitting of ids.
                params.put("attachment_ids", attachmentId);
            } catch (JSONException e) {
                LogService.err("EXECUTE_PARAMS_ERROR", e.getMessage(), e);
            }
            // folderId is placed both in the FOLDER_ADD_ATTACHMENTS URL and in the body as id.
            ws.executeAddAttachementFolder(showProgress, 4, WebserviceWrapper.FOLDER_ADD_ATTACHMENTS.replaceFirst("\\{\\{0\\}\\}", folderId + ""), params,
                    new ResponseListener<GsonFolderMessageResponse, JSONObject>(ws) {
                    });
        }
        @Override
        protected void persistAsync(GsonFolderMessageResponse gsonObject)throws InvalidUserSessionException {
            mEntityObjectListener.onLoad(true, gsonObject);
        }

        @Override
        protected void loadAsync() {
        }
    }

    /**
     * Deletes several attachments in one request and reports a Boolean to the callback.
     * attachmentIds is kept because stored rows are removed by these ids rather than by anything
     * in the response.
     */
    public static class DeleteAttachments extends GeneralWSCall<GsonAttachmentDelete, Boolean, JSONObject> {

        private final String[] attachmentIds;

        private DeleteAttachments(Callback<Boolean> callback, String[] attachmentIds) {
            super(callback, JSONObject.class);
            this.attachmentIds = attachmentIds;
        }

        public static void execute(final boolean showProgress, String[] attachmentIds, final Callback callback) {
            GeneralWSCall ws = new DeleteAttachments(callback, attachmentIds);
            // The ids are joined by DraroVoMapper.arrayToCommaSeparatedValues and appended without
            // encoding as the attachment_ids query value, with no body.
            ws.execute(showProgress, 3, WebserviceWrapper.ATTACHMENT_DELETE+"?attachment_ids="+ DraroVoMapper.arrayToCommaSeparatedValues(attachmentIds), null,
                    new ResponseListener<GsonAttachmentDelete, JSONObject>(ws) {
                    });
        }

        @Override
        protected void persistAsync(GsonAttachmentDelete model) throws InvalidUserSessionException {
            // The response model is not read; local deletion uses the ids that were requested.
            StorageService.deleteAttachmentAsync(getResponseListener().getApplicationContext(), attachmentIds, getResponseListener());
        }

        /**
         * A delete has nothing to read back, so the listener receives onLoad(false, null) directly
         * and release() follows.
         */
        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            getResponseListener().onLoad(false, null);
            release();
        }
    }

    /**
     * Links an attachment to an entity object, with the attachment id in the URL and
     * entity_object_id in the body. The returned attachment is stored along with that entity
     * object id.
     */
    public static class AttachAttachment extends GeneralWSCall<GsonAttachment, Attachment, JSONObject> {

        private final String attachmentId;
        private final String entityObjectId;

        private AttachAttachment(Callback<Attachment> callback, String attachmentId, String entityObjectId) {
            super(callback, JSONObject.class);
            this.attachmentId = attachmentId;
            this.entityObjectId = entityObjectId;
        }

        public static void execute(final boolean showProgress, final String attachmentId, String entityObjectId, final Callback callback) {
            GeneralWSCall ws = new AttachAttachment(callback, attachmentId, entityObjectId);
            JSONObject params = new JSONObject();
            try {
                params.put("entity_object_id", entityObjectId);
            } catch (JSONException e) {
                LogService.err("EXECUTE_PARAMS_ERROR", e.getMessage(), e);
            }
            ws.execute(showProgress, 1, WebserviceWrapper.ATTACH_ATTACHMENT.replaceFirst("\\{\\{0\\}\\}", attachmentId), params,
                    new ResponseListener<GsonAttachment, JSONObject>(ws) {
                    });
        }

        @Override
        protected void persistAsync(GsonAttachment gsonAttachment) throws InvalidUserSessionException {
            StorageService.persistAttachmentAsync(getResponseListener().getApplicationContext(), gsonAttachment, entityObjectId, getResponseListener());
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            StorageService.loadAttachmentAsync(getResponseListener().getApplicationContext(), attachmentId, getResponseListener());
            release();
        }
    }

    /**
     * Uses the same steps as AttachAttachment but with the DETACH_ATTACHMENT template. The
     * response is persisted with the same entityObjectId, and loadAsync reads the attachment by
     * id.
     */
    public static class DetachAttachment extends GeneralWSCall<GsonAttachment, Attachment, JSONObject> {

        private final String attachmentId;
        private final String entityObjectId;

        private DetachAttachment(Callback<Attachment> callback, String attachmentId, String entityObjectId) {
            super(callback, JSONObject.class);
            this.attachmentId = attachmentId;
            this.entityObjectId = entityObjectId;
        }

        public static void execute(final boolean showProgress, final String attachmentId, String entityObjectId, final Callback callback) {
            GeneralWSCall ws = new DetachAttachment(callback, attachmentId, entityObjectId);
            JSONObject params = new JSONObject();
            try {
                params.put("entity_object_id", entityObjectId);
            } catch (JSONException e) {
                LogService.err("EXECUTE_PARAMS_ERROR", e.getMessage(), e);
            }
            ws.execute(showProgress, 1, WebserviceWrapper.DETACH_ATTACHMENT.replaceFirst("\\{\\{0\\}\\}", attachmentId), params,
                    new ResponseListener<GsonAttachment, JSONObject>(ws) {
                    });
        }

        @Override
        protected void persistAsync(GsonAttachment gsonAttachment) throws InvalidUserSessionException {
            StorageService.persistAttachmentAsync(getResponseListener().getApplicationContext(), gsonAttachment, entityObjectId, getResponseListener());
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            StorageService.loadAttachmentAsync(getResponseListener().getApplicationContext(), attachmentId, getResponseListener());
            release();
        }
    }
}
