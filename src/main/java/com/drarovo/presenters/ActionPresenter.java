/*
 * Static helpers that each start one ApiWebService request about actions, action objects or entity
 * objects and plug an anonymous Callback into it. The callback hands back the caller's Context,
 * shows a server error in a DialogFactory dialog, drives the shared MaterialProgressFactory
 * spinner, and forwards the loaded result to a caller-supplied listener interface. Nothing is
 * returned directly: results arrive only through the listener, and no listener here is called from
 * onError. callGetActionsWS chains into callGetEmbeddedActionsWS, filling the shared ActionManager
 * in two steps before its listener fires. The group create and return methods report how many
 * field value ids were submitted, and two of them delete local signature image files once their
 * request completes.
 */
package com.drarovo.presenters;

import android.content.Context;
import android.text.TextUtils;

import com.drarovo.R;
import com.drarovo.sdk.ApiWebService;
import com.drarovo.sdk.data.dao.Action;
import com.drarovo.sdk.data.dao.ActionObject;
import com.drarovo.sdk.data.dao.ActionObjectValidate;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.data.dto.ActionCalculationFields;
import com.drarovo.sdk.data.dto.LinkedActionData;
import com.drarovo.sdk.data.gson.GsonActionObject;
import com.drarovo.sdk.data.gson.GsonActionObjectValidate;
import com.drarovo.sdk.data.gson.GsonMessage;
import com.drarovo.sdk.data.gson.MappedValueForAction;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.webservice.calls.callback.Callback;
import com.drarovo.ui.ActionManager;
import com.drarovo.ui.widgets.MaterialProgressFactory;
import com.drarovo.utils.DialogFactory;
import com.drarovo.utils.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Every member is static and the class declares no fields. The only state these methods share
 * lives elsewhere: the process-wide spinner in MaterialProgressFactory and the action list held by
 * ActionManager.
 */
public class ActionPresenter extends CommonPresenter {

    /**
     * Loads calculated field values for an action against an entity object. A null entityObjectId
     * returns at once without a request, so the callback never fires.
     */
    public static void getActionCalculationFieldValues(Context baseContext, String entityObjectId, String actionId,
                                                       final CommonPresenter.OnLoadActionCalculationFieldslCallback callback) {
        if (entityObjectId == null) return;

        final Context context = baseContext;

        // showProgress here only ever shows the spinner and ignores false, so hiding is left to
        // onError and onLoadDone. Each of them hides it before showing a dialog or calling back;
        // without that the spinner would stay on screen.
        ApiWebService.ActionObjects.executeGetActionCalculationFieldValues(true, entityObjectId, actionId, new Callback<ActionCalculationFields>() {
            @Override
            public Context getApplicationContext() {
                return context;
            }

            @Override
            public void onError(String message, int code) {
                MaterialProgressFactory.hide();
                DialogFactory.showError(getApplicationContext(), message);
            }

            @Override
            public void showProgress(boolean show) {
                if (show) {
                    MaterialProgressFactory.show(getApplicationContext());
                }
            }

            @Override
            public void onLoadDone(boolean success, ActionCalculationFields actionCalculationFields) {
                MaterialProgressFactory.hide();

                if (callback != null) {
                    callback.onActionCalculationFieldsDone(actionCalculationFields);
                }
            }
        });
    }

    /**
     * Loads one entity object by entityId and entityObjectId and passes it to
     * onLoadEntityDetailDone. As in getActionCalculationFieldValues, a null entityObjectId returns
     * before any request, so neither the spinner nor the listener is ever triggered.
     */
    public static void getEntityDetail(Context baseContext, String entityId, String entityObjectId,
                                       final OnLoadEntityDetailCallback callback) {
        if (entityObjectId == null) return;

        final Context context = baseContext;

        ApiWebService.EntityObjects.executeGetEntityObject(true, entityId, entityObjectId, new Callback<EntityObject>() {
            @Override
            public Context getApplicationContext() {
                return context;
            }

            // The spinner is hidden here as well as in onLoadDone, because showProgress below
            // never hides it.
            @Override
            public void onError(String message, int code) {
                MaterialProgressFactory.hide();
                DialogFactory.showError(getApplicationContext(), message);
            }

            @Override
            public void showProgress(boolean show) {
                if (show) {
                    MaterialProgressFactory.show(getApplicationContext());
                }
            }

            @Override
            public void onLoadDone(boolean success, EntityObject entityObject) {
                MaterialProgressFactory.hide();

                if (callback != null) {
                    callback.onLoadEntityDetailDone(entityObject);
                }
            }
        });
    }

