/*
 * Drives an entity object's detail screen: it loads, creates, updates, replicates, deletes, locks,
 * unlocks, archives and unarchives objects and removes attachments through ApiWebService, then
 * pushes the results into the owning EntityDetailBaseFragment. The static helpers each wrap one
 * web call, managing the MaterialProgressFactory dialog and error dialogs and handing the result
 * to a caller-supplied callback. The instance methods read field values from the fragment's entity
 * container, move signature fields into a separate file map, optionally add GPS, send the request,
 * and on success post refresh events on EventBus. State is shared through static flags on
 * EntityDetailBaseFragment and EntityListBaseFragment (REFRESHING_ATTACHEMENTS, REFRESH_OBJECT,
 * MAKE_WS_CALL, entityObj) and through SessionGeneralClass queues, so a flag must be set before
 * the call that reads it.
 */
package com.drarovo.presenters;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.drarovo.R;
import com.drarovo.activities.HomeActivity;
import com.drarovo.activities.SessionGeneralClass;
import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.data.interfaces.INewAssetPhotos;
import com.drarovo.fragments.base.EntityDetailBaseFragment;
import com.drarovo.fragments.base.EntityListBaseFragment;
import com.drarovo.fragments.navigation.FragmentNavigationListener;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.sdk.ApiWebService;
import com.drarovo.sdk.constants.CategoryFieldTypes;
import com.drarovo.sdk.data.dao.Attachment;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.data.dao.Field;
import com.drarovo.sdk.data.gson.AditionalGroupFieldsList;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.webservice.calls.callback.Callback;
import com.drarovo.ui.EntityManager;
import com.drarovo.ui.widgets.Bubble;
import com.drarovo.ui.widgets.MaterialProgressFactory;
import com.drarovo.utils.DialogFactory;
import com.drarovo.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds one detail screen's entity, its current object and the fragment it updates. Instance
 * methods that save or reload expect entity and, apart from replication, entityObject to be
 * non-null.
 */
public class EntityDetailPresenter extends CommonPresenter {


    /**
     * Bundle key posted with the value true on EventBus after a successful update or creation, so
     * subscribers know to reload.
     */
    public static final String   REFRESH = "REFRESH";
    /**
     * Only the audit reload passes this flag to the web call; getEntityDetailsWS always requests
     * the dialog.
     */
    private final boolean showProgress;
    private final FragmentNavigationListener fragmentNavigator;
    private final Entity entity;
    /**
     * Not final because full reloads, updates and creations replace it with the server's copy. The
     * reload and update paths call getId() on it directly, so they need it non-null; only
     * replicateEntityWS checks it for null.
     */
    private       EntityObject entityObject;
    private final Activity parent;
    private final EntityDetailBaseFragment entityDetailBaseFragment;
    private static final String       TAG = "EntityDetailPresenter";

    /**
     * The activity is read from the fragment once, here, so the fragment must already be attached
     * when the presenter is built or parent is null.
     */
    public EntityDetailPresenter(boolean showProgressDialog, EntityDetailBaseFragment fragment, FragmentNavigationListener fragmentNavigator, Entity entity, EntityObject entityObject) {
        parent = fragment.getActivity();
        this.showProgress = showProgressDialog;
        this.fragmentNavigator = fragmentNavigator;
        this.entity = entity;
        this.entityObject = entityObject;
        this.entityDetailBaseFragment = fragment;
    }

    /**
     * Supplies the Context for every instance callback and is also the object cast to
     * INewAssetPhotos in addEntityWS, so that activity must implement that interface.
     */
    private Activity getContext() {
        return parent;
    }

    /**
     * Fetches the values of one additional field group for an object. A null entityObjectId
     * returns at once and the callback is never invoked. onLoadDone hands the result to the
     * callback without looking at isSuccess, while onError only hides the progress: it shows no
     * dialog and never invokes the callback, so callers get no answer on failure.
     */
    public static void getAditionalFieldsValues(final Context context, final String entityId, final String entityObjectId, final String aditionalGroupId, final OnLoadAditionalFieldsCallback callback) {
        if (entityObjectId == null)
            return;

        ApiWebService.EntityObjects.executeGetAditionalFieldValue(true, entityId, entityObjectId, aditionalGroupId, new Callback<AditionalGroupFieldsList>() {

            @Override
            public void showProgress(boolean isShow) {
                // Unlike the getEntityDetail helpers, this handler also hides the dialog when
                // asked to stop showing progress.
                if (isShow) {
                    MaterialProgressFactory.show(getApplicationContext());
                } else {
                    MaterialProgressFactory.hide();
                }
            }

            @Override
            public void onLoadDone(boolean isSuccess, AditionalGroupFieldsList entityObject) {
                MaterialProgressFactory.hide();
                if (callback != null) {
                    callback.onLoadEntityDetailDone(entityObject);
                }
            }

            @Override
            public Context getApplicationContext() {
                return context;
            }

            @Override
            public void onError(String textMessage, int code) {
                MaterialProgressFactory.hide();
            }
        });
    }

