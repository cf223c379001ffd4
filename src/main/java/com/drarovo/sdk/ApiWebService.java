/*
 * Exposes the SDK's web-service operations as static methods, grouped by domain into final classes
 * nested in an interface, so callers reach them as ApiWebService.Users.executeGetUsers and the
 * like without creating an instance. Nearly every method forwards its arguments to a matching
 * nested call object in the webservice.calls package. Each such call passes along a
 * showProgressDialog flag and a typed Callback, and every method here returns void, so any result
 * comes back only through that callback. No mutable state is kept between calls. A few methods do
 * more than forward: some reorder arguments for the callee, the unfiltered overloads pass null, a
 * missing attachment id becomes an empty string, and several NewAudits methods choose between the
 * template call and the audit call by a boolean.
 */
package com.drarovo.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.drarovo.sdk.data.dao.Action;
import com.drarovo.sdk.data.dao.ActionObject;
import com.drarovo.sdk.data.dao.ActionObjectValidate;
import com.drarovo.sdk.data.dao.AllSettings;
import com.drarovo.sdk.data.dao.Attachment;
import com.drarovo.sdk.data.dao.Audit;
import com.drarovo.sdk.data.dao.AuditEntry;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.data.dao.Notification;
import com.drarovo.sdk.data.dao.Scan;
import com.drarovo.sdk.data.dao.Status;
import com.drarovo.sdk.data.dao.Tag;
import com.drarovo.sdk.data.dao.User;
import com.drarovo.sdk.data.dto.ActionCalculationFields;
import com.drarovo.sdk.data.dto.AppreciationData;
import com.drarovo.sdk.data.dto.AuditData;
import com.drarovo.sdk.data.dto.AuditEntryFields;
import com.drarovo.sdk.data.dto.AuditExpandDetailObjects;
import com.drarovo.sdk.data.dto.BarcodeEntities;
import com.drarovo.sdk.data.dto.BarcodeEntitiesInput;
import com.drarovo.sdk.data.dto.CalendarObject;
import com.drarovo.sdk.data.dto.ChildDetailsObject;
import com.drarovo.sdk.data.dto.DepreciationData;
import com.drarovo.sdk.data.dto.Device;
import com.drarovo.sdk.data.dto.EmbeddedObject;
import com.drarovo.sdk.data.dto.EntityObjectAuditHistory;
import com.drarovo.sdk.data.dto.EntityObjectChange;
import com.drarovo.sdk.data.dto.LinkedActionData;
import com.drarovo.sdk.data.dto.NewAuditEntry;
import com.drarovo.sdk.data.dto.NewAuditEntryObject;
import com.drarovo.sdk.data.dto.NewAuditFilterFields;
import com.drarovo.sdk.data.dto.PlanOption;
import com.drarovo.sdk.data.dto.Report;
import com.drarovo.sdk.data.dto.ReportFields;
import com.drarovo.sdk.data.dto.ReportGenerate;
import com.drarovo.sdk.data.dto.UserTemplates;
import com.drarovo.sdk.data.gson.AditionalGroupFieldsList;
import com.drarovo.sdk.data.gson.GsonActionObject;
import com.drarovo.sdk.data.gson.GsonActionObjectValidate;
import com.drarovo.sdk.data.gson.GsonAttachment;
import com.drarovo.sdk.data.gson.GsonCreateFolder;
import com.drarovo.sdk.data.gson.GsonEntityObjects;
import com.drarovo.sdk.data.gson.GsonFolderMessageResponse;
import com.drarovo.sdk.data.gson.GsonGroupActionList;
import com.drarovo.sdk.data.gson.GsonGroupActionProcesing;
import com.drarovo.sdk.data.gson.GsonMessage;
import com.drarovo.sdk.data.gson.MappedValueForAction;
import com.drarovo.sdk.webservice.calls.ActionObjectWSCalls;
import com.drarovo.sdk.webservice.calls.ActionsWSCalls;
import com.drarovo.sdk.webservice.calls.AttachmentTagsWSCalls;
import com.drarovo.sdk.webservice.calls.AttachmentWSCalls;
import com.drarovo.sdk.webservice.calls.AuditEntryWSCalls;
import com.drarovo.sdk.webservice.calls.AuditWSCalls;
import com.drarovo.sdk.webservice.calls.CalendarWSCalls;
import com.drarovo.sdk.webservice.calls.EmbeddedObjectWSCalls;
import com.drarovo.sdk.webservice.calls.EntityObjectWSCalls;
import com.drarovo.sdk.webservice.calls.EntityWSCalls;
import com.drarovo.sdk.webservice.calls.NewAuditWSCalls;
import com.drarovo.sdk.webservice.calls.NotificationWSCalls;
import com.drarovo.sdk.webservice.calls.PlanOptionsWSCalls;
import com.drarovo.sdk.webservice.calls.ReportsWSCalls;
import com.drarovo.sdk.webservice.calls.SessionWSCalls;
import com.drarovo.sdk.webservice.calls.SettingsWSCalls;
import com.drarovo.sdk.webservice.calls.StatusWSCalls;
import com.drarovo.sdk.webservice.calls.UserWSCalls;
import com.drarovo.sdk.webservice.calls.callback.Callback;
import com.drarovo.sdk.webservice.calls.requestparams.EntityObjectsParams;
import com.drarovo.sdk.webservice.calls.requestparams.UploadParams;
import com.drarovo.sdk.webservice.calls.requestparams.UserParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Declares no abstract methods and is used only as a namespace. Classes declared inside an
 * interface are implicitly public and static, which is why every group below can be used without
 * an enclosing instance.
 */
public interface ApiWebService {
    /**
     * Notification calls. Listing and both mark-as-read variants all report back a
     * List<Notification>, so one callback type serves all three.
     */
    final class NotificationObjects {
        /**
         * offset and limit are boxed and may be null. They are passed on as given,
         * with no default applied here.
         */
        public static void executeGetNotificationObjects(boolean showProgressDialog, Integer offset ,Integer limit ,
                                                         String include,
                                                         final Callback<List<Notification>> callback){
            // The arguments reach GetNotifications in the same order: offset before limit, then
            // include. The user and template listings take limit before offset instead, so take
            // care when moving paging values between them.
            NotificationWSCalls.GetNotifications.execute(showProgressDialog, offset, limit, include, callback);
        }

        /**
         * idNotification lists the notifications to mark. MarkAsRead is the same call that
         * executeMarkAllAsRead uses, so passing null here has the same effect as marking all.
         */
        public static void executeMarkAsRead(boolean showProgressDialog, String[] idNotification,
                                             final Callback<List<Notification>> callback){
            NotificationWSCalls.MarkAsRead.execute(showProgressDialog, idNotification, callback);
        }

        public static void executeMarkAllAsRead(boolean showProgressDialog, final Callback<List<Notification>> callback){
            // Mark-all is expressed as MarkAsRead with a null id array rather than a separate
            // call. Any change to how MarkAsRead treats a null array therefore changes this method
            // too.
            NotificationWSCalls.MarkAsRead.execute(showProgressDialog, null, callback);
        }
    }

    /**
     * Account-wide settings. Neither call takes any identifier beyond the progress flag.
     */
    final class Settings {
        public static void executeGetSettings(boolean showProgressDialog, final Callback<AllSettings> callback){
            SettingsWSCalls.GetSettings.execute(showProgressDialog, callback);
        }

        /**
         * The timestamp is delivered as a boxed Long through the callback. Nothing here converts
         * or checks it.
         */
        public static void executeGetTimestamp(boolean showProgressDialog, final Callback<Long> callback){
            SettingsWSCalls.GetTimestamp.execute(showProgressDialog, callback);
        }
    }

    /**
     * Three ways to obtain a session: credentials, an SSO cookie, or a re-login. Each reports its
     * outcome as a Boolean through the callback.
     */
    final class Session {
        /**
         * userName, password, device and appVersion are all Strings passed in this order to
         * Login.execute. Because they share a type, a swapped pair still compiles.
         */
        public static void executeLogin(boolean showProgressDialog, String userName, String password,
                                        String device, String appVersion, final Callback<Boolean> callback){
            SessionWSCalls.Login.execute(showProgressDialog, userName, password, device, appVersion, callback);
        }

        /**
         * cookie comes before device here, whereas executeLogin takes userName and password
         * first.
         */
        public static void executeSsoLogin(boolean showProgressDialog, String cookie, String device,
                                           String appVersion, final Callback<Boolean> callback){
            SessionWSCalls.SsoLogin.execute(showProgressDialog, cookie, device, appVersion, callback);
        }

        /**
         * Takes no progress flag and no credentials. It calls executeReLogin on the same Login
         * object that executeLogin uses, so whatever it sends is decided inside Login, not here.
         */
        public static void executeReLogin(final Callback<Boolean> callback){
            SessionWSCalls.Login.executeReLogin(callback);
        }
    }