    /**
     * Listener for updateActionObject; it receives whatever ActionObject the update request
     * returns.
     */
    public interface OnUpdateActionObject {
        void onUpdateActionObjectDone(ActionObject actionObject);
    }

    /**
     * Counterpart of OnUpdateActionObject with the same method name, taking an
     * ActionObjectValidate instead of an ActionObject.
     */
    public interface OnUpdateActionObjectValidate {
        void onUpdateActionObjectDone(ActionObjectValidate actionObject);
    }

    /**
     * Fetches one page of action objects for an entity, narrowed by textFilter, and passes the
     * list as received, which may be null or empty, to onActionObjectsLoadDone. showProgress is
     * empty, so no spinner appears for this request. On error only the dialog is shown.
     */
    public static void callGetActionObjectsWS(Context baseContext, String entityId, int pageNumber, Boolean returnAll, String textFilter,
                                              final OnLoadActionObjectsCallbacks callback) {
        final Context context = baseContext;

        ApiWebService.ActionObjects.executeGetActionObjects(true,
                entityId, pageNumber, returnAll, textFilter, new Callback<List<ActionObject>>() {
                    @Override
                    public Context getApplicationContext() {
                        return context;
                    }

                    @Override
                    public void onError(String message, int code) {
                        DialogFactory.showError(getApplicationContext(), message);
                    }

                    @Override
                    public void showProgress(boolean show) {
                    }

                    @Override
                    public void onLoadDone(boolean newData, List<ActionObject> result) {
                        if (callback != null) {
                            callback.onActionObjectsLoadDone(result);
                        }
                    }
                });
    }

    /**
     * Loads the action list in two chained requests. This one passes false as the second flag and
     * stores its reply with ActionManager.setAllActions. callGetEmbeddedActionsWS then repeats the
     * call with true and adds that reply. The listener is reached only from the second request, so
     * it runs after both stores, and it receives only the second list. If either request fails,
     * the error dialog appears and the listener never fires.
     */
    public static void callGetActionsWS(Context baseContext, CommonPresenter.OnLoadActionsCallbacks callback) {
        final Context context = baseContext;
        ApiWebService.Actions.executeGetActions(true, false, new Callback<List<Action>>() {
            @Override
            public Context getApplicationContext() {
                return context;
            }

            @Override
            public void onError(String message, int code) {
                DialogFactory.showError(getApplicationContext(), message);
            }

            @Override
            public void showProgress(boolean show) {

            }

            @Override
            public void onLoadDone(boolean newData, final List<Action> result) {
                ActionManager.setAllActions(result);
                // Started from inside onLoadDone so the second list is added only after
                // setAllActions has stored the first; issuing both at once would leave the order
                // of the two stores open.
                callGetEmbeddedActionsWS(context, callback);
            }
        });
    }

    /**
     * Sends the same action-object request as callGetActionObjectsWS but reports a single object
     * instead of the list. No spinner is shown, and on error the listener is not called.
     */
    public static void callGetRecentObjectWS(Context baseContext, String entityId, int pageNumber, Boolean returnAll, String textFilter,
                                             final OnLoadRecentCallbacks callback) {
        final Context context = baseContext;

        ApiWebService.ActionObjects.executeGetActionObjects(true,
                entityId, pageNumber, returnAll, textFilter, new Callback<List<ActionObject>>() {
                    @Override
                    public Context getApplicationContext() {
                        return context;
                    }

                    @Override
                    public void onError(String message, int code) {
                        DialogFactory.showError(getApplicationContext(), message);
                    }

                    @Override
                    public void showProgress(boolean show) {
                    }

                    @Override
                    public void onLoadDone(boolean newData, List<ActionObject> result) {
                        if (callback != null) {
                            // Picks the first element of the page: a reply [a, b] yields a, while
                            // a null or empty reply yields null, which onActionObjectLoadDone must
                            // accept.
                            ActionObject object = (result != null && !result.isEmpty()) ? result.get(0) : null;
                            callback.onActionObjectLoadDone(object);
                        }
                    }
                });
    }


