/*
 * Calls that fetch an attachment, delete or add one of its tags, and rename it, each as a
 * GeneralWSCall with a JSON object response. None of them reads or writes local storage. Their
 * loadAsync reports false with null, and their persistAsync converts the parsed object and reports
 * it with true. Every hook calls release() after notifying the listener. The POST and PUT bodies
 * are JSON objects built inside execute.
 */
package com.drarovo.sdk.webservice.calls;

import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.sdk.data.DraroVoMapper;
import com.drarovo.sdk.data.dao.Attachment;
import com.drarovo.sdk.data.dao.Tag;
import com.drarovo.sdk.data.gson.GsonAttachment;
import com.drarovo.sdk.data.gson.GsonTag;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.webservice.ResponseListener;
import com.drarovo.sdk.webservice.WebserviceWrapper;
import com.drarovo.sdk.webservice.calls.callback.Callback;

import org.json.JSONException;
import org.json.JSONObject;

public interface AttachmentTagsWSCalls {

    class GetCurrentTag extends GeneralWSCall<GsonAttachment, GsonAttachment, JSONObject> {
        private GetCurrentTag(Callback<GsonAttachment> responseListener) {
            super(responseListener, JSONObject.class);
        }

        /**
         * The attachment id is used twice: once in the ATTACHMENT path template and again as the
         * ?id= query parameter.
         */
        public static void execute(boolean showProgress, final String attachmentId, Callback callback) {
            String url = WebserviceWrapper.ATTACHMENT.replaceFirst("\\{\\{0\\}\\}", attachmentId);
            GeneralWSCall call = new GetCurrentTag(callback);
            // method 0: GET
            call.execute(showProgress, 0, url + "?id=" + attachmentId, null,
                    new ResponseListener<GsonAttachment, JSONObject>(call) {
                    });
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            // With no local copy to load, the listener is told false with null before the call
            // releases itself.
            getResponseListener().onLoad(false, null);
            release();
        }

        @Override
        protected void persistAsync(GsonAttachment gsonObject) throws InvalidUserSessionException {
            // The parsed attachment is passed through unchanged.
            getResponseListener().onLoad(true, gsonObject);
            release();
        }
    }

    class DeleteTag extends GeneralWSCall<GsonTag, Boolean, JSONObject> {
        private DeleteTag(Callback<Boolean> responseListener) {
            super(responseListener, JSONObject.class);
        }

        /**
         * Parameter order differs from placeholder order: {{0}} takes attachmentId and {{1}} takes
         * tagId.
         */
        public static void execute(boolean showProgress, String tagId, String attachmentId, Callback callback) {
            String url = WebserviceWrapper.ATTACHMENT_DELETE_TAG.replaceFirst("\\{\\{0\\}\\}", attachmentId).replaceFirst("\\{\\{1\\}\\}", tagId);
            GeneralWSCall call = new DeleteTag(callback);
            // method 3: DELETE
            call.execute(showProgress, 3, url, null,
                    new ResponseListener<GsonTag, JSONObject>(call) {
                    });
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            getResponseListener().onLoad(false, null);
            release();
        }

        @Override
        protected void persistAsync(GsonTag gsonObject) throws InvalidUserSessionException {
            // The Boolean result only reflects whether a body was parsed: any non-null GsonTag
            // gives true, and null gives false.
            getResponseListener().onLoad(true, gsonObject != null);
            release();
        }
    }

    class AddTag extends GeneralWSCall<GsonTag, Tag, JSONObject> {
        private AddTag(Callback<Tag> responseListener, String entityId) {
            super(responseListener, JSONObject.class);
        }

        public static void execute(boolean showProgress, String entityId, Tag tag, Callback callback) {
            String url = WebserviceWrapper.ATTACHMENT_ADD_TAG.replaceFirst("\\{\\{0\\}\\}", tag.getAttachmentId());
            GeneralWSCall call = new AddTag(callback, entityId);
            // The body carries the tag's position, size, message and linked ids, plus the entityId
            // passed to execute.
            JSONObject requestParams = new JSONObject();
            try {
                requestParams.put("x", tag.getX());
                requestParams.put("y", tag.getY());
                requestParams.put("width", tag.getWidth());
                requestParams.put("height", tag.getHeight());
                requestParams.put("entity_id", entityId);
                requestParams.put("message", tag.getMessage());
                requestParams.put("entity_object_id", tag.getEntityObjectId());
            } catch (JSONException e) {
                LogService.err("EXECUTE_PARAMS_ERROR", e.getMessage(), e);
            }
            // method 1: POST
            call.execute(showProgress, 1, url, requestParams,
                    new ResponseListener<GsonTag, JSONObject>(call) {
                    });
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            getResponseListener().onLoad(false, null);
            release();
        }


        @Override
        protected void persistAsync(GsonTag gsonTag) throws InvalidUserSessionException {
            // Each field of the returned GsonTag is copied into a new Tag, and the listener
            // receives null when no tag was parsed.
            getResponseListener().onLoad(true, gsonTag != null ? new Tag(gsonTag.getId(), gsonTag.getX(), gsonTag.getY(), gsonTag.getWidth(), gsonTag.getHeight(),
                    gsonTag.getMessage(), gsonTag.getAttachmentId(), gsonTag.getEntityObjectId(), gsonTag.getCreatedAt(), gsonTag.getUpdatedAt(), gsonTag.getCanDestroy()) : null);
            release();
        }
    }

    class RenameAttachement extends GeneralWSCall<GsonAttachment, Attachment, JSONObject> {
        private RenameAttachement(Callback<Attachment> responseListener, String name, String attachmentId) {
            super(responseListener, JSONObject.class);
        }

        public static void execute(boolean showProgress, String attachmentId, String name, Callback callback) {
            String url = WebserviceWrapper.ATTACHMENT_RENAME.replaceFirst("\\{\\{0\\}\\}", attachmentId);
            GeneralWSCall call = new RenameAttachement(callback, name, attachmentId);
            JSONObject requestParams = new JSONObject();
            // Unlike AddTag, execute runs inside the try block, so an exception while building the
            // body is logged and no request is sent.
            try {
                requestParams.put("id", attachmentId);
                requestParams.put("name", name);
                // method 2: PUT
                call.execute(showProgress, 2, url, requestParams,
                        new ResponseListener<GsonAttachment, JSONObject>(call) {
                        });
            } catch (Exception e) {
                LogService.err("EXECUTE_PARAMS_ERROR", e.getMessage(), e);
            }
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            getResponseListener().onLoad(false, null);
            release();
        }

        @Override
        protected void persistAsync(GsonAttachment gsonAttachment) throws InvalidUserSessionException {
            // The listener receives whatever DraroVoMapper.persistAttachment returns for the
            // parsed attachment, called with null as the second argument.
            getResponseListener().onLoad(true, DraroVoMapper.persistAttachment(gsonAttachment, null));
            release();
        }
    }
}