    /**
     * User-related calls: listing, device registration, account changes, templates and messages to
     * support.
     */
    final class Users {
        /**
         * Goes to GetUsers, while executeGetUsers below goes to GetUsersNew with an identical
         * parameter list. In both, limit precedes offset, and filterIds is a list passed through
         * untouched.
         */
        public static void executeGetUsersForAudit(boolean showProgressDialog, int limit, int offset,
                                        String search, List<String> filterIds,
                                        final Callback<List<User>> callback){
            UserWSCalls.GetUsers.execute(showProgressDialog, limit, offset, search, filterIds, callback);
        }

        /**
         * Same arguments as executeGetUsersForAudit but a different call object, so choosing
         * between the two methods decides which call object runs.
         */
        public static void executeGetUsers(boolean showProgressDialog, int limit, int offset,
                                               String search, List<String> filterIds,
                                               final Callback<List<User>> callback){
            UserWSCalls.GetUsersNew.execute(showProgressDialog, limit, offset, search, filterIds, callback);
        }

        /**
         * token, deviceName, allowNotification and appVersion reach RegisterDevice in that order.
         * The resulting Device comes back through the callback, as it does for
         * executeRemoveDevice.
         */
        public static void executeRegisterDevice(boolean showProgressDialog, String token, String deviceName,
                                                 boolean allowNotification, String appVersion, final Callback<Device> callback){
            UserWSCalls.RegisterDevice.execute(showProgressDialog, token, deviceName,
                    allowNotification, appVersion, callback);
        }

        /**
         * deviceName goes alongside the token so that RemoveDevice receives both.
         */
        public static void executeRemoveDevice(boolean showProgressDialog, String token,
                                               String deviceName,  final Callback<Device> callback){
            UserWSCalls.RemoveDevice.execute(showProgressDialog, token, deviceName, callback);
        }

        /**
         * Only an email is passed. The Boolean result is whatever ResetPassword reports.
         */
        public static void executeResetPassword(boolean showProgressDialog, String email,
                                                         final Callback<Boolean> callback){
            UserWSCalls.ResetPassword.execute(showProgressDialog, email, callback);
        }

        /**
         * No user id is passed, so GetLoggedInUser itself decides which user is returned.
         */
        public static void executeGetLoggedInUser(boolean showProgressDialog,
                                                  final Callback<User> callback){
            UserWSCalls.GetLoggedInUser.execute(showProgressDialog, callback);
        }

        /**
         * All editable fields travel inside userParams. The updated User comes back through the
         * callback.
         */
        public static void executeUpdateUser(boolean showProgressDialog,UserParams userParams,
                                             final Callback<User> callback){
            UserWSCalls.UpdateUserObject.execute(showProgressDialog, userParams, callback);
        }

        /**
         * appVersion and deviceName are forwarded after userParams.
         */
        public static void executeCreateUser(boolean showProgressDialog, UserParams userParams,
                                             String appVersion, String deviceName,
                                               final Callback<User> callback){
            UserWSCalls.CreateUserObject.execute(showProgressDialog, userParams, appVersion, deviceName, callback);
        }

        /**
         * executeSendHelp and executeFeedback take the same String message and Boolean callback
         * but call different objects, SendHelp and SendFeedback, so picking the wrong one still
         * compiles.
         */
        public static void executeSendHelp(boolean showProgressDialog, String message,
                                           final Callback<Boolean> callback){
            UserWSCalls.SendHelp.execute(showProgressDialog, message, callback);
        }

        public static void executeFeedback(boolean showProgressDialog, String message,
                                           final Callback<Boolean> callback){
            UserWSCalls.SendFeedback.execute(showProgressDialog, message, callback);
        }
        /**
         * percent is a boxed Integer and may be null. It is forwarded as is, together with
         * doNotShowAgain.
         */
        public static void executeSetUserAssetNotification(boolean showProgressDialog, Integer percent,
                                                         boolean doNotShowAgain, final Callback<Boolean> callback){
            UserWSCalls.SetUserAssetNotification.execute(showProgressDialog, percent, doNotShowAgain, callback);
        }
        /**
         * limit precedes offset, as in the user listings. Unlike those listings, the result is a
         * single UserTemplates object rather than a list.
         */
        public static void executeGetUserTemplates(boolean showProgressDialog,int limit, int offset,
                                                       String search,final Callback<UserTemplates> callback){
            UserWSCalls.GetUserTemplates.execute(showProgressDialog, limit, offset, search, callback);
        }
    }

    /**
     * Action definitions, and the values mapped for a field of an action.
     */
    final class Actions {
        /**
         * embedded is passed straight to GetActions. The list of Action objects comes back through
         * the callback.
         */
        public static void executeGetActions(boolean showProgressDialog, boolean embedded,
                                             final Callback<List<Action>> callback){
            ActionsWSCalls.GetActions.execute(showProgressDialog, embedded, callback);
        }
        /**
         * actionId comes before fieldId. Both are Strings, so their order is not checked
         * by the compiler.
         */
        public static void executeGetMappedFieldsFromActionValues(boolean showProgressDialog, String objectId,
                                             String actionId,String fieldId, final Callback<MappedValueForAction> callback){
            ActionsWSCalls.GetMappedValues.execute(showProgressDialog, objectId, actionId, fieldId, callback);
        }
    }

    /**
     * Action object calls. Each create and return call has a Validate twin that takes the same
     * parameters in the same order but reports a validation type, so the same values can be
     * checked first and then submitted. The multiple-item variants take a list of item ids with
     * one action id, and the group return calls report Gson types instead of the dao types.
     */
    final class ActionObjects {
        /**
         * entityObjectId and actionId are both Strings, forwarded in this order.
         */
        public static void executeGetActionCalculationFieldValues(boolean showProgressDialog, String entityObjectId, String actionId,
                                                          final Callback<ActionCalculationFields> callback){
            // Fetches the calculated field values for one action on one entity object. The result
            // is a single ActionCalculationFields object.
            ActionObjectWSCalls.GetActionCalculationFieldValues.execute(showProgressDialog, entityObjectId, actionId, callback);
        }
        /**
         * isReturned is a boxed Boolean and may be null. It and offset are forwarded as given,
         * with no default filled in here.
         */
        public static void executeGetActionObjects(boolean showProgressDialog, String entityObjectId, int offset,
                                                   Boolean isReturned, String actionId,
                                                   final Callback<List<ActionObject>> callback){
            // The wrapper takes offset before isReturned and actionId, but
            // GetAllHistoryActions receives actionId ahead of offset. Keep this reordering
            // in step if either signature changes, because an int and a String will not compile if
            // swapped, but a mismatch in a future String argument would.
            ActionObjectWSCalls.GetAllHistoryActions.execute(showProgressDialog, entityObjectId, actionId,
                    offset, isReturned, callback);
        }
        /**
         * Takes the same parameters as executeGetActionObjects. Only the call object differs:
         * GetRecentHistoryAction instead of GetAllHistoryActions.
         */
        public static void executeGetRecentActionObject(boolean showProgressDialog, String entityObjectId, int offset,
                                                                         Boolean isReturned, String actionId,
                                                               final Callback<List<ActionObject>> callback){
            // Same reordering as executeGetActionObjects: actionId moves ahead of offset
            // when passed to GetRecentHistoryAction.
            ActionObjectWSCalls.GetRecentHistoryAction.execute(showProgressDialog, entityObjectId, actionId,
                    offset, isReturned, callback);
        }
        /**
         * The detail comes back as a GsonActionObject, not the ActionObject type that create,
         * update and delete report.
         */
        public static void executeGetActionObject(boolean showProgressDialog, String entityObjectId, String actionObjactID,
                                                                final Callback<GsonActionObject> callback){
            ActionObjectWSCalls.GetActionObjectDetail.execute(showProgressDialog, entityObjectId, actionObjactID, callback);
        }
        /**
         * device comes before showProgressDialog here, unlike most wrappers.
         * executeCreateActionObjectValidate takes the same arguments in the same order, so one set
         * of values can be validated and then submitted. Keep the two signatures in step.
         */
        public static void executeCreateActionObject( final String device, boolean showProgressDialog,
                                                      String entityObjectId,
                                                      String actionId, String embeddedIntoObjectId,
                                                      HashMap<String, String> actionFields, Map<String, Map<String, String>> entityObjectFields,
                                                      HashMap<String, String> imageActionFileLocationMap, HashMap<String, String> imageActionBodyFielsMap,
                                                      LinkedActionData linkedActionData, final Callback<ActionObject> callback){
            // The arguments reach AddActionObject in exactly the method's own order. actionFields,
            // imageActionFileLocationMap and imageActionBodyFielsMap are all HashMap<String,
            // String>, so the compiler will not catch two of them being exchanged.
            ActionObjectWSCalls.AddActionObject.execute(device, showProgressDialog, entityObjectId,
                    actionId, embeddedIntoObjectId, actionFields, entityObjectFields, imageActionFileLocationMap, imageActionBodyFielsMap,
                    linkedActionData, callback);
        }
        /**
         * Update takes no device, no entityObjectFields and no imageActionBodyFielsMap. It
         * identifies the record by entityObjectId and actionObjectId, and sends actionFields, the
         * file location map and linkedActionData.
         */
        public static void executeUpdateActionObject(boolean showProgressDialog, final String entityObjectId,
                                                      String actionObjectId, String embeddedIntoObjectId,
                                                      HashMap<String, String> actionFields,
                                                      HashMap<String, String> imageActionFileLocationMap, LinkedActionData linkedActionData,
                                                      final Callback<ActionObject> callback){
            ActionObjectWSCalls.UpdateActionObject.execute(showProgressDialog, entityObjectId, actionObjectId,
                    embeddedIntoObjectId, actionFields, imageActionFileLocationMap, linkedActionData, callback);
        }
        /**
         * imageActionBodyFielsMap and device come after linkedActionData, both here and in the call
         * to ReturnActionObject. executeReturnActionObjectValidate takes the same list.
         */
        public static void executeReturnActionObject( boolean showProgressDialog, String entityObjectId,
                                                      String actionObjectId, HashMap<String, String> actionFields,
                                                      Map<String, Map<String, String>> entityObjectFields,
                                                      HashMap<String, String> imageActionFileLocationMap,
                                                      LinkedActionData linkedActionData, HashMap<String, String> imageActionBodyFielsMap,
                                                      String device, final Callback<ActionObject> callback){
            // Unlike create, the return call has no embeddedIntoObjectId and puts device near the
            // end, after imageActionBodyFielsMap.
            ActionObjectWSCalls.ReturnActionObject.execute(showProgressDialog, entityObjectId, actionObjectId,
                    actionFields, entityObjectFields, imageActionFileLocationMap, linkedActionData, imageActionBodyFielsMap, device, callback);
        }