    /**
     * Requests a report URL for the given action, report id and type, and hands the string to the
     * listener. No spinner is shown. The received URL is also printed to standard error.
     */
    public static void callGetExtraCallReportUrl(Context baseContext, String actionId, String reportId, String type,
                                                 final OnReportUrlReceived callback) {
        final Context context = baseContext;

        ApiWebService.ActionObjects.executeGetExtraCallReportUrl(true, actionId, reportId, type,
                        new Callback<String>() {
                            @Override
                            public Context getApplicationContext() {
                                return context;
                            }

                            @Override
                            public void onError(String message, int code) {
                                DialogFactory.showError(getApplicationContext(), message);
                            }

                            @Override
                            public void showProgress(boolean show) {
                            }

                            @Override
                            public void onLoadDone(boolean newData, String result) {
                                System.err.println(" received url " + result);
                                // callback must be non-null here, since it is invoked without the
                                // null check the other methods use.
                                callback.onReportUrlReceived(result);
                            }
                        });
    }

    /**
     * Deletes one action object of an entity. Unlike the load methods above, the spinner, with a
     * fixed message, is both shown and hidden through showProgress, so onError and onLoadDone
     * leave it alone. The listener receives the ActionObject the delete call returns.
     */
    public static void callDeleteAction(Context baseContext, String entityId, String actionObjectId,
                                        final OnDeleteActionObject callback) {
        final Context context = baseContext;

        ApiWebService.ActionObjects.executeDeleteActionObject(true, entityId, actionObjectId, new Callback<ActionObject>() {
            @Override
            public Context getApplicationContext() {
                return context;
            }

            @Override
            public void onError(String message, int code) {
                DialogFactory.showError(getApplicationContext(), message);
            }

            @Override
            public void showProgress(boolean show) {
                if (show) {
                    MaterialProgressFactory.show(getApplicationContext(), "Deleting action object");
                } else {
                    MaterialProgressFactory.hide();
                }
            }

            @Override
            public void onLoadDone(boolean success, ActionObject actionObject) {
                if (callback != null) {
                    callback.onDeleteActionObjectDone(actionObject);
                }
            }
        });
    }

    /**
     * Second step of callGetActionsWS, passing true as the second flag. Only a non-empty reply is
     * added to ActionManager, so a null or empty reply leaves the list stored by setAllActions as
     * it was. The listener is still called, with that null or empty list.
     */
    private static void callGetEmbeddedActionsWS(Context baseContext, CommonPresenter.OnLoadActionsCallbacks callback) {
        final Context context = baseContext;
        ApiWebService.Actions.executeGetActions(true, true, new Callback<List<Action>>() {
            @Override
            public Context getApplicationContext() {
                return context;
            }

            @Override
            public void onError(String message, int code) {
                DialogFactory.showError(getApplicationContext(), message);
            }

            @Override
            public void showProgress(boolean show) {

            }

            @Override
            public void onLoadDone(boolean newData, final List<Action> result) {
                if (result != null && !result.isEmpty()) {
                    ActionManager.addActions(result);
                }
                if (callback != null) {
                    callback.onActionsLoadDone(result);
                }
            }
        });
    }

    /**
     * Asks for the field values of an entity mapped from the action oldActionId to the action
     * actionId, and forwards the MappedValueForAction reply to the listener. No spinner is shown,
     * and errors end in the dialog only.
     */
    public static void callGetMappedActionsWS(Context baseContext, String entityId,
                                              String oldActionId, String actionId,
                                              final OnLoadFieldMappedValuesActionCallbacks callback) {
        final Context context = baseContext;
        ApiWebService.Actions.executeGetMappedFieldsFromActionValues(true, entityId,
                oldActionId, actionId, new Callback<MappedValueForAction>() {
                    @Override
                    public Context getApplicationContext() {
                        return context;
                    }

                    @Override
                    public void onError(String message, int code) {
                        DialogFactory.showError(getApplicationContext(), message);
                    }

                    @Override
                    public void showProgress(boolean show) {

                    }

                    @Override
                    public void onLoadDone(boolean newData, final MappedValueForAction result) {
                        if (callback != null) {
                            callback.onMappedValuesLoadDone(result);
                        }
                    }
                });
    }

    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~ Create Multiple Action Object ~~~~~~~~~~~~~~~~~~~~~~~~~~~
    public interface OnCreateMultipleActionObject {
        /**
         * actionObjectCount is the size of the caller's list of field value ids, not a figure from
         * the server. actionObject can be null, because returnMultipleActionObject always passes
         * null.
         */
        void onCreateMultipleActionObjectDone(int actionObjectCount, ActionObject actionObject);
    }

    /**
     * Listener for callDeleteAction; it receives the ActionObject returned by the delete request.
     */
    public interface OnDeleteActionObject {
        void onDeleteActionObjectDone(ActionObject actionObject);
    }