    /**
     * Loads one object with a progress dialog and passes it to the callback. A null entityObjectId
     * returns silently with no callback. showProgress here only ever shows; hiding happens in
     * onLoadDone and onError, and errors also raise an error dialog.
     */
    public static void getEntityDetail(final Context context, final String entityID, final String entityObjectId, final OnLoadEntityDetailCallback callback) {
        if (entityObjectId == null)
            return;

        ApiWebService.EntityObjects.executeGetEntityObject(true, entityID, entityObjectId, new Callback<EntityObject>() {

            @Override
            public void showProgress(boolean isShow) {
                if (isShow) {
                    MaterialProgressFactory.show(getApplicationContext());
                }
            }

            @Override
            public void onLoadDone(boolean isSuccess, EntityObject entityObject) {
                // The result is forwarded even when isSuccess is false, so callbacks must cope
                // with whatever object the web layer returns.
                MaterialProgressFactory.hide();
                if (callback != null) {
                    callback.onLoadEntityDetailDone(entityObject);
                }
            }

            @Override
            public Context getApplicationContext() {
                return context;
            }

            @Override
            public void onError(String textMessage, int code) {
                MaterialProgressFactory.hide();
                DialogFactory.showError(getApplicationContext(), textMessage);
            }
        });


    }

    /**
     * Same as getEntityDetail, except that the caller decides through withDialog whether the
     * request shows a progress dialog.
     */
    private static void getEntityDetailFromAudit(boolean withDialog, final Context context, final String entityID, final String entityObjectId, final OnLoadEntityDetailCallback callback) {
        if (entityObjectId == null)
            return;

        ApiWebService.EntityObjects.executeGetEntityObject(withDialog, entityID, entityObjectId, new Callback<EntityObject>() {

            @Override
            public void showProgress(boolean isShow) {
                if (isShow) {
                    MaterialProgressFactory.show(getApplicationContext());
                }
            }

            @Override
            public void onLoadDone(boolean isSuccess, EntityObject entityObject) {
                MaterialProgressFactory.hide();
                if (callback != null) {
                    callback.onLoadEntityDetailDone(entityObject);
                }
            }

            @Override
            public Context getApplicationContext() {
                return context;
            }

            @Override
            public void onError(String textMessage, int code) {
                MaterialProgressFactory.hide();
                DialogFactory.showError(getApplicationContext(), textMessage);
            }
        });
    }


    /**
     * Unarchives every id in entityObjectIds in one request. There is no null or empty check, so
     * the array goes to the web layer as given. The result string goes to the callback.
     */
    public static void unArchiveEntityObject(final Context context, final String entityID, final String[] entityObjectIds, final OnEntityObjectUnLockedCallback callback) {
        ApiWebService.EntityObjects.executeUnArchiveEntityObject(true, entityID, entityObjectIds, new Callback<String>() {

            @Override
            public void showProgress(boolean isShow) {
                if (isShow) {
                    MaterialProgressFactory.show(getApplicationContext(), context.getString(R.string.unarchive_item));
                }
            }

            @Override
            public void onLoadDone(boolean isSuccess, String result) {
                MaterialProgressFactory.hide();
                if (callback != null) {
                    callback.onEntityObjectUnLocked(result);
                }
            }

            @Override
            public Context getApplicationContext() {
                return context;
            }

            // On failure the callback is not invoked; the user sees the error text in a dialog
            // instead.
            @Override
            public void onError(String textMessage, int code) {
                MaterialProgressFactory.hide();
                DialogFactory.showError(getApplicationContext(), textMessage);
            }
        });
    }

    /**
     * Archives the given ids, sending stopDate with the request. The progress dialog is hidden
     * both by showProgress(false) and again in onLoadDone, so a second hide on success is
     * expected.
     */
    public static void archiveEntityObject(final Context context, final String stopDate, final String entityId, final String[] entityObjectIds, final OnEntityObjectLockedCallback callback) {
        ApiWebService.EntityObjects.executeArchiveEntityObject(true, stopDate, entityId, entityObjectIds, new Callback<String>() {

            @Override
            public void showProgress(boolean isShow) {
                if (isShow) {
                    MaterialProgressFactory.show(getApplicationContext(), context.getString(R.string.archive_item));
                } else {
                    MaterialProgressFactory.hide();
                }
            }

            @Override
            public void onLoadDone(boolean isSuccess, String message) {
                MaterialProgressFactory.hide();
                if (callback != null) {
                    callback.onEntityObjectLocked(message);
                }
            }

            @Override
            public Context getApplicationContext() {
                return context;
            }

            @Override
            public void onError(String textMessage, int code) {
                MaterialProgressFactory.hide();
                DialogFactory.showError(getApplicationContext(), textMessage);
            }
        });
    }

    /**
     * Sends the locking user's name and email with the lock request for every id in entityObjectIds.
     */
    public static void lockEntityObject(final Context context, final String name, final String email, final String entityId, final String[] entityObjectIds, final OnEntityObjectLockedCallback callback) {
        ApiWebService.EntityObjects.executelockEntityObject(true, name, email, entityId, entityObjectIds, new Callback<String>() {

            // The lock label comes from R.string.locking_item; showProgress(false) hides the
            // dialog, as in archiveEntityObject.
            @Override
            public void showProgress(boolean isShow) {
                if (isShow) {
                    MaterialProgressFactory.show(getApplicationContext(), context.getString(R.string.locking_item));
                } else {
                    MaterialProgressFactory.hide();
                }
            }

            @Override
            public void onLoadDone(boolean isSuccess, String message) {
                MaterialProgressFactory.hide();
                if (callback != null) {
                    callback.onEntityObjectLocked(message);
                }
            }

            @Override
            public Context getApplicationContext() {
                return context;
            }

            @Override
            public void onError(String textMessage, int code) {
                MaterialProgressFactory.hide();
                DialogFactory.showError(getApplicationContext(), textMessage);
            }
        });
    }