        public static void executeCreateActionObjectValidate( final String device, boolean showProgressDialog,
                                                              String entityObjectId,
                                                              String actionId, String embeddedIntoObjectId,
                                                              HashMap<String, String> actionFields, Map<String, Map<String, String>> entityObjectFields,
                                                              HashMap<String, String> imageActionFileLocationMap, HashMap<String, String> imageActionBodyFielsMap,
                                                              LinkedActionData linkedActionData, final Callback<ActionObjectValidate> callback){
            // ValidateActionObject receives the same eleven arguments, in the same order, as
            // AddActionObject receives in executeCreateActionObject. Only the callback type
            // differs.
            ActionObjectWSCalls.ValidateActionObject.execute(device, showProgressDialog, entityObjectId,
                    actionId, embeddedIntoObjectId, actionFields, entityObjectFields, imageActionFileLocationMap, imageActionBodyFielsMap,
                    linkedActionData, callback);
        }

        public static void executeReturnActionObjectValidate( boolean showProgressDialog, String entityObjectId,
                                                              String actionObjectId, HashMap<String, String> actionFields,
                                                              Map<String, Map<String, String>> entityObjectFields,
                                                              HashMap<String, String> imageActionFileLocationMap,
                                                              LinkedActionData linkedActionData, HashMap<String, String> imageActionBodyFielsMap,
                                                              String device, final Callback<ActionObjectValidate> callback){
            // Same ten arguments as ReturnActionObject in executeReturnActionObject, so validating
            // and returning can be driven by one set of values.
            ActionObjectWSCalls.ReturnActionObjectValidate.execute(showProgressDialog, entityObjectId, actionObjectId,
                    actionFields, entityObjectFields, imageActionFileLocationMap, linkedActionData, imageActionBodyFielsMap, device, callback);
        }

        /**
         * device comes before showProgressDialog, and sessionType after it. The order is kept as is
         * in the call.
         */
        public static void executeSessionReAuthUser(String device, boolean showProgressDialog,
                                          String sessionType, final Callback<ActionObjectValidate> callback){
            // The outcome arrives as an ActionObjectValidate, the same type the single-item
            // validate calls report.
            ActionObjectWSCalls.SessionReAuthUser.execute(device, showProgressDialog, sessionType, callback);
        }
        /**
         * Group variant: one action id with a list of item ids. actionFields carries single-value
         * fields, entityObjectFields carries nested per-key maps, and imageActionFileLocationMap
         * carries upload fields. executeCreateMultipleActionObjectValidate takes the identical list.
         */
        public static void executeCreateMultipleActionObject(final String device, boolean showProgressDialog,
                                                    List<String> itemIds, String actionId, String embeddedIntoObjectId,
                                                    HashMap<String, String> actionFields,
                                                    Map<String, Map<String, String>> entityObjectFields, HashMap<String, String> imageActionFileLocationMap,
                                                    final Callback<ActionObject> callback){
            // itemIds comes before actionId. The group call has no linkedActionData and no
            // imageActionBodyFielsMap, so imageActionFileLocationMap is its only upload map.
            ActionObjectWSCalls.AddGroupAction.execute(device, showProgressDialog, itemIds, actionId, embeddedIntoObjectId, actionFields,
                    entityObjectFields, imageActionFileLocationMap, callback);
        }
        public static void executeCreateMultipleActionObjectValidate(final String device, boolean showProgressDialog,
                                                    List<String> itemIds, String actionId, String embeddedIntoObjectId,
                                                    HashMap<String, String> actionFields,
                                                    Map<String, Map<String, String>> entityObjectFields, HashMap<String, String> linkedItemsForChange,
                                                    final Callback<ActionObjectValidate> callback){
            // The last map, named linkedItemsForChange here, sits where
            // executeCreateMultipleActionObject passes imageActionFileLocationMap.
            // AddGroupActionValidate receives it in that same position.
            ActionObjectWSCalls.AddGroupActionValidate.execute(device, showProgressDialog, itemIds, actionId, embeddedIntoObjectId, actionFields,
                    entityObjectFields, linkedItemsForChange, callback);
        }
        /**
         * Unlike the other group calls, the per-action values come as a JSONObject and
         * stringRequestBodyHashMap holds ready-made RequestBody parts rather than strings.
         */
        public static void executeCreateMultipleVariableActionObject(boolean showProgressDialog,
                                              String actionId, JSONObject actionValues,
                                              HashMap<String, RequestBody> stringRequestBodyHashMap, HashMap<String, String> actionFields,
                                              final Callback<GsonMessage> callback){
            // The result is a GsonMessage rather than an action object. actionFields is forwarded
            // last, after the RequestBody map.
            ActionObjectWSCalls.AddVariableAction.execute(showProgressDialog, actionId, actionValues,
                    stringRequestBodyHashMap, actionFields, callback);
        }
        /**
         * The deleted action object comes back through the callback, typed as ActionObject.
         */
        public static void executeDeleteActionObject(boolean showProgressDialog, String entityObjectId,
                                           String actionObjectID,
                                           final Callback<ActionObject> callback){
            ActionObjectWSCalls.DeleteActionObject.execute(showProgressDialog, entityObjectId, actionObjectID,
                    callback);
        }
        /**
         * The group return calls have no embeddedIntoObjectId, but they add linkedItemsForChange
         * and entityObjectType before the upload map. The result type is GsonActionObjectValidate,
         * not the ActionObjectValidate used by the single-item validate calls.
         */
        public static void executeReturnMultipleActionObjectValidate(String device, boolean showProgressDialog,
                                                                List<String> itemIds,
                                                                String actionId,
                                                                HashMap<String, String> actionFields,
                                                                Map<String, Map<String, String>> entityObjectFields,
                                                                Map<String, String> linkedItemsForChange, String entityObjectType,
                                                                HashMap<String, String> imageActionFileLocationMap,
                                                                final Callback<GsonActionObjectValidate> callback){
            ActionObjectWSCalls.AddGroupReturnActionValidate.execute
                    (device, showProgressDialog, itemIds, actionId,
                            actionFields, entityObjectFields, linkedItemsForChange, entityObjectType, imageActionFileLocationMap, callback);
        }
        /**
         * linkedItemsForChange is a plain Map here, while actionFields and
         * imageActionFileLocationMap are HashMaps. All of them are forwarded untouched to
         * AddGroupReturnAction.
         */
        public static void executeReturnMultipleActionObject(String device, boolean showProgressDialog,
                                                                List<String> itemIds,
                                                                String actionId,
                                                                HashMap<String, String> actionFields,
                                                                Map<String, Map<String, String>> entityObjectFields,
                                                             Map<String, String> linkedItemsForChange, String entityObjectType,
                                                                HashMap<String, String> imageActionFileLocationMap,
                                                                final Callback<GsonActionObject> callback){
            // Takes the same argument list as AddGroupReturnActionValidate, so one set of values
            // can be validated and then passed on unchanged. The result is a GsonActionObject.
            ActionObjectWSCalls.AddGroupReturnAction.execute(device, showProgressDialog, itemIds,
                    actionId, actionFields, entityObjectFields, linkedItemsForChange, entityObjectType, imageActionFileLocationMap, callback);
        }