    /**
     * Creates one action for several field values in a single request. The action name is looked
     * up in ActionManager before sending, only to build the progress text. mBitmapImageList maps
     * keys to local signature image paths that travel with the request. These files are deleted
     * only when onLoadDone runs; on error they stay on disk.
     */
    public static void createMultipleActionObject(String entityId, Context baseContext, List<String> listOfFieldValueIds,
                                                  String actionId, String message,
                                                  HashMap<String, String> mColFiedlValueAssociation,
                                                  Map<String, Map<String, String>> mColNodeUsersAssociation,
                                                  HashMap<String, String> mBitmapImageList,
                                                  final OnCreateMultipleActionObject callback) {
        final Context context = baseContext;
        final String actionName = ActionManager.getActionName(actionId);

        ApiWebService.ActionObjects.
                executeCreateMultipleActionObject(entityId, true, listOfFieldValueIds, actionId,
                        message, mColFiedlValueAssociation, mColNodeUsersAssociation, mBitmapImageList,
                        new Callback<ActionObject>() {
                            @Override
                            public Context getApplicationContext() {
                                return context;
                            }

                            @Override
                            public void onError(String message, int code) {
                                DialogFactory.showError(getApplicationContext(), message);
                            }

                            @Override
                            public void showProgress(boolean show) {
                                if (show) {
                                    MaterialProgressFactory.show(getApplicationContext(), "Creating " + actionName + " action.");
                                } else {
                                    MaterialProgressFactory.hide();
                                }
                            }

                            @Override
                            public void onLoadDone(boolean newData, ActionObject result) {

                                LogService.toast(getApplicationContext(), "Group action created !");

                                // remove the signature images that were uploaded
                                if (mBitmapImageList != null && mBitmapImageList.size() > 0) {
                                    // Only the values are used, as file paths; keys are ignored.
                                    // Null or empty paths are skipped.
                                    for (Map.Entry<String, String> entry : mBitmapImageList.entrySet()) {
                                        String signaturePath = entry.getValue();
                                        if (signaturePath != null && !TextUtils.isEmpty(signaturePath)) {
                                            Util.deleteSignatureImage(signaturePath);
                                        }
                                    }
                                }

                                // Hidden here before the listener runs, independently of any
                                // showProgress(false) call.
                                MaterialProgressFactory.hide();

                                if (callback != null) {
                                    // The count comes from the caller's list, not from the reply:
                                    // three field value ids give 3, and a null list gives 0.
                                    callback.onCreateMultipleActionObjectDone(
                                            listOfFieldValueIds != null ? listOfFieldValueIds.size() : 0, result);
                                }
                            }
                        });
    }

    /**
     * Variant that sends a prepared JSONObject plus a map of RequestBody parts, and passes false
     * as the first flag where the other requests here pass true. No toast is shown. When the
     * request completes, signature files are deleted as in createMultipleActionObject and the
     * reply's GsonMessage goes to onCreatVariableActionObjectDone.
     */
    public static void createMultipleVariableActionObject(Context baseContext, String actionId,
                                                          JSONObject object, HashMap<String, RequestBody> map,
                                                          HashMap<String, String> mBitmapImageList,
                                                          final OnCreateVariableActionObject callback) {

        final Context context = baseContext;
        final String actionName = ActionManager.getActionName(actionId);

        ApiWebService.ActionObjects.
                executeCreateMultipleVariableActionObject(false, actionId, object, map, mBitmapImageList,
                        new Callback<GsonMessage>() {

                            @Override
                            public Context getApplicationContext() {
                                return context;
                            }

                            @Override
                            public void onError(String message, int code) {
                                DialogFactory.showError(getApplicationContext(), message);
                            }

                            @Override
                            public void showProgress(boolean show) {
                                if (show) {
                                    // The text is the R.string.creating resource, the action name
                                    // and the R.string.action resource joined with no added
                                    // spaces, so any spacing must come from the two resources.
                                    MaterialProgressFactory.show(getApplicationContext(), getApplicationContext().getString(R.string.creating)
                                            + actionName + getApplicationContext().getString(R.string.action));
                                } else {
                                    MaterialProgressFactory.hide();
                                }
                            }

                            @Override
                            public void onLoadDone(boolean newData, GsonMessage result) {
                                // remove the signature images that were uploaded
                                if (mBitmapImageList != null && mBitmapImageList.size() > 0) {
                                    for (Map.Entry<String, String> entry : mBitmapImageList.entrySet()) {
                                        String signaturePath = entry.getValue();
                                        if (signaturePath != null && !TextUtils.isEmpty(signaturePath)) {
                                            Util.deleteSignatureImage(signaturePath);
                                        }
                                    }
                                }

                                MaterialProgressFactory.hide();

                                if (callback != null) {
                                    callback.onCreatVariableActionObjectDone(result);
                                }
                            }
                        });
    }

