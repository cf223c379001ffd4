/*
 * Static helpers that send image-tag requests for an attachment to ApiWebService.AttachmentsTag
 * and relay the server's answer to an OnPhotoTagWebserviceCallback that places pins on a picture.
 * Adding builds a Tag from a position and size, deleting sends the pin's id, and fetching the
 * current tags hands the whole GsonAttachment back so the pins can be rebuilt. One more helper
 * makes an attachment an entity object's default picture through ApiWebService.EntityObjects.
 * Every call shows the shared progress indicator while it runs and shows failures in an error
 * dialog on the passed Context. No state is kept between calls.
 */
package com.drarovo.presenters;

import android.content.Context;

import com.drarovo.image.Pin;
import com.drarovo.sdk.ApiWebService;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.data.dao.Tag;
import com.drarovo.sdk.data.gson.GsonAttachment;
import com.drarovo.sdk.webservice.calls.callback.Callback;
import com.drarovo.ui.widgets.MaterialProgressFactory;
import com.drarovo.utils.DialogFactory;

public class PhotoTagPresenter extends CommonPresenter {

    /**
     * add Image Tag in the WS (sdk)
     *
     * @param attachmentId
     *            ID of the original Attachment
     * @param callbacks
     *            callback for <code>Pin pin</code> to be added to panel in canvas.
     */
    public static void callAddImageTagWS(final Context context, final String attachmentId, String tagId,
            final String entityObjectId, int x, int y, int width, int height, final String message,
            final OnPhotoTagWebserviceCallback callbacks) {

        // The Tag carries the attachment id, the rectangle and the entity object id, while tagId
        // travels as a separate argument to executeAddTag.
        Tag tag = new Tag();
        tag.setAttachmentId(attachmentId);
        tag.setX(x);
        tag.setY(y);
        tag.setWidth(width);
        tag.setHeight(height);

        tag.setEntityObjectId(entityObjectId);

        ApiWebService.AttachmentsTag.executeAddTag(true, tagId, tag, new Callback<Tag>() {

            @Override
            public Context getApplicationContext() {
                return context;
            }

            @Override
            public void showProgress(boolean show) {
                if (show) {
                    MaterialProgressFactory.show(getApplicationContext());
                } else {
                    MaterialProgressFactory.hide();
                }
            }

            @Override
            public void onError(String error, int errorCode) {
                DialogFactory.showError(getApplicationContext(), error);
            }

            @Override
            public void onLoadDone(boolean success, Tag data) {

                // The pin is built from the returned Tag's own fields, not from the arguments, so
                // the picture shows whatever position, size, message and ids the server stored.
                if (callbacks != null) {
                    callbacks.insertPin(data.getX(), data.getY(), data.getWidth(), data.getHeight(), data.getMessage(),
                            data.getId(), data.getEntityObjectId());
                }
            }

        });
    }

    // for adding tag without entity_id
    public static void callAddImageTagWithoutEntityWS(final Context context, final String attachmentId, String tagId,
            int x, int y, int width, int height, final String message, final OnPhotoTagWebserviceCallback callbacks) {

        // Same request as callAddImageTagWS, except that no entity object id is set and the
        // message is copied into the Tag.
        Tag tag = new Tag();
        tag.setAttachmentId(attachmentId);
        tag.setX(x);
        tag.setY(y);
        tag.setWidth(width);
        tag.setHeight(height);
        tag.setMessage(message);

        ApiWebService.AttachmentsTag.executeAddTag(true, tagId, tag, new Callback<Tag>() {

            @Override
            public Context getApplicationContext() {
                return context;
            }

            @Override
            public void showProgress(boolean show) {
                if (show) {
                    MaterialProgressFactory.show(getApplicationContext());
                } else {
                    MaterialProgressFactory.hide();
                }
            }

            @Override
            public void onError(String error, int errorCode) {
                DialogFactory.showError(getApplicationContext(), error);
            }

            @Override
            public void onLoadDone(boolean success, Tag data) {

                // As in the entity variant, the pin comes from the server's Tag, so the entity
                // object id given to insertPin is whatever the response holds.
                if (callbacks != null) {
                    callbacks.insertPin(data.getX(), data.getY(), data.getWidth(), data.getHeight(), data.getMessage(),
                            data.getId(), data.getEntityObjectId());
                }
            }

        });
    }