        /**
         * actionId, actionObjectId and format are all Strings forwarded in this order. The URL
         * comes back as a String.
         */
        public static void executeGetExtraCallReportUrl(boolean showProgressDialog,
                                               String actionId, String actionObjectId, String format,
                                               final Callback<String> callback){
            ActionObjectWSCalls.GetActionExtraCallReportUrl.execute(showProgressDialog, actionId,
                    actionObjectId, format, callback);
        }
    }

    /**
     * Entity definitions, and the group actions available for an entity.
     */
    final class Entities {

        /**
         * The result is a GsonGroupActionProcesing object for the given entityId.
         */
        public static void executeGroupActionListProcessing(boolean showProgressDialog,
                                                       String entityId,
                                                       final Callback<GsonGroupActionProcesing> callback){
            // GetGroupActionListProcessing takes the callback before entityId, unlike the
            // other calls in this file, where the callback comes last.
            EntityWSCalls.GetGroupActionListProcessing.execute(showProgressDialog, callback, entityId);
        }
        /**
         * fromObjectScreen and returnActions are forwarded as plain booleans after objectIds.
         */
        public static void executeGroupActionList(boolean showProgressDialog,
                                                            String entityId,
                                                            String entityEmbedId, String parentObjectId,
                                                            List<String> objectIds,
                                                            boolean fromObjectScreen, boolean returnActions,
                                                    final Callback<GsonGroupActionList> callback){
            // All seven data arguments go to GetGroupActionList in the method's own order, with
            // the callback last. entityEmbedId and parentObjectId are Strings placed next to
            // entityId, so their order is not checked by the compiler.
            EntityWSCalls.GetGroupActionList.execute(showProgressDialog, entityId, entityEmbedId,
                    parentObjectId, objectIds, fromObjectScreen, returnActions, callback);
        }
        /**
         * Returns one Entity by id. executeGetEntities below takes no id and returns the whole
         * list.
         */
        public static void executeGetEntity(boolean showProgressDialog, String entityId,
                                                      final Callback<Entity> callback){
            EntityWSCalls.GetEntity.execute(showProgressDialog, entityId, callback);
        }
        public static void executeGetEntities(boolean showProgressDialog,
                                                      final Callback<List<Entity>> callback){
            EntityWSCalls.GetEntities.execute(showProgressDialog, callback);
        }
    }

    /**
     * Embedded objects belong to an entity object. Every method here takes entityObjectId and
     * entityEmbedId right after the progress flag, and every result is an EmbeddedObject.
     */
    final class EmbeddedObjects {
        /**
         * Create and executeValidateEmbeddableObject take identical arguments, so fieldsValues can
         * be validated and then submitted in the same form.
         */
        public static void executeCreateEmbeddableObject(boolean showProgressDialog, String entityObjectId,
                                                         String entityEmbedId, String embeddedObjectId,
                                                         HashMap<String, String> fieldsValues,
                                                         final Callback<EmbeddedObject> callback){
            EmbeddedObjectWSCalls.CreateEmbeddableObject.execute(showProgressDialog, entityObjectId, entityEmbedId,
                    embeddedObjectId, fieldsValues, callback);
        }

        /**
         * embeddedObjectIds is a list, so several embedded objects go in one call and share one
         * deleteComment.
         */
        public static void executeDeleteEmbeddedObjects(boolean showProgressDialog, String entityObjectId,
                                                        String entityEmbedId, List<String> embeddedObjectIds,
                                                        String deleteComment, final Callback<EmbeddedObject> callback){
            EmbeddedObjectWSCalls.DeleteEmbeddedObjects.execute(showProgressDialog, entityObjectId, entityEmbedId,
                    embeddedObjectIds, deleteComment, callback);
        }

        /**
         * offset and limit come before sort here. In paginateEmbeddedObjects, searchTerm comes
         * first. Both orders are forwarded exactly.
         */
        public static void executeGetEmbeddedObjects(boolean showProgressDialog, String entityObjectId,
                                                     String entityEmbedId, int offset, int limit, String sort,
                                                     Map<String, String> fieldFilters,
                                                     final Callback<EmbeddedObject> callback){
            // sort is a String and fieldFilters a Map. Both are forwarded untouched after offset
            // and limit.
            EmbeddedObjectWSCalls.ListEmbeddedObjects.execute(showProgressDialog, entityObjectId, entityEmbedId,
                    offset, limit, sort, fieldFilters, callback);
        }

        /**
         * Fetches one embedded object by embeddedObjectId.
         */
        public static void executeShowEmbeddedObjects(boolean showProgressDialog, String entityObjectId,
                                                      String entityEmbedId, String embeddedObjectId,
                                                      final Callback<EmbeddedObject> callback){
            EmbeddedObjectWSCalls.ShowEmbeddedObjects.execute(showProgressDialog, entityObjectId, entityEmbedId,
                    embeddedObjectId, callback);
        }

        /**
         * Takes the same arguments as executeCreateEmbeddableObject, but calls
         * ValidateEmbeddableObject instead of CreateEmbeddableObject.
         */
        public static void executeValidateEmbeddableObject(boolean showProgressDialog, String entityObjectId,
                                                           String entityEmbedId, String embeddedObjectId,
                                                           HashMap<String, String> fieldsValues,
                                                           final Callback<EmbeddedObject> callback){
            EmbeddedObjectWSCalls.ValidateEmbeddableObject.execute(showProgressDialog, entityObjectId, entityEmbedId,
                    embeddedObjectId, fieldsValues, callback);
        }

        /**
         * searchTerm precedes limit and offset, unlike executeGetEmbeddedObjects and
         * searchEmbeddableObjects.
         */
        public static void paginateEmbeddedObjects(boolean showProgressDialog, String entityObjectId,
                                                   String entityEmbedId, String searchTerm, int limit, int offset,
                                                   final Callback<EmbeddedObject> callback){
            EmbeddedObjectWSCalls.PaginateEmbeddedObjects.execute(showProgressDialog, entityObjectId, entityEmbedId,
                    searchTerm, limit, offset, callback);
        }

        /**
         * search and barcode follow sort. offset and limit keep the same position as in
         * executeGetEmbeddedObjects.
         */
        public static void searchEmbeddableObjects(boolean showProgressDialog, String entityObjectId,
                                                   String entityEmbedId, int offset, int limit, String sort,
                                                   String search, String barcode,
                                                   final Callback<EmbeddedObject> callback){
            EmbeddedObjectWSCalls.SearchEmbeddableObjects.execute(showProgressDialog, entityObjectId, entityEmbedId,
                    offset, limit, sort, search, barcode, callback);
        }
    }

    /**
     * Entity object calls: create, read, search, update and delete, plus attachment links,
     * locking, archiving, barcode lookups and history data.
     */
    final class EntityObjects {
        /**
         * deviceID is last here and is forwarded together with the entityId to
         * CreateEntityObject.
         */
        public static void executeCreateEntityObject(boolean showProgressDialog, String entityId,
                                                 String replicatedId, HashMap<String, String> entityObjectParams,
                                                 HashMap<String, String> files, String deviceID,
                                                 final Callback<EntityObject> callback){
            // replicatedId is forwarded between entityId and the field map. entityObjectParams and
            // files are both HashMap<String, String>, so the compiler does not catch them being
            // swapped.
            EntityObjectWSCalls.CreateEntityObject.execute(showProgressDialog, entityId,
                    replicatedId, entityObjectParams, files, deviceID, callback);
        }

        /**
         * Takes the same parameters as executeGetEntityObjects, but calls executeFilterDialog on
         * GetEntityObjects rather than execute.
         */
        public static void executeGetEntityObjectsDialogFilter(boolean showProgressDialog,
                                                      String entityId, EntityObjectsParams entityObjectsParams,
                                                      HashMap<String, String> updateExtraFields,
                                                      final Callback<List<EntityObject>> callback){
            EntityObjectWSCalls.GetEntityObjects.executeFilterDialog(showProgressDialog, entityId,
                    entityObjectsParams, updateExtraFields, callback);
        }