    /**
     * Unlocks the given ids. Its showProgress only shows the dialog, so hiding relies on
     * onLoadDone or onError.
     */
    public static void unlockEntityObject(final Context context, final String entityID, final String[] entityObjectIds, final OnEntityObjectUnLockedCallback callback) {
        ApiWebService.EntityObjects.executeUnLockEntityObject(true, entityID, entityObjectIds, new Callback<String>() {


            @Override
            public void showProgress(boolean isShow) {
                if (isShow) {
                    MaterialProgressFactory.show(getApplicationContext(), context.getString(R.string.unlocking_item));
                }
            }

            @Override
            public void onLoadDone(boolean isSuccess, String message) {
                MaterialProgressFactory.hide();
                if (callback != null) {
                    callback.onEntityObjectUnLocked(message);
                }
            }

            @Override
            public Context getApplicationContext() {
                return context;
            }

            @Override
            public void onError(String textMessage, int code) {
                MaterialProgressFactory.hide();
                DialogFactory.showError(getApplicationContext(), textMessage);
            }
        });

    }

    /**
     * Updates an existing object from a caller-supplied map of values and signature file paths.
     * The request carries the device string from Util.getDevice() and the static
     * IS_ALLOW_USER_WITHOUT_EDIT_PERMISSION flag of the fragment. entityObject must be non-null
     * because its id and display name are read.
     */
    public static void updateEntityObject(final Context context, final EntityObject entityObject, final HashMap<String, String> fieldValues, final HashMap<String, String> signatureFiles, final OnEntityObjectUpdateCallback callback) {
        String device = Util.getDevice();
        ApiWebService.EntityObjects.executeUpdateEntityObject(true, entityObject.getId(), fieldValues, signatureFiles, EntityDetailBaseFragment.IS_ALLOW_USER_WITHOUT_EDIT_PERMISSION, device, new Callback<EntityObject>() {

            // callback.onError() runs before the error dialog, so the caller can reset its UI
            // state first.
            @Override
            public void onError(String textMessage, int code) {
                if (callback != null) {
                    callback.onError();
                }
                DialogFactory.showError(getApplicationContext(), textMessage);
            }

            @Override
            public Context getApplicationContext() {
                return context;
            }

            @Override
            public void showProgress(boolean isShow) {
                if (isShow) {
                    // The label is R.string.updating followed directly by the display name, with
                    // no separator added here.
                    MaterialProgressFactory.show(getApplicationContext(), getApplicationContext().getString(R.string.updating) +
                            entityObject.getDisplayName());
                } else {
                    MaterialProgressFactory.hide();
                }
            }

            // This success handler does not hide the progress itself; only the showProgress(false)
            // branch does.
            @Override
            public void onLoadDone(boolean isSuccess, EntityObject updatedObject) {
                if (callback != null) {
                    callback.onEntityObjectUpdated(updatedObject);
                }
            }
        });
    }

    public EntityObject getEntityObject() {
        return entityObject;
    }

    /**
     * Reloads the current object with the dialog setting chosen at construction, then refreshes
     * the fragment. When the fragment is only refreshing attachments, the photo header alone is
     * updated and entityObject is kept.
     */
    public final void getEntityDetailsFromAuditWS() {
        getEntityDetailFromAudit(showProgress, getContext(), entity.getId(), entityObject.getId(), object -> {
            // REFRESHING_ATTACHEMENTS is set by callDetach and callDelete. It is cleared here
            // before returning, so the next reload runs the full path.
            if (EntityDetailBaseFragment.REFRESHING_ATTACHEMENTS) {
                EntityDetailBaseFragment.REFRESHING_ATTACHEMENTS = false;
                updateEntityPhotosHeader(object.getAttachmentList());
                MaterialProgressFactory.hide();
                return;
            }
            // From this point the order matters: the object is stored first so updateUIFields,
            // which reads the entityObject field, binds the fresh copy.
            entityObject = object;

            updateEntityPhotosHeader(object.getAttachmentList());
            updateBtnsPermissions();
            // The static entityObj is published before getActionsFromWeb runs, so anything reading
            // it during that call sees the new object.
            EntityDetailBaseFragment.entityObj = object;
            entityDetailBaseFragment.getActionsFromWeb();
            entityDetailBaseFragment.setLockScreenHeaderEnabled(object.getLockedDetails());
            if (object.isArchived()) {
                entityDetailBaseFragment.setArchiveScreenHeaderEnabled();
            }
            updateUIFields();

            // Clearing REFRESH_OBJECT marks the reload as done for code that checks this static
            // flag.
            EntityDetailBaseFragment.REFRESH_OBJECT = false;

            if (!object.isEditable()) {
                entityDetailBaseFragment.disableEditOnEntityObject();
            }
            // Any exception from these two refreshes is swallowed. updateBtnsPermissions has
            // already made the same two calls earlier in the reverse order, without this guard.
            try {
                entityDetailBaseFragment.refreshAddQuickImageButton();
                entityDetailBaseFragment.refreshFabImagePermission();
            } catch (Exception e) {
            }

            // The header configuration is refreshed only when editing without permission is
            // allowed or the object is neither locked nor archived. getEntityDetailsWS refreshes
            // it without this condition.
            if (EntityDetailBaseFragment.IS_ALLOW_USER_WITHOUT_EDIT_PERMISSION ||
                    !object.isLockedOrArchived()) {
                entityDetailBaseFragment.refreshHeaderConfig();
            }
            MaterialProgressFactory.hide();
        });
    }