    /**
     * deleteImageTag on touch gesture WebService
     *
     * @param pin
     *            the pin to be removed
     */
    public static void callDeleteImageTagWs(final Context context, final Pin pin, String tagId,
            final OnPhotoTagWebserviceCallback callbacks) {

        // pin.id is sent as the tag to delete, and the same Pin object is captured so onLoadDone
        // removes exactly that pin.
        ApiWebService.AttachmentsTag.executeDeleteTag(true, pin.id, tagId, new Callback<Boolean>() {

            @Override
            public Context getApplicationContext() {
                return context;
            }

            @Override
            public void showProgress(boolean show) {
                if (show) {
                    MaterialProgressFactory.show(getApplicationContext());
                } else {
                    MaterialProgressFactory.hide();
                }
            }

            @Override
            public void onError(String error, int errorCode) {
                DialogFactory.showError(getApplicationContext(), error);
            }

            @Override
            public void onLoadDone(boolean delete, Boolean data) {
                // Removal follows any completed call, whatever the returned Boolean or flag; a
                // failed call goes to onError instead and leaves the pin in place.
                if (callbacks != null) {
                    callbacks.removePin(pin);
                }
            }

        });
    }

    public static void callGetCurrentTagWs(final Context context, String attachmentId,
            final OnPhotoTagWebserviceCallback callbacks) {

        ApiWebService.AttachmentsTag.executeGetCurrentTag(true, attachmentId, new Callback<GsonAttachment>() {

            @Override
            public Context getApplicationContext() {
                return context;
            }

            @Override
            public void showProgress(boolean show) {
                if (show) {
                    MaterialProgressFactory.show(getApplicationContext());
                } else {
                    MaterialProgressFactory.hide();
                }
            }

            @Override
            public void onError(String error, int errorCode) {
                DialogFactory.showError(getApplicationContext(), error);
            }

            @Override
            public void onLoadDone(boolean delete, GsonAttachment data) {
                // The whole attachment is handed over, and rebuilding the pins from it is left to
                // the listener.
                if (callbacks != null) {
                    callbacks.regeneratePinsAfterOpenPictureCall(data);
                }
            }

        });
    }

    /**
     * Takes no listener, so completion is reported only through a dialog.
     */
    public static void callSetDefaultAttachment(final Context context, String entityObjectId, String attachmentId) {

        ApiWebService.EntityObjects.executeSetDefaultAttachments(true, entityObjectId, attachmentId,
                new Callback<EntityObject>() {

            @Override
            public Context getApplicationContext() {
                return context;
            }

            @Override
            public void showProgress(boolean show) {
                if (show) {
                    MaterialProgressFactory.show(getApplicationContext());
                } else {
                    MaterialProgressFactory.hide();
                }
            }

            @Override
            public void onError(String error, int errorCode) {
                DialogFactory.showError(getApplicationContext(), error);
            }

            @Override
            public void onLoadDone(boolean delete, EntityObject data) {
                // The success text is shown through the three-argument showError with an empty
                // last argument.
                DialogFactory.showError(getApplicationContext(), "Image successfully set as default !", "");
            }

        });
    }

    /**
     * Implemented by the tagging screen; its methods are called only from onLoadDone, after a
     * request has completed.
     */
    public interface OnPhotoTagWebserviceCallback {
        /**
         * The arguments come straight from the server's Tag: the rectangle first, then the
         * message, the tag id and the entity object id.
         */
        void insertPin(int x, int y, int width, int height, String msg, String tagId, String entityObjectId);

        void removePin(Pin pin);

        void regeneratePinsAfterOpenPictureCall(GsonAttachment attachment);
    }

}