        /**
         * Only entityObjectId is passed. The updated EntityObject comes back through the callback.
         */
        public static void executeMakeDefaultEntityObject(boolean showProgressDialog,
                                          String entityObjectId, final Callback<EntityObject> callback){
            EntityObjectWSCalls.MakeDefault.execute(showProgressDialog, entityObjectId, callback);
        }
        /**
         * entityId comes before pageNumber. Both are Strings forwarded in this order.
         */
        public static void executeScanExternalSource(boolean showProgressDialog,
                                                          String entityId,
                                                          String pageNumber,
                                                          final Callback<List<Scan>> callback){
            // pageNumber is a String, not an int, and is forwarded as given.
            EntityObjectWSCalls.ScanExternalSource.execute(showProgressDialog, entityId, pageNumber, callback);
        }
        /**
         * entityObjectId is a single string, while attachmentIds is an array. Both are
         * forwarded as they are.
         */
        public static void executeAttachMultipleEntityObject(boolean showProgressDialog,
                                                             String entityObjectId,
                                                             String type,
                                                             String[] attachmentIds,
                                                        Callback<EntityObject> callback){
            // type sits between entityObjectId and attachmentIds and is forwarded as given.
            EntityObjectWSCalls.AttachMultiple.execute(showProgressDialog, entityObjectId,
                    type, attachmentIds, callback);
        }
        public static void executeSetDefaultAttachments(boolean showProgressDialog,
                                      String entityObjectId, String attachmentId, final Callback<EntityObject> callback){
            // Makes one attachment the default on an entity object, through SetDefaultAttachement.
            EntityObjectWSCalls.SetDefaultAttachement.execute(showProgressDialog, entityObjectId, attachmentId, callback);
        }
        public static void executeDetachMultipleEntityObject(boolean showProgressDialog,
                                                             String entityObjectId,
                                                             String[] attachmentIds,
                                                             Callback<EntityObject> callback){
            // Detaches every id in attachmentIds from the one entity object in a single call.
            EntityObjectWSCalls.DetachMultiple.execute(showProgressDialog, entityObjectId,
                    attachmentIds, callback);
        }
        public static void executeDeleteMultipleEntityObject(boolean showProgressDialog,
                                                       String entityObjectId, String[] attachmentIds,
                                                       Callback<EntityObject> callback){
            EntityObjectWSCalls.DetachMultiple.execute(showProgressDialog, entityObjectId,
                    attachmentIds, callback);
        }
        /**
         * name and email are passed along with entityId and the ids. The unlock wrapper takes
         * neither name nor email.
         */
        public static void executelockEntityObject(boolean showProgressDialog, String name,
                                                     String email, String entityId,
                                                     String[] entityObjectIds, Callback<String> callback){
            EntityObjectWSCalls.LockEntityObject.execute(showProgressDialog, name,
                    email, entityId, entityObjectIds, callback);
        }
        /**
         * Archiving takes stopDate, but executeUnArchiveEntityObject takes only the entityId and ids.
         */
        public static void executeArchiveEntityObject(boolean showProgressDialog, String stopDate,
                                                     String entityId,
                                                     String[] entityObjectIds, Callback<String> callback){
            // stopDate is a String. No parsing or format check happens here.
            EntityObjectWSCalls.ArchiveEntityObject.execute(showProgressDialog, stopDate,
                    entityId, entityObjectIds, callback);
        }
        public static void executeUnArchiveEntityObject(boolean showProgressDialog, String entityId,
                                                      String[] entityObjectIds, Callback<String> callback){
            EntityObjectWSCalls.UnArchiveEntityObject.execute(showProgressDialog, entityId,
                    entityObjectIds, callback);
        }
        /**
         * Takes the same arguments as executeUnArchiveEntityObject and likewise reports a String
         * through the callback.
         */
        public static void executeUnLockEntityObject(boolean showProgressDialog, String entityId,
                                                      String[] entityObjectIds, Callback<String> callback){
            EntityObjectWSCalls.UnLockEntityObject.execute(showProgressDialog, entityId,
                    entityObjectIds, callback);
        }
        /**
         * Search and executeGetEntityObjects take the same parameters. Search reports a single
         * GsonEntityObjects, while the get call reports a List<EntityObject>.
         */
        public static void executeSearchEntityObjects(boolean showProgressDialog,
                                                String entityId, EntityObjectsParams entityObjectsParams,
                                                HashMap<String, String> updateExtraFields, Callback<GsonEntityObjects> callback){
            EntityObjectWSCalls.SearchEntityObjects.execute(showProgressDialog, entityId, entityObjectsParams,
                    updateExtraFields, callback);
        }

        public static void executeGetEntityObjects(boolean showProgressDialog,
                                                   String entityId, EntityObjectsParams entityObjectsParams,
                                                   HashMap<String, String> updateExtraFields, Callback<List<EntityObject>> callback){
            EntityObjectWSCalls.GetEntityObjects.execute(showProgressDialog, entityId, entityObjectsParams,
                    updateExtraFields, callback);
        }
        public static void executeDeleteEntityObject(boolean showProgressDialog,
                                               String entityObjectId, final String deleteComment,
                                               final Callback<Boolean> callback){
            // deleteComment travels with the id. The Boolean result is whatever DeleteEntityObject
            // reports.
            EntityObjectWSCalls.DeleteEntityObject.execute(showProgressDialog,
                    entityObjectId, deleteComment, callback);
        }
        /**
         * audit and deviceID are only forwarded. Nothing here depends on them.
         */
        public static void executeUpdateEntityObject(boolean showProgressDialog,
                                               String entityObjectId, HashMap<String, String> entityObjectParams,
                                               HashMap<String, String> files, boolean audit,
                                                     String deviceID,
                                                     final Callback<EntityObject> callback){
            // Uses the same two maps as executeCreateEntityObject but no replicatedId, and the
            // boolean audit sits just before deviceID.
            EntityObjectWSCalls.UpdateEntityObject.execute(showProgressDialog,
                    entityObjectId, entityObjectParams, files, audit, deviceID, callback);
        }
        /**
         * Takes the entityId as well as the entityObjectId, in that order.
         */
        public static void executeGetEntityObject(boolean showProgressDialog,
                                               String entityId, String entityObjectId, final Callback<EntityObject> callback){
            EntityObjectWSCalls.GetEntityObject.execute(showProgressDialog, entityId, entityObjectId, callback);
        }
        public static void executeGetAditionalFieldValue(boolean showProgressDialog,
                                               String entityId, String entityObjectId,
                                               String key,
                                               final Callback<AditionalGroupFieldsList> callback){
            // key chooses which additional field's values are requested. The result is an
            // AditionalGroupFieldsList.
            EntityObjectWSCalls.GetAditionalFieldValues.execute(showProgressDialog, entityId, entityObjectId,
                    key, callback);
        }
        /**
         * The three flags go through in the order isManual, isUpdateFields, individualAudit. They are
         * all booleans, so a swapped position would still compile.
         */
        public static void executeSearchBarcodeEntities(boolean showProgressDialog, boolean isManual,
                                                        boolean isUpdateFields,
                                                        boolean individualAudit, String entityId,
                                                        BarcodeEntitiesInput barcodeEntitiesInput,
                                                        Callback<BarcodeEntities> callback){
            EntityObjectWSCalls.BarcodeEntitiesCall.execute(showProgressDialog, isManual,
                    isUpdateFields, individualAudit, entityId, barcodeEntitiesInput, callback);
        }
        /**
         * include is forwarded as given after objectId. The changes come back as a list.
         */
        public static void executeGetEntityObjectChanges(boolean showProgressDialog,
                                              String objectId, String include,
                                                           Callback<List<EntityObjectChange>> callback){
            EntityObjectWSCalls.GetEntityObjectChanges.execute(showProgressDialog, objectId, include, callback);
        }

        /**
         * The depreciation and appreciation calls below follow the same shape: one entityObjectId
         * in, one list out.
         */
        public static void executeGetEntityObjectAuditHistory(boolean showProgressDialog,
                                                         String entityObjectId,
                                                         Callback<List<EntityObjectAuditHistory>> callback){
            EntityObjectWSCalls.GetEntityObjectAuditHistory.execute(showProgressDialog, entityObjectId, callback);
        }

        public static void executeGetEntityObjectDepreciationData(boolean showProgressDialog,
                                                                  String entityObjectId,
                                                                  Callback<List<DepreciationData>> callback){
            EntityObjectWSCalls.GetEntityObjectDepreciationData.execute(showProgressDialog, entityObjectId, callback);
        }
        public static void executeGetEntityObjectAppreciationData(boolean showProgressDialog,
                                                                  String entityObjectId,
                                                                  Callback<List<AppreciationData>> callback){
            EntityObjectWSCalls.GetEntityObjectAppreciationData.execute(showProgressDialog, entityObjectId, callback);
        }
    }