    /**
     * Same flow as getEntityDetailsFromAuditWS, but it always shows the dialog and always calls
     * refreshHeaderConfig. It is the reload triggered after a detach or an attachment delete.
     */
    public final void getEntityDetailsWS() {
        getEntityDetail(getContext(), entity.getId(), entityObject.getId(), object -> {
            if (EntityDetailBaseFragment.REFRESHING_ATTACHEMENTS) {
                EntityDetailBaseFragment.REFRESHING_ATTACHEMENTS = false;
                updateEntityPhotosHeader(object.getAttachmentList());
                MaterialProgressFactory.hide();
                return;
            }
            // Stored before updateUIFields runs, for the same reason as in the audit reload.
            entityObject = object;
            updateEntityPhotosHeader(object.getAttachmentList());
            updateBtnsPermissions();
            EntityDetailBaseFragment.entityObj = object;
            entityDetailBaseFragment.getActionsFromWeb();
            entityDetailBaseFragment.setLockScreenHeaderEnabled(object.getLockedDetails());

            if (object.isArchived()) {
                entityDetailBaseFragment.setArchiveScreenHeaderEnabled();
            }

            updateUIFields();

            EntityDetailBaseFragment.REFRESH_OBJECT = false;

            if (!object.isEditable()) {
                    entityDetailBaseFragment.disableEditOnEntityObject();
            }

            try {
                entityDetailBaseFragment.refreshAddQuickImageButton();
                entityDetailBaseFragment.refreshFabImagePermission();
            } catch (Exception e) {
            }

            // Unconditional here, so a locked or archived object still gets its header
            // configuration refreshed.
            entityDetailBaseFragment.refreshHeaderConfig();

            MaterialProgressFactory.hide();
        });
    }

    /**
     * Reads the value of the entity's default key field from a loaded object for use in the delete
     * progress label. The value is cast to String, so a non-String value would throw
     * ClassCastException. A session error is logged and the empty-string default is returned.
     */
    private String getDefaultName(EntityObject entityObject) {
        String name = "";
        try {
            String keyFieldName = EntityManager.getEntityDefaultFieldKey(entity.getId());
            name = (String) entityObject.getFieldValue(keyFieldName);
        } catch (InvalidUserSessionException e) {
            LogService.err(TAG, "Error while getting entity name");
        }
        return name;
    }

    /**
     * Picks a display name from unsaved form values: first the default key field's value, then, if
     * that is missing or the lookup throws, the entity's own name. Both session errors are
     * ignored, so the result can still be null, which string concatenation shows as "null".
     */
    private String getDefaultName(HashMap<String, String> fieldValues) {
        String name = null;
        try {
            String keyFieldName = EntityManager.getEntityDefaultFieldKey(entity.getId());
            name = fieldValues.get(keyFieldName);
        } catch (InvalidUserSessionException e) {
        }
        if (name == null) {
            try {
                name = EntityManager.getEntityNameById(entity.getId());
            } catch (InvalidUserSessionException e) {
            }
        }
        return name;
    }