    /**
     * Same request shape as createMultipleActionObject but the reply is an ActionObjectValidate.
     * After completion the files named in mBitmapImageList are left on disk, since only the toast,
     * spinner and listener steps run.
     */
    public static void createMultipleActionObjectValidate(String entityId, Context baseContext, List<String> listOfFieldValueIds,
                                                          String actionId, String message,
                                                          HashMap<String, String> mColFiedlValueAssociation,
                                                          Map<String, Map<String, String>> mColNodeUsersAssociation,
                                                          HashMap<String, String> mBitmapImageList,
                                                          final OnCreateMultipleActionObjectValidate callback) {

        final Context context = baseContext;
        final String actionName = ActionManager.getActionName(actionId);

        ApiWebService.ActionObjects.
                executeCreateMultipleActionObjectValidate(entityId, true, listOfFieldValueIds, actionId,
                        message, mColFiedlValueAssociation, mColNodeUsersAssociation, mBitmapImageList,
                        new Callback<ActionObjectValidate>() {
                            @Override
                            public Context getApplicationContext() {
                                return context;
                            }

                            @Override
                            public void onError(String message, int code) {
                                DialogFactory.showError(getApplicationContext(), message);
                            }

                            @Override
                            public void showProgress(boolean show) {
                                if (show) {
                                    MaterialProgressFactory.show(getApplicationContext(), "Creating " + actionName + " action.");
                                } else {
                                    MaterialProgressFactory.hide();
                                }
                            }

                            @Override
                            public void onLoadDone(boolean newData, ActionObjectValidate result) {

                                LogService.toast(getApplicationContext(), "Group action created !");

                                MaterialProgressFactory.hide();

                                if (callback != null) {
                                    // Count is derived as in createMultipleActionObject: the size
                                    // of listOfFieldValueIds, or 0 when it is null.
                                    callback.onCreateMultipleActionObjectDone(
                                            listOfFieldValueIds != null ? listOfFieldValueIds.size() : 0, result);
                                }
                            }
                        });
    }

    public interface OnCreateMultipleActionObjectValidate {
        void onCreateMultipleActionObjectDone(int actionObjectCount, ActionObjectValidate actionObject);
    }

    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~ Return Multiple Action Object ~~~~~~~~~~~~~~~~~~~~~~~~~~~

    public static void returnMultipleActionObject(String entityId, Context baseContext, List<String> listOfFieldValueIds,
                                                  String actionId, HashMap<String, String> mColFiedlValueAssociation,
                                                  Map<String, Map<String, String>> mColNodeUsersAssociation,
                                                  Map<String, String> mColNodesAssociation,
                                                  String message,
                                                  HashMap<String, String> mBitmapImageList,
                                                  final OnCreateMultipleActionObject callback) {
        // Sends field values back for a group action, together with user associations per node and
        // the node associations in mColNodesAssociation. The action name is looked up only for the
        // progress text, and signature files are not deleted afterwards.
        final Context context = baseContext;
        final String actionName = ActionManager.getActionName(actionId);

        ApiWebService.ActionObjects.
                executeReturnMultipleActionObject(entityId, true, listOfFieldValueIds, actionId,
                        mColFiedlValueAssociation, mColNodeUsersAssociation, mColNodesAssociation,
                        message, mBitmapImageList,
                        new Callback<GsonActionObject>() {
                            @Override
                            public Context getApplicationContext() {
                                return context;
                            }

                            @Override
                            public void onError(String message, int code) {
                                DialogFactory.showError(getApplicationContext(), message);
                            }

                            @Override
                            public void showProgress(boolean show) {
                                if (show) {
                                    MaterialProgressFactory.show(getApplicationContext(), getApplicationContext().getString(R.string.creating)
                                            + actionName + getApplicationContext().getString(R.string.action));
                                } else {
                                    MaterialProgressFactory.hide();
                                }
                            }

                            @Override
                            public void onLoadDone(boolean newData, GsonActionObject result) {

                                LogService.toast(getApplicationContext(), "Group action returned !");

                                MaterialProgressFactory.hide();

                                if (callback != null) {
                                    // The GsonActionObject reply is not forwarded: the listener
                                    // gets the submitted id count and a null object, so
                                    // implementations must accept null here.
                                    callback.onCreateMultipleActionObjectDone(
                                            listOfFieldValueIds != null ? listOfFieldValueIds.size() : 0, null);
                                }
                            }
                        });
    }