    /**
     * Calendar entries between two dates.
     */
    final class Calendar {
        /**
         * beginDate and endDate are Strings passed without parsing, so their format is whatever
         * GetCalendarObjects expects. objectId and typeId follow them.
         */
        public static void executeGetCalendarObjects(boolean showProgressDialog, String beginDate,
                                               String endDate, String objectId,
                                               String typeId,
                                               final Callback<List<CalendarObject>> callback){
            CalendarWSCalls.GetCalendarObjects.execute(showProgressDialog, beginDate, endDate,
                    objectId, typeId, callback);
        }
    }

    /**
     * Saved reports: create, update, list, fetch, generate, and delete both a report and its
     * generated output.
     */
    final class Reports {
        /**
         * Report type names. executeCreateReport passes reportType through unchanged, so whatever
         * string is used must be one ReportsWSCalls accepts.
         */
        public final static String AuditReport = "AuditReport";
        public final static String ChangesReport = "ChangesReport";
        public final static String ActionReport = "ActionReport";
        public final static String EntityReport = "EntityReport";
       /**
        * Create takes a reportType where executeUpdateReport below takes a reportId. Both are
        * Strings, so confusing the two still compiles.
        */
       public static void executeCreateReport(boolean showProgressDialog, String reportType,
                                              final Report report, final Callback<Report> callback){
           ReportsWSCalls.CreateReport.execute(showProgressDialog, reportType, report, callback);
       }

       public static void executeUpdateReport(boolean showProgressDialog, String reportId,
                                              final Report report, final Callback<Report> callback){
           ReportsWSCalls.UpdateReport.execute(showProgressDialog, reportId, report, callback);
       }

        /**
         * reportType filters the list here. The constants above are the type names defined in this
         * class.
         */
        public static void executeGetReports(boolean showProgressDialog, String reportType, Callback<List<Report>> callback){
            ReportsWSCalls.GetReports.execute(showProgressDialog, reportType, callback);
        }

        public static void executeGetReport(boolean showProgressDialog, String reportId, Callback<Report> callback){
            ReportsWSCalls.GetReport.execute(showProgressDialog, reportId, callback);
        }
        /**
         * Generation returns a ReportGenerate. executeDeleteGeneratedReport removes generated
         * output by the same reportId and reports a Boolean, while executeDeleteReport reports the
         * Report itself.
         */
        public static void executeGenerateReport(boolean showProgressDialog, String reportId,
                                                 Callback<ReportGenerate> callback){
            ReportsWSCalls.GenerateReport.execute(showProgressDialog, reportId, callback);
        }
        /**
         * reportType, entityId and entityActionId are all Strings, forwarded in this order.
         */
        public static void executeGetReportFields(boolean showProgressDialog, String reportType,
                                                  String entityId, String entityActionId,
                                                           Callback<ReportFields> callback){
            // Unlike most report calls, which take a single id, this one needs the type together
            // with an entity and an entity action to describe the available fields.
            ReportsWSCalls.GetReportFields.execute(showProgressDialog, reportType, entityId,
                    entityActionId, callback);
        }
        public static void executeDeleteReport(boolean showProgressDialog, String reportId,
                                               Callback<Report> callback){
            ReportsWSCalls.DeleteReport.execute(showProgressDialog, reportId, callback);
        }
        public static void executeDeleteGeneratedReport(boolean showProgressDialog, String reportId,
                                                        Callback<Boolean> callback){
            ReportsWSCalls.DeleteGeneratedReport.execute(showProgressDialog, reportId, callback);
        }
    }

    /**
     * Plan options: list them, then apply one by id.
     */
    final class PlanOptions {
        public static void executeGetPlanOptions(boolean showProgressDialog, final Callback<List<PlanOption>> callback){
            PlanOptionsWSCalls.GetPlanOptions.execute(showProgressDialog, callback);
        }

        /**
         * Applies one plan option by its id. Success comes back as a Boolean.
         */
        public static void executeApplyPlanOption(boolean showProgressDialog, String planOptionId, final Callback<Boolean> callback){
            PlanOptionsWSCalls.ApplyPlanOption.execute(showProgressDialog, planOptionId, callback);
        }
    }

    /**
     * Attachment folders and files. The listing methods put folderId ahead of showProgressDialog.
     * They name com.drarovo.sdk.data.dao.Attachments in full because inside this class, itself
     * named Attachments, the simple name refers to the nested class.
     */
    final class Attachments {
        /**
         * name and attachmentType go to executeCreateFolder. The result is a GsonCreateFolder, the
         * same type that update and delete report.
         */
        public static void executeCreateAttachmentFolder(boolean showProgressDialog, String name, String attachmentType,
                                                                    final Callback<GsonCreateFolder> callback){
            AttachmentWSCalls.CreateAttachmentFolder.executeCreateFolder(showProgressDialog, name, attachmentType, callback);
        }

        /**
         * folderId and name reach UpdateAttachmentFolder.executeUpdateFolder, and the int folderId
         * identifies the folder.
         */
        public static void executeUpdateAttachmentFolder(boolean showProgressDialog, final String attachFolderId, int folderId, String name,
                                                                    final Callback<GsonCreateFolder> callback){
            AttachmentWSCalls.UpdateAttachmentFolder.executeUpdateFolder(showProgressDialog, folderId, name, callback);
        }

        /**
         * folderId is an int passed between two Strings. The order is kept exactly.
         */
        public static void executeAddAttachmentsToFolder(boolean showProgressDialog, String type, int folderId, String attachmentId,
                                                           final Callback<GsonFolderMessageResponse> callback){
            // The result is a GsonFolderMessageResponse, unlike the GsonCreateFolder of the other
            // folder calls.
            AttachmentWSCalls.AddAttachmentFolder.executeAddAttachementFolder(showProgressDialog, type, folderId, attachmentId, callback);
        }

        /**
         * deleteAttachment is a String passed before folderId and forwarded as given.
         */
        public static void executeDeleteAttachmentFolder(boolean showProgressDialog, String deleteAttachment, int folderId,
                                                              final Callback<GsonCreateFolder> callback){
            AttachmentWSCalls.DeleteAttachmentFolder.executeDeleteFolder(showProgressDialog, deleteAttachment, folderId, callback);
        }

        /**
         * folderId, entityId and the flag come first. type, name, scope and include follow in the
         * same order as in executeGetAttachments.
         */
        public static void executeGetAttachmentsByEntity(int folderId, String entityId,  boolean showProgressDialog,
                                                         String type, String name, String scope, String include,
                                                         final Callback<com.drarovo.sdk.data.dao.Attachments> callback){
            AttachmentWSCalls.GetAttachments.executeAttachmentByEntity(folderId, entityId, showProgressDialog, type, name, scope, include, callback);
        }

        /**
         * folderId is the first parameter, ahead of showProgressDialog, as in the other attachment
         * listing wrappers.
         */
        public static void executeGetAttachments(int folderId,  boolean showProgressDialog, String type,
                                                 String name,
                                                 String scope, String include,
                                                 final Callback<com.drarovo.sdk.data.dao.Attachments> callback){
            // Lists a folder with no entity filter. The other three listing methods add an
            // entityId or entityObjectId and call a different method on GetAttachments.
            AttachmentWSCalls.GetAttachments.execute(folderId, showProgressDialog, type, name, scope, include, callback);
        }

        /**
         * entityId comes before folderId here. Otherwise it takes the same arguments as
         * executeGetAttachments.
         */
        public static void executeGetFolderDetailsAttachments(String entityId, int folderId,  boolean showProgressDialog, String type,
                                                 String name,
                                                 String scope, String include,
                                                 final Callback<com.drarovo.sdk.data.dao.Attachments> callback)
        {
            AttachmentWSCalls.GetAttachments.executeFoldersDetails(entityId, folderId, showProgressDialog, type, name, scope, include, callback);
        }

        /**
         * entityObjectId follows folderId; type, name, scope and include keep their order from
         * executeGetAttachments.
         */
        public static void executeGetAttachmentsWithEntitiyObject(int folderId, String entityObjectId,  boolean showProgressDialog,
                                                 String type,
                                                 String name,
                                                 String scope, String include,
                                                 final Callback<com.drarovo.sdk.data.dao.Attachments> callback){
            AttachmentWSCalls.GetAttachments.executeWithEntityObject(folderId, entityObjectId, showProgressDialog, type, name, scope, include, callback);
        }

        /**
         * Fetches one attachment by attachId.
         */
        public static void executeGetAttachment(boolean showProgressDialog,
                                                                     String attachId, final Callback<Attachment> callback){
            AttachmentWSCalls.GetAttachment.execute(showProgressDialog, attachId, callback);
        }

        /**
         * Renaming goes through AttachmentTagsWSCalls, not through AttachmentWSCalls like the rest
         * of this class.
         */
        public static void executeRenameAttachment(boolean showProgressDialog, String attachId,
                                               String name, final Callback<Attachment> callback){
            AttachmentTagsWSCalls.RenameAttachement.execute(showProgressDialog, attachId, name, callback);
        }