    /**
     * Saves edits to the current object. An empty value map means nothing to send: the screen just
     * navigates back and no request is made. Otherwise signature fields are split out, GPS is
     * optionally added and the update request is sent.
     */
    public final void updateAssetWS() {
        // The cast assumes the container returns a HashMap; the flags (true, false) differ from
        // replicateEntityWS, which asks for (false, true).
        HashMap<String, String> fieldValues = (HashMap<String, String>) entityDetailBaseFragment.getEntityContainer().getFieldValuesAsString(true, false);
        if (fieldValues.isEmpty()) {
            entityDetailBaseFragment.goBackIfPossible();
            return;
        }
        String entityId = entity.getId();
        // entityDB must be non-null, because its getFields() and getTrackGps() are read below
        // without a check.
        Entity entityDB = EntityManager.getEntity(entityId);
        String device = Util.getDevice();

        String entityName = getDefaultName(fieldValues);
        List<Field> singatureFields = new ArrayList<>();
        List<Field> entityFields = entityDB.getFields();

        for (Field field : entityFields) {
            String fieldType = field.getType();
            if (fieldType.equals(CategoryFieldTypes.FIELD_RETURN_TYPE.SignatureField.toString())) {
                String fieldValue = fieldValues.get(field.getKey());
                boolean isFieldValueUrl = false;

                if (fieldValue != null) {
                    isFieldValueUrl = (fieldValue.matches("(?i).*http://.*") || fieldValue.matches("(?i).*https://.*"));
                }

                // only locally stored signatures are uploaded again
                if (fieldValue != null && !isFieldValueUrl) {
                    singatureFields.add(field);
                }
            }
        }

        //Signature List info
        HashMap<String, String> signatureFiles = new HashMap<>();
        // Each collected key is removed from fieldValues so the path is not also sent as a text
        // value. A required signature whose file no longer exists on disk stops the save with an
        // error dialog before any request is made.
        if (singatureFields.size() > 0) {
            for (Field field : singatureFields) {
                String fieldValue = fieldValues.remove(field.getKey());
                if (field.getIsRequired() && (fieldValue == null || fieldValue.contains("http://") || fieldValue.contains("https://"))) {
                    DialogFactory.showError(getContext(), "Please sign before saving", "Save");
                    return;
                }
                if (field.getIsRequired() && fieldValue != null && !new File(fieldValue).exists()) {
                    DialogFactory.showError(getContext(), "Please sign before saving", "Save");
                    return;
                }

                // A signature path is put into the upload map only while
                // HomeActivity.onSignaturePath is true. Otherwise it has already been removed from
                // fieldValues and is not sent at all.
                if (fieldValue != null && !fieldValue.isEmpty() && HomeActivity.onSignaturePath) {
                    signatureFiles.put(field.getKey(), fieldValue);
                }
            }
        }

        // The null check guards against unboxing a null Boolean. When no location is known,
        // getGpsData returns null and "gps_coordinates" is sent mapped to null.
        if (entityDB.getTrackGps() != null && entityDB.getTrackGps()) {
            String gps = getGpsData();
            fieldValues.put("gps_coordinates", gps);
        }

        String entityObjectId = entityObject.getId();

        ApiWebService.EntityObjects.executeUpdateEntityObject(true, entityObjectId, fieldValues, signatureFiles, EntityDetailBaseFragment.IS_ALLOW_USER_WITHOUT_EDIT_PERMISSION, device, new Callback<EntityObject>() {

            @Override
            public void showProgress(boolean isShow) {
                if (isShow) {
                    MaterialProgressFactory.show(getContext(), getContext().getString(R.string.updating) + entityName);
                } else {
                    MaterialProgressFactory.hide();
                }
            }

            // isSuccess is not checked. The uploaded local signature images are deleted first,
            // then the list screen is flagged to refetch, the stored object is replaced, the
            // screen goes back and two events are posted: the REFRESH bundle and an
            // UpdatedEntityObject carrying the saved object.
            @Override
            public void onLoadDone(boolean isSuccess, EntityObject updatedObject) {
                if (signatureFiles != null && signatureFiles.size() > 0) {
                    for (Map.Entry<String, String> entry : signatureFiles.entrySet()) {
                        String path = entry.getValue();
                        if (path != null) {
                            if (!TextUtils.isEmpty(path)) {
                                Util.deleteSignatureImage(path);
                            }
                        }
                    }
                }
                // MAKE_WS_CALL tells EntityListBaseFragment that its list is out of date and
                // should be fetched again.
                EntityListBaseFragment.MAKE_WS_CALL = true;
                entityObject = updatedObject;

                entityDetailBaseFragment.goBackIfPossible();

                Bundle bundle = new Bundle(1);
                bundle.putBoolean(REFRESH, true);
                EventBus.getDefault().post(bundle);
                EventBus.getDefault().post(new UpdatedEntityObject(entityObject));
            }

            @Override
            public Context getApplicationContext() {
                return getContext();
            }

            // Re-enables the header's right button so the user can retry. The cast requires
            // fragmentNavigator to be a HeaderedFragmentNavigator, or ClassCastException is
            // thrown.
            @Override
            public void onError(String textMessage, int code) {
                ((HeaderedFragmentNavigator) fragmentNavigator).setRightBtnEnabled(true);
                DialogFactory.showError(getContext(), textMessage);
            }
        });
    }

    /**
     * EventBus payload posted after a successful update so subscribers receive the saved object
     * instead of reloading it.
     */
    public static class UpdatedEntityObject {
        public final EntityObject entityObject;

        UpdatedEntityObject(EntityObject entityObject) {
            this.entityObject = entityObject;
        }
    }

    /**
     * Keeps only attachments whose type equals R.string.type_image, ignoring case, and hands them
     * to the fragment's photos layout. Each attachment's getType() must be non-null, and an empty
     * list clears the header.
     */
    private void updateEntityPhotosHeader(List<Attachment> list) {
        List<Attachment> imageAttachments = new ArrayList<>();
        for (Attachment attachment : list) {
            if (attachment.getType().equalsIgnoreCase(getContext().getString(R.string.type_image))) {
                imageAttachments.add(attachment);
            }
        }
        entityDetailBaseFragment.getPhotosLayout().setPhotosList(imageAttachments);
    }

    /**
     * Updates the count bubble and binds entityObject to the field container. The progress dialog
     * is hidden again 1500 ms later through postDelayed on the scroll container, after the
     * callers' immediate hide.
     */
    private void updateUIFields() {
        entityDetailBaseFragment.updateCountBubble(entityObject);
        entityDetailBaseFragment.getEntityContainer().setEntityObject(entityObject);
        entityDetailBaseFragment.getAssetDetailLayoutScrollContainer().postDelayed(() -> {
            MaterialProgressFactory.hide();
        }, 1500L);
    }

    /**
     * Both calls run without a try block here; the reload callbacks repeat them later inside one.
     */
    private void updateBtnsPermissions() {
        entityDetailBaseFragment.refreshFabImagePermission();
        entityDetailBaseFragment.refreshAddQuickImageButton();
    }