    /**
     * Validate counterpart of returnMultipleActionObject. The listener receives only the submitted
     * id count and a new ActionObjectValidate built from the reply's success value; no other reply
     * data is passed on and no signature files are deleted.
     */
    public static void returnMultipleActionObjectValidate(String entityId, Context baseContext, List<String> listOfFieldValueIds,
                                                  String actionId, HashMap<String, String> mColFiedlValueAssociation,
                                                  Map<String, Map<String, String>> mColNodeUsersAssociation,
                                                  Map<String, String> mColNodesAssociation,
                                                  String message,
                                                  HashMap<String, String> mBitmapImageList,
                                                  final OnCreateMultipleActionObjectValidate callback) {
        final Context context = baseContext;
        final String actionName = ActionManager.getActionName(actionId);

        ApiWebService.ActionObjects.
                executeReturnMultipleActionObjectValidate(entityId, true, listOfFieldValueIds, actionId,
                        mColFiedlValueAssociation, mColNodeUsersAssociation, mColNodesAssociation,
                        message, mBitmapImageList,
                        new Callback<GsonActionObjectValidate>() {
                            @Override
                            public Context getApplicationContext() {
                                return context;
                            }

                            @Override
                            public void onError(String message, int code) {
                                DialogFactory.showError(getApplicationContext(), message);
                            }

                            @Override
                            public void showProgress(boolean show) {
                                if (show) {
                                    MaterialProgressFactory.show(getApplicationContext(), getApplicationContext().getString(R.string.creating)
                                            + actionName + getApplicationContext().getString(R.string.action));
                                } else {
                                    MaterialProgressFactory.hide();
                                }
                            }

                            @Override
                            public void onLoadDone(boolean newData, GsonActionObjectValidate result) {
                                LogService.toast(getApplicationContext(), "Group action returned !");

                                MaterialProgressFactory.hide();

                                if (callback != null) {
                                    callback.onCreateMultipleActionObjectDone(
                                            listOfFieldValueIds != null ? listOfFieldValueIds.size() : 0, new ActionObjectValidate(result.getSuccess()));
                                }
                            }
                        });
    }

    /**
     * Updates one entity object through an action. Unlike the create methods, the action name
     * arrives as a parameter instead of being looked up in ActionManager, and it is used only in
     * the progress text. The field value map, the signature images and linkedActionData are handed
     * straight to the request. Signature files are not deleted here.
     */
    public static void updateActionObject(Context baseContext, String actionName,
                                          String actionId, String entityId, String entityObjectId,
                                          HashMap<String, String> mColFiedlValueAssociation,
                                          HashMap<String, String> mBitmapImageList,
                                          LinkedActionData linkedActionData,
                                          final OnUpdateActionObject callback) {
        final Context context = baseContext;

        ApiWebService.ActionObjects.
                executeUpdateActionObject(true, actionId,
                        entityId, entityObjectId, mColFiedlValueAssociation, mBitmapImageList,
                        linkedActionData,
                        new Callback<ActionObject>() {
                            @Override
                            public Context getApplicationContext() {
                                return context;
                            }

                            @Override
                            public void onError(String message, int code) {
                                DialogFactory.showError(getApplicationContext(), message);
                            }

                            @Override
                            public void showProgress(boolean show) {
                                if (show) {
                                    // Built like the create text: the R.string.updating resource,
                                    // the action name and R.string.action joined with no added
                                    // spaces.
                                    MaterialProgressFactory.show(getApplicationContext(), getApplicationContext().getString(R.string.updating)
                                            + actionName + getApplicationContext().getString(R.string.action));
                                } else {
                                    MaterialProgressFactory.hide();
                                }
                            }

                            @Override
                            public void onLoadDone(boolean newData, ActionObject result) {

                                // Hidden explicitly before the listener runs, in addition to
                                // showProgress(false).
                                MaterialProgressFactory.hide();

                                if (callback != null) {
                                    callback.onUpdateActionObjectDone(result);
                                }
                            }
                        });
    }

    /**
     * Listener for createMultipleVariableActionObject; it receives the GsonMessage from the
     * server.
     */
    public interface OnCreateVariableActionObject {
        void onCreatVariableActionObjectDone(GsonMessage object);
    }
}