        /**
         * attachId comes before entityObjectId, as in executeDetachFromEntityObject below. Both
         * are Strings.
         */
        public static void executeAttachToEntityObject(boolean showProgressDialog, String attachId,
                                                                    String entityObjectId, final Callback<Attachment> callback){
            AttachmentWSCalls.AttachAttachment.execute(showProgressDialog, attachId, entityObjectId, callback);
        }

        public static void executeDetachFromEntityObject(boolean showProgressDialog, String attachId,
                                                                      String entityObjectId,
                                                                      final Callback<Attachment> callback){
            AttachmentWSCalls.DetachAttachment.execute(showProgressDialog, attachId, entityObjectId, callback);
        }

        /**
         * Deletes every id in the array in one call. The result is a Boolean.
         */
        public static void executeDeleteAttachments(boolean showProgressDialog, String[] attachIds,
                                                 final Callback<Boolean> callback){
            AttachmentWSCalls.DeleteAttachments.execute(showProgressDialog, attachIds, callback);

        }

        public static void executeUploadAttachment(Context context, UploadParams uploadParams) throws Exception {

        }

        public static void executeUpdateAttachment(final Context context, String attachmentId, final UploadParams uploadParams) throws Exception {
            Toast.makeText(context,"first", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Tags on attachments.
     */
    final class AttachmentsTag {
        /**
         * AddTag receives the entityId together with the Tag object and reports the Tag back.
         */
        public static void executeAddTag(boolean showProgressDialog, String entityId, Tag tag,
                                         final Callback<Tag> callback){
            AttachmentTagsWSCalls.AddTag.execute(showProgressDialog, entityId, tag, callback);
        }

        /**
         * tagId precedes attachmentId. Both are Strings.
         */
        public static void executeDeleteTag(boolean showProgressDialog, String tagId, String attachmentId,
                                            final Callback<Boolean> callback){
            AttachmentTagsWSCalls.DeleteTag.execute(showProgressDialog, tagId, attachmentId, callback);
        }
        /**
         * The current tags arrive as a GsonAttachment.
         */
        public static void executeGetCurrentTag(boolean showProgressDialog, String attachmentId,
                                                          final Callback<GsonAttachment> callback){
            // TextUtils.isEmpty is true for both null and a zero-length string, so GetCurrentTag
            // never receives null. A missing attachmentId always reaches it as an empty string.
            AttachmentTagsWSCalls.GetCurrentTag.execute(showProgressDialog, TextUtils.isEmpty(attachmentId)?
                    "":attachmentId, callback);
        }

    }

    /**
     * Statuses: list, fetch, create, update and delete. executeGetStatuses is overloaded with and
     * without an entityId.
     */
    final class Statuses {
        /**
         * A call written as executeGetStatuses(flag, null, callback) reaches the String overload,
         * since only that one has three parameters. It sends GetStatuses the same null that this
         * overload does.
         */
        public static void executeGetStatuses(boolean showProgressDialog, final Callback<List<Status>> callback){
            // Overload without a filter: GetStatuses receives null as the entityId.
            StatusWSCalls.GetStatuses.execute(showProgressDialog, null, callback);
        }

        /**
         * The filtered overload forwards entityId unchanged, including null.
         */
        public static void executeGetStatuses(boolean showProgressDialog, String entityId,
                                              final Callback<List<Status>> callback){
            StatusWSCalls.GetStatuses.execute(showProgressDialog, entityId, callback);
        }

        /**
         * Fetches one Status by statusId.
         */
        public static void executeGetStatus(boolean showProgressDialog, String statusId,
                                                          final Callback<Status> callback){
            StatusWSCalls.GetStatus.execute(showProgressDialog, statusId, callback);
        }

        /**
         * Create and update both take a whole Status object. Delete takes only its id.
         */
        public static void executeCreateStatus(boolean showProgressDialog, Status status,
                                                             final Callback<Status> callback){
            StatusWSCalls.CreateStatus.execute(showProgressDialog, status, callback);
        }

        public static void executeUpdateStatus(boolean showProgressDialog, Status status,
                                                             final Callback<Status> callback){
            StatusWSCalls.UpdateStatus.execute(showProgressDialog, status, callback);
        }

        /**
         * The callback type is Status, not Boolean as in executeDeleteAudit.
         */
        public static void executeDeleteStatus(boolean showProgressDialog, String statusId,
                                                             final Callback<Status> callback){
            StatusWSCalls.DeleteStatus.execute(showProgressDialog, statusId, callback);
        }
    }

    /**
     * Older audit calls, overloaded like Statuses for an optional entityId.
     */
    final class Audits {
        /**
         * As with Statuses, executeGetAudits(flag, null, callback) picks the String overload and
         * sends GetAudits the same null.
         */
        public static void executeGetAudits(boolean showProgressDialog, final Callback<List<Audit>> callback){
            // Overload without a filter: GetAudits receives null as the entityId.
            AuditWSCalls.GetAudits.execute(showProgressDialog, null, callback);
        }

        /**
         * The filtered overload forwards entityId unchanged, including null.
         */
        public static void executeGetAudits(boolean showProgressDialog, String entityId,
                                            final Callback<List<Audit>> callback){
            AuditWSCalls.GetAudits.execute(showProgressDialog, entityId, callback);
        }

        public static void executeCreateAudit(boolean showProgressDialog, Audit audit,
                                                           final Callback<Audit> callback){
            AuditWSCalls.CreateAudit.execute(showProgressDialog, audit, callback);
        }

        public static void executeUpdateAudit(boolean showProgressDialog, Audit audit,
                                                           final Callback<Audit> callback){
            AuditWSCalls.UpdateAudit.execute(showProgressDialog, audit, callback);
        }

        /**
         * Completion needs only the auditId. The updated Audit comes back through the callback.
         */
        public static void executeCompleteAudit(boolean showProgressDialog, String auditId,
                                                            final Callback<Audit> callback){
            AuditWSCalls.CompleteAudit.execute(showProgressDialog, auditId, callback);
        }

        public static void executeDeleteAudit(boolean showProgressDialog, String auditId,
                                                           final Callback<Boolean> callback){
            AuditWSCalls.DeleteAudit.execute(showProgressDialog, auditId, callback);
        }
    }

    /**
     * Entries of the older audits: list them by auditId, or create one.
     */
    final class AuditEntries {
        public static void executeGetAuditEntries(boolean showProgressDialog, String auditId,
                                                               final Callback<List<AuditEntry>> callback){
            AuditEntryWSCalls.GetAuditEntries.execute(showProgressDialog, auditId, callback);
        }

        public static void executeCreateAuditEntry(boolean showProgressDialog,
                                                                    AuditEntry auditEntry,
                                                                    final Callback<AuditEntry> callback){
            AuditEntryWSCalls.CreateAuditEntry.execute(showProgressDialog, auditEntry, callback);
        }
    }

    /**
     * Newer audit calls. Several methods take isTemplate and send a template to AuditTemplate and
     * a plain audit to the matching audit call, while the methods named for templates call
     * AuditTemplate directly. Paging uses start and size rather than offset and limit.
     */
    final class NewAudits {
        /**
         * start precedes size here, but executeGetAudit and executeGetAuditEntityObject take size
         * before start. All of them are ints, so a mix-up compiles.
         */
        public static void executeGetAuditTemplates(boolean showProgressDialog, int start,
                                                    int size, String query,
                                                    final Callback<com.drarovo.sdk.data.dto.NewAudits> callback){
            NewAuditWSCalls.GetAuditTemplates.execute(showProgressDialog, start, size, query, callback);
        }

        /**
         * openFilter comes before start and size, and query and type follow extraParams. All are
         * forwarded in this order.
         */
        public static void executeGetAudits(boolean showProgressDialog, boolean openFilter, int start,
                                            int size, String extraParams,
                                            String query, String type,
                                            final Callback<com.drarovo.sdk.data.dto.NewAudits> callback){
            // extraParams is a String passed through as is. query and type follow it.
            NewAuditWSCalls.GetAudits.execute(showProgressDialog, openFilter, start, size, extraParams,
                    query, type, callback);
        }

        /**
         * Makes the same call that executeGetAudit makes when isTemplate is true.
         */
        public static void executeGetAuditTemplate(boolean showProgressDialog, String auditId,
                                                               final Callback<AuditData> callback){
            NewAuditWSCalls.AuditTemplate.executeGet(showProgressDialog, auditId, callback);
        }

        /**
         * size and start are only used for non-template audits. See the branch below.
         */
        public static void executeGetAudit(boolean showProgressDialog, boolean
                isTemplate, String auditId, int size, int start, String query,
                                           final Callback<AuditData> callback){
            // A template is fetched through AuditTemplate.executeGet, which takes no paging. In
            // that branch size, start and query have no effect. They only reach GetAudit when
            // isTemplate is false.
            if (isTemplate) NewAuditWSCalls.AuditTemplate.executeGet(showProgressDialog, auditId, callback);
            else NewAuditWSCalls.GetAudit.execute(showProgressDialog, auditId, size, start,
                    query, callback);
        }

        /**
         * Reports AuditExpandDetailObjects. auditId, size, start and query go to
         * GetAuditEntityObject in that order.
         */
        public static void executeGetAuditEntityObject(boolean showProgressDialog, boolean
                isTemplate, String auditId, int size, int start, String query,
                                      final Callback<AuditExpandDetailObjects> callback){
            NewAuditWSCalls.GetAuditEntityObject.execute(showProgressDialog,
                    auditId, size, start, query, callback);
        }

        /**
         * Equivalent to executeCreateAudit with isTemplate true, since both end in
         * AuditTemplate.executeCreate.
         */
        public static void executeCreateAuditTemplate(boolean showProgressDialog, AuditData data,
                                                  final Callback<AuditData> callback){
            NewAuditWSCalls.AuditTemplate.executeCreate(showProgressDialog, data, callback);
        }

        /**
         * For example, isTemplate true sends data to AuditTemplate.executeCreate, and false sends
         * it to CreateAudit.execute. Both report an AuditData.
         */
        public static void executeCreateAudit(boolean showProgressDialog, final boolean isTemplate,
                                                      final AuditData data,
                                                      final Callback<AuditData> callback){
            if (isTemplate) NewAuditWSCalls.AuditTemplate.executeCreate(showProgressDialog, data, callback);
            else NewAuditWSCalls.CreateAudit.execute(showProgressDialog, data, callback);

        }

        /**
         * Equivalent to executeUpdateAudit with isTemplate true.
         */
        public static void executeUpdateAuditTemplate(boolean showProgressDialog,
                                                      AuditData data,
                                                      final Callback<AuditData> callback){
            NewAuditWSCalls.AuditTemplate.executeUpdate(showProgressDialog, data, callback);
        }

        /**
         * Branches like executeCreateAudit: true goes to AuditTemplate.executeUpdate, false to
         * UpdateAudit.execute.
         */
        public static void executeUpdateAudit(boolean showProgressDialog,
                                              final boolean isTemplate, final AuditData data,
                                              final Callback<AuditData> callback){
            if (isTemplate) NewAuditWSCalls.AuditTemplate.executeUpdate(showProgressDialog, data, callback);
            else NewAuditWSCalls.UpdateAudit.execute(showProgressDialog, data, callback);
        }

        /**
         * Equivalent to executeDeleteAudit with isTemplate true. Delete reports an AuditData, not
         * a Boolean.
         */
        public static void executeDeleteAuditTemplate(boolean showProgressDialog, String auditId,
                                                      final Callback<AuditData> callback){
            NewAuditWSCalls.AuditTemplate.executeDelete(showProgressDialog, auditId, callback);
        }

        /**
         * true goes to AuditTemplate.executeDelete, false to DeleteAudit.execute. The auditId is
         * the same in both branches.
         */
        public static void executeDeleteAudit(boolean showProgressDialog, final boolean isTemplate,
                                              final String auditId,
                                              final Callback<AuditData> callback){
            if (isTemplate) NewAuditWSCalls.AuditTemplate.executeDelete(showProgressDialog, auditId, callback);
            else NewAuditWSCalls.DeleteAudit.execute(showProgressDialog, auditId, callback);
        }

        /**
         * Creation carries entityId, as executeUpdateAuditEntry does; executeUpdateCustomRecord
         * passes none.
         */
        public static void executeCreateAuditEntry(boolean showProgressDialog, String entityId,
                                                   NewAuditEntry data,
                                                   AuditEntryFields fields,
                                                   AuditEntryFields automaticallyFieldsValue,
                                                   final Callback<NewAuditEntry> callback){
            // data, fields and automaticallyFieldsValue go to CreateAuditEntry.create after
            // entityId. The two AuditEntryFields share a type, so swapping them compiles.
            NewAuditWSCalls.CreateAuditEntry.create(showProgressDialog, entityId, data,
                    fields, automaticallyFieldsValue, callback);
        }

        /**
         * Same field sets as executeCreateAuditEntry, but no entityId. It goes to
         * CreateAuditEntry.updateCustomRecord.
         */
        public static void executeUpdateCustomRecord(boolean showProgressDialog, NewAuditEntry data,
                                                     AuditEntryFields fields,
                                                     AuditEntryFields automaticallyFieldsValue,
                                                     final Callback<NewAuditEntry> callback){
            // Calls updateCustomRecord on the same CreateAuditEntry object that create and update
            // use.
            NewAuditWSCalls.CreateAuditEntry.updateCustomRecord(showProgressDialog, data,
                    fields, automaticallyFieldsValue, callback);
        }

        /**
         * Forwards to CreateAuditEntry.update with the entityId first.
         */
        public static void executeUpdateAuditEntry(boolean showProgressDialog, String entityId,
                                                   NewAuditEntry data,
                                                   AuditEntryFields fields,
                                                   AuditEntryFields automaticallyFieldsValue,
                                                   final Callback<NewAuditEntry> callback){
            // Takes the same arguments as executeCreateAuditEntry, but calls update instead of
            // create.
            NewAuditWSCalls.CreateAuditEntry.update(showProgressDialog, entityId, data,
                    fields, automaticallyFieldsValue, callback);
        }

        public static void executeGetAuditsEntry(boolean showProgressDialog, String auditId,
                                String entryId, final Callback<NewAuditEntryObject> callback){
           // auditId precedes entryId, and both are Strings. The entry comes back as a
           // NewAuditEntryObject, not the NewAuditEntry used for create and update.
           NewAuditWSCalls.GetAuditEntry.execute(showProgressDialog, auditId, entryId, callback);
        }

        /**
         * params is the first parameter here and stays first in the call to
         * UpdateAudit.executeFinish, which also receives mobileApp.
         */
        public static void executeFinishAudit(HashMap<String, String> params,
                                              boolean showProgressDialog, boolean mobileApp,
                                              AuditData data, final Callback<AuditData> callback){
            // mobileApp travels between the flag and data. The finished audit is reported as
            // AuditData.
            NewAuditWSCalls.UpdateAudit.executeFinish(params, showProgressDialog, mobileApp,
                    data, callback);
        }

        /**
         * limit is a String in the field lookups, not an int as in the audit listings. id, limit
         * and query go through in this order.
         */
        public static void executeGetEditFields(boolean showProgressDialog, String id,
                                                String limit, String query,
                                                final Callback<NewAuditFilterFields> callback){
            NewAuditWSCalls.GetFields.executeGetEditFields(showProgressDialog, id, limit, query, callback);
        }

        public static void executeGetUpdateFields(boolean showProgressDialog, String id,
                                                  String limit, String query,
                                                  final Callback<NewAuditFilterFields> callback){
            // The edit and update field lookups take identical arguments but call different
            // GetFields methods.
            NewAuditWSCalls.GetFields.executeGetUpdateFields(showProgressDialog, id, limit, query, callback);
        }

        /**
         * Overload of executeGetUpdateFields that also takes fieldIds. The two overloads differ in
         * arity, and here fieldIds comes before showProgressDialog. The arguments are forwarded in
         * exactly that order.
         */
        public static void executeGetUpdateFields(String fieldIds, boolean showProgressDialog,
                                                  String id, String limit,
                                                  String query,
                                                  final Callback<NewAuditFilterFields> callback){
            NewAuditWSCalls.GetFields.executeGetUpdateFields(fieldIds, showProgressDialog, id, limit, query, callback);
        }

        /**
         * Unlike executeGetEditFields, where limit precedes query, this method takes query first.
         * Both are Strings, so the compiler will not flag a swap.
         */
        public static void executeGetFilterFields(boolean showProgressDialog, String id,
                                                  String query, String limit,
                                                  final Callback<NewAuditFilterFields> callback){
            // GetFields.executeGetFilterFields takes the callback before query and limit, so
            // the order here differs from the wrapper's own parameters.
            NewAuditWSCalls.GetFields.executeGetFilterFields(showProgressDialog, id, callback, query, limit);
        }

        /**
         * detailsObject comes right after the flag, ahead of id. query and limit keep the same
         * order as in executeGetFilterFields.
         */
        public static void executeGetParentChildFilterFields(boolean showProgressDialog,
                                                ChildDetailsObject detailsObject, String id, String query, String limit,
                                                final Callback<NewAuditFilterFields> callback){
           // As with executeGetFilterFields, the callback goes before query and limit. The
           // ChildDetailsObject goes first.
           NewAuditWSCalls.GetFields.executeGetParentChildFilterFields(showProgressDialog,
                    detailsObject, id, callback, query, limit);
        }
    }
}