    /**
     * Creates a new object from the form. Unlike updateAssetWS, every signature field is checked:
     * a required one that is null, holds an http or https URL, or points to a missing file blocks
     * the save. The new_asset_view bubble may be null; its scanner image, if any, is sent as
     * "source_image".
     */
    public final void addEntityWS(Bubble new_asset_view) {
        Entity entityDB =
                EntityManager.getEntity(entity.getId());


        String device = Util.getDevice();
        // Same container flags as updateAssetWS, but there is no empty-map shortcut, so a create
        // is sent even with no values.
        HashMap<String, String> fieldValues = (HashMap<String, String>)
                entityDetailBaseFragment.getEntityContainer().getFieldValuesAsString(true, false);

        String entityName = getDefaultName(fieldValues);
        List<Field> singatureFields = new ArrayList<>();
        List<Field> entityFields = entityDB.getFields();

        for (Field field : entityFields) {
            String fieldType = field.getType();
            if (fieldType.equals(CategoryFieldTypes.FIELD_RETURN_TYPE.SignatureField.toString())) {
                singatureFields.add(field);
            }
        }

        //Signature List info
        HashMap<String, String> signatureFiles = new HashMap<>();
        if (singatureFields.size() > 0) {
            for (Field field : singatureFields) {
                // Removed from the text values so the signature travels only as a file. Non-empty
                // values are uploaded whether or not the field is required, and
                // HomeActivity.onSignaturePath is not consulted here.
                String value = fieldValues.remove(field.getKey());
                if (field.getIsRequired() && (value == null || value.contains("http://") || value.contains("https://"))) {
                    DialogFactory.showError(getContext(), "Please sign before saving", "Save");
                    return;
                }
                if (field.getIsRequired() && value != null && !new File(value).exists()) {
                    DialogFactory.showError(getContext(), "Please sign before saving", "Save");
                    return;
                }

                if (value != null && !value.isEmpty()) {
                    signatureFiles.put(field.getKey(), value);
                }
            }
        }
        if (new_asset_view != null &&
            new_asset_view.getSourceImageFromScanner() != null
        ) {
            fieldValues.put("source_image", new_asset_view.getSourceImageFromScanner());
        }

        // Same GPS rule as in updateAssetWS: added only when trackGps is true, and possibly mapped
        // to null.
        if (entityDB.getTrackGps() != null && entityDB.getTrackGps()) {
            String gps = getGpsData();
            fieldValues.put("gps_coordinates", gps);
        }

        // Passes null as the source object id; replicateEntityWS sends the id of the object being
        // copied in this position.
        ApiWebService.EntityObjects.executeCreateEntityObject(true, entity.getId(), null, fieldValues, signatureFiles, device, new Callback<EntityObject>() {

            @Override
            public void showProgress(boolean isShow) {
                if (isShow) {
                    MaterialProgressFactory.show(getApplicationContext(), getApplicationContext().getString(R.string.creating) +
                            entityName);
                } else {
                    MaterialProgressFactory.hide();
                }
            }

            @Override
            public void onLoadDone(boolean isSuccess, EntityObject entityObj) {

                // Local signature images are deleted once the server has accepted the create.
                if (signatureFiles != null && signatureFiles.size() > 0) {
                    for (Map.Entry<String, String> entry : signatureFiles.entrySet()) {
                        String path = entry.getValue();
                        if (path != null) {
                            if (!TextUtils.isEmpty(path)) {
                                Util.deleteSignatureImage(path);
                            }
                        }
                    }
                }
                // The static entityObj is set to the new object in every success case, batch or
                // single.
                EntityDetailBaseFragment.entityObj = entityObj;

                // A positive howManyEntityObjectsToCreate means an action is creating several
                // objects in turn. With a target of 3, each of the first three successes takes the
                // first branch, and only a fourth success would reach the else branch that updates
                // the page and goes back.
                if (entityDetailBaseFragment.howManyEntityObjectsToCreate > 0) {
                    entityDetailBaseFragment.entityObjectsCreated++;
                    if (entityDetailBaseFragment.entityObjectsCreated <= entityDetailBaseFragment.howManyEntityObjectsToCreate) {

                        entityObject = entityObj;

                        if (new_asset_view != null) {
                            new_asset_view.setSourceImageFromScanner(null);
                        }
                        // Uses the activity to attach and upload the queued photos to the newly
                        // created id. Skipped if the server returned no object.
                        if (entityObject != null) {
                            ((INewAssetPhotos) getContext()).doAttach(entityObject.getId());
                            ((INewAssetPhotos) getContext()).doUpload(entityObject.getId());
                        }
                        EntityListBaseFragment.MAKE_WS_CALL = true;
                        Bundle bundle = new Bundle(1);
                        bundle.putBoolean(REFRESH, true);
                        EventBus.getDefault().post(bundle);

                        entityDetailBaseFragment.updateCounterForCreatedEntityFromAction();
                        // Fields are cleared only from the second creation onward, so the first
                        // form keeps its input.
                        if (entityDetailBaseFragment.entityObjectsCreated > 1) {
                            entityDetailBaseFragment.deleteFieldInformationInsideCreationScreen();
                        }

                        // Resets the count and clears the photo and document queues after this
                        // object's attach and upload calls have been made.
                        resetImageData();

                    } else {
                        entityDetailBaseFragment.updatePage();
                        entityDetailBaseFragment.goBackIfPossible();
                    }
                } else {
                    // In the single-create path the SessionGeneralClass queues are cleared before
                    // doAttach and doUpload are called, the reverse of the batch branch.
                    SessionGeneralClass.needToAttachIds.clear();
                    SessionGeneralClass.needToUploadPhotos.clear();

                    // The new object replaces the stored one, then the activity attaches and
                    // uploads to its id, the list is flagged to refetch, the screen goes back and
                    // REFRESH is posted.
                    entityObject = entityObj;

                    if (new_asset_view != null) {
                        new_asset_view.setSourceImageFromScanner(null);
                    }
                    if (entityObject != null) {
                        ((INewAssetPhotos) getContext()).doAttach(entityObject.getId());
                        ((INewAssetPhotos) getContext()).doUpload(entityObject.getId());
                    }
                    EntityListBaseFragment.MAKE_WS_CALL = true;
                    entityDetailBaseFragment.goBackIfPossible();

                    Bundle bundle = new Bundle(1);
                    bundle.putBoolean(REFRESH, true);
                    EventBus.getDefault().post(bundle);
                }
            }

            @Override
            public Context getApplicationContext() {
                return EntityDetailPresenter.this.getContext();
            }

            // Clears any scanner image on the bubble and re-enables the header button so the user
            // can retry.
            @Override
            public void onError(String textMessage, int code) {
                if (new_asset_view != null) {
                    new_asset_view.setSourceImageFromScanner(null);
                }
                ((HeaderedFragmentNavigator) fragmentNavigator).setRightBtnEnabled(true);
                DialogFactory.showError(getApplicationContext(), textMessage);
            }

        });
    }

    /**
     * Formats the last known location as "[longitude,latitude]", longitude first. For example,
     * longitude 2.35 and latitude 48.85 give "[2.35,48.85]". Returns null when
     * HomeActivity.mCurrentLocation is null.
     */
    private String getGpsData() {
        String gps = null;
        Location mLocation = HomeActivity.mCurrentLocation;
        if (mLocation != null) {
            gps = "[" +
                    mLocation.getLongitude() + "," +
                    mLocation.getLatitude() +
                    "]";
        }
        return gps;
    }

    /**
     * Resets the fragment's count, clears both SessionGeneralClass queues and the document
     * attachment queue, and hides the new-asset bubble if it exists. INVISIBLE keeps the bubble's
     * layout space.
     */
    private void resetImageData() {
        entityDetailBaseFragment.count = 0;
        SessionGeneralClass.needToAttachIds.clear();
        SessionGeneralClass.needToUploadPhotos.clear();
        entityDetailBaseFragment.resetDocAttachmentQueue();
        View bubble_new_asset = entityDetailBaseFragment.bubble_new_asset;
        if (bubble_new_asset != null) {
            bubble_new_asset.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * True once the number of replicas created equals the number requested. It uses equality, so a
     * count that ran past the target would not count as complete.
     */
    private boolean checkIfReplicationCompleted() {
        return entityDetailBaseFragment.replicationCreated ==
                entityDetailBaseFragment.howManyReplicationsToCreate;
    }

    private boolean checkIfEntitiyCreationFromActionCompleted() {
        return entityDetailBaseFragment.entityObjectsCreated ==
                entityDetailBaseFragment.howManyEntityObjectsToCreate;
    }

    /**
     * Creates a copy of the current object, sending its id as the source. Each success counts one
     * replica and either starts the next one or goes back. With two requested, the first success
     * gives 1 of 2 and calls startReplicateProcess again; the second gives 2 of 2 and goes back.
     */
    public final void replicateEntityWS() {
        String entityId = this.entity.getId();
        Entity entityDB = EntityManager.getEntity(entityId);
        String device = Util.getDevice();

        // The container flags (false, true) differ from those used by update and create.
        HashMap<String, String> fieldValues = (HashMap<String, String>)
                entityDetailBaseFragment.getEntityContainer().getFieldValuesAsString(false, true);

        String entityName = getDefaultName(fieldValues);

        // An empty string, not null, is sent as the source id when there is no current object or
        // it has no id.
        String entityObjectId = "";

        if (this.entityObject != null) {
            if (this.entityObject.getId() != null) {
                entityObjectId = this.entityObject.getId();
            }
        }

        List<Field> signatureFields = new ArrayList<>();
        List<Field> entityFields = entityDB.getFields();

        // Every signature field is handled, with the same required-signature checks as
        // addEntityWS.
        for (Field field : entityFields) {
            String fieldType = field.getType();
            if (fieldType.equals(CategoryFieldTypes.FIELD_RETURN_TYPE.SignatureField.toString())) {
                signatureFields.add(field);
            }
        }

        //Signature List info
        HashMap<String, String> signatureFilesList = new HashMap<>();
        if (signatureFields.size() > 0) {
            for (Field field : signatureFields) {
                String value = fieldValues.remove(field.getKey());
                if (field.getIsRequired() && (value == null || value.contains("http://") || value.contains("https://"))) {
                    DialogFactory.showError(getContext(), "Please sign before saving", "Save");
                    return;
                }
                if (field.getIsRequired() && value != null && !new File(value).exists()) {
                    DialogFactory.showError(getContext(), "Please sign before saving", "Save");
                    return;
                }

                if (value != null && !value.isEmpty()) {
                    signatureFilesList.put(field.getKey(), value);
                }
            }
        }


        ApiWebService.EntityObjects.executeCreateEntityObject(true, entity.getId(), entityObjectId, fieldValues, signatureFilesList, device, new Callback<EntityObject>() {

            @Override
            public Context getApplicationContext() {
                return EntityDetailPresenter.this.getContext();
            }

            // Re-enables the header button and shows the error. The replica count is not advanced,
            // so the batch stops here.
            @Override
            public void onError(String textMessage, int code) {
                ((HeaderedFragmentNavigator) fragmentNavigator).setRightBtnEnabled(true);
                DialogFactory.showError(getContext(), textMessage);
            }

            @Override
            public void showProgress(boolean isShow) {
                if (isShow) {
                    MaterialProgressFactory.show(getContext(), getContext().getString(R.string.replicating) +
                            entityName);
                } else {
                    MaterialProgressFactory.hide();
                }
            }

            // Does not look at isSuccess, does not replace entityObject, posts no EventBus event
            // and does not hide the progress itself.
            @Override
            public void onLoadDone(boolean isSuccess, EntityObject entityObj) {

                if (signatureFilesList != null && signatureFilesList.size() > 0) {
                    for (Map.Entry<String, String> entry : signatureFilesList.entrySet()) {
                        String path = entry.getValue();
                        if (path != null) {
                            if (!TextUtils.isEmpty(path)) {
                                Util.deleteSignatureImage(path);
                            }
                        }
                    }
                }

                EntityListBaseFragment.MAKE_WS_CALL = true;


                // The count is advanced before the check, so the last success sees equal counts
                // and goes back.
                entityDetailBaseFragment.replicationCreated++;
                if(!checkIfReplicationCompleted()){
                    entityDetailBaseFragment.startReplicateProcess();
                }else{
                        entityDetailBaseFragment.goBackIfPossible();
                    }
            }

        });
    }

    /**
     * Deletes entityObj with the given reason. On true the list is flagged to refetch and the
     * fragment's back handling runs; on false nothing happens. A null Boolean result would throw
     * when unboxed.
     */
    public final void callDeteleteEntityWS(EntityObject entityObj, String reason) {
        ApiWebService.EntityObjects.executeDeleteEntityObject(true, entityObj.getId(), reason, new Callback<Boolean>() {

            @Override
            public Context getApplicationContext() {
                return EntityDetailPresenter.this.getContext();
            }

            @Override
            public void onError(String textMessage, int code) {
                DialogFactory.showError(getContext(), textMessage);
            }

            @Override
            public void showProgress(boolean isShow) {
                if (isShow) {
                    // The label uses the presenter's entityObject field, not the entityObj
                    // argument, so it names the screen's current object.
                    String name = getDefaultName(entityObject);
                    MaterialProgressFactory.show(getContext(), getContext().getString(R.string.delete_entity_prefix) + " " +
                            name);
                } else {
                    MaterialProgressFactory.hide();
                }
            }

            @Override
            public void onLoadDone(boolean isSuccess, Boolean isDeleted) {
                if (isDeleted) {
                    EntityListBaseFragment.MAKE_WS_CALL = true;
                    entityDetailBaseFragment.onBackPressed();
                }
            }

        });
    }

    /**
     * Removes an attachment from the object. A non-null result sets REFRESHING_ATTACHEMENTS before
     * the reload, so getEntityDetailsWS only refreshes the photo header. A null result triggers no
     * reload.
     */
    public final void callDetach(final String entityObjectId, String attachId) {
        ApiWebService.Attachments.executeDetachFromEntityObject(true, entityObjectId, attachId, new Callback<Attachment>() {

            @Override
            public Context getApplicationContext() {
                return EntityDetailPresenter.this.getContext();
            }

            @Override
            public void onError(String textMessage, int code) {
                DialogFactory.showError(getApplicationContext(), textMessage);
            }

            @Override
            public void showProgress(boolean isShow) {
                if (isShow) {
                    MaterialProgressFactory.show(getApplicationContext(), getContext().getString(R.string.detaching));
                } else {
                    MaterialProgressFactory.hide();
                }
            }

            @Override
            public void onLoadDone(boolean isSuccess, Attachment attachmentOut) {
                if (attachmentOut != null) {
                    EntityDetailBaseFragment.REFRESHING_ATTACHEMENTS = true;
                    getEntityDetailsWS();
                }
            }

        });
    }

    /**
     * MAKE_WS_CALL is set before the request is sent, so the list is marked for refetch even if
     * the delete fails. The single id is wrapped in a one-element array for the batch delete call.
     */
    public final void callDelete(String attachmentId) {
        EntityListBaseFragment.MAKE_WS_CALL = true;
        ApiWebService.Attachments.executeDeleteAttachments(true, new String[]{attachmentId}, new Callback<Boolean>() {

            @Override
            public Context getApplicationContext() {
                return EntityDetailPresenter.this.getContext();
            }

            @Override
            public void onError(String textMessage, int code) {
                DialogFactory.showError(getContext(), textMessage);
            }

            @Override
            public void showProgress(boolean isShow) {
                if (isShow) {
                    MaterialProgressFactory.show(getContext());
                } else {
                    MaterialProgressFactory.hide();
                }
            }

            @Override
            public void onLoadDone(boolean isSuccess, Boolean aBoolean) {
                // On true, the same attachment-only reload as callDetach runs. A null Boolean
                // would throw when unboxed.
                if (aBoolean) {
                    EntityDetailBaseFragment.REFRESHING_ATTACHEMENTS = true;
                    getEntityDetailsWS();
                }
            }
        });
    }

    /**
     * Has no body; calling it releases nothing held by the presenter.
     */
    public void destroy() {

    }

}
