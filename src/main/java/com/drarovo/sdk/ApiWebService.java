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
 * Grouping of static call wrappers. Classes nested in an interface are implicitly public and
 * static, so each group is reached as ApiWebService.Group.method. Every method returns void, and
 * results reach the caller only through the Callback it is given. showProgressDialog is passed on
 * unchanged.
 */
public interface ApiWebService {
    final class NotificationObjects {
        /**
         * pageNumber and resultsPerPage are boxed and may be null. They are passed on as given,
         * with no default applied here.
         */
        public static void executeGetNotificationObjects(boolean showProgressDialog, Integer pageNumber ,Integer resultsPerPage ,
                                                         String filterString,
                                                         final Callback<List<Notification>> callback){
            NotificationWSCalls.GetNotifications.execute(showProgressDialog, pageNumber, resultsPerPage, filterString, callback);
        }

        public static void executeMarkAsRead(boolean showProgressDialog, String[] idNotification,
                                             final Callback<List<Notification>> callback){
            NotificationWSCalls.MarkAsRead.execute(showProgressDialog, idNotification, callback);
        }

        public static void executeMarkAllAsRead(boolean showProgressDialog, final Callback<List<Notification>> callback){
            // This differs from executeMarkAsRead only in passing null for the id array. Whatever
            // MarkAsRead does with null ids is what this method does, so a change there changes
            // both.
            NotificationWSCalls.MarkAsRead.execute(showProgressDialog, null, callback);
        }
    }

    final class Settings {
        public static void executeGetSettings(boolean showProgressDialog, final Callback<AllSettings> callback){
            SettingsWSCalls.GetSettings.execute(showProgressDialog, callback);
        }

        /**
         * The timestamp comes back as a boxed Long through the callback.
         */
        public static void executeGetTimestamp(boolean showProgressDialog, final Callback<Long> callback){
            SettingsWSCalls.GetTimestamp.execute(showProgressDialog, callback);
        }
    }

    final class Session {
        public static void executeLogin(boolean showProgressDialog, String userName, String password,
                                        String serverName, String language, final Callback<Boolean> callback){
            SessionWSCalls.Login.execute(showProgressDialog, userName, password, serverName, language, callback);
        }

        /**
         * serverName comes before token here, whereas executeLogin takes userName and password
         * first.
         */
        public static void executeSsoLogin(boolean showProgressDialog, String serverName, String token,
                                           String language, final Callback<Boolean> callback){
            SessionWSCalls.SsoLogin.execute(showProgressDialog, serverName, token, language, callback);
        }

        /**
         * Takes no credentials and no progress flag. Everything apart from the callback is left to
         * Login.executeReLogin.
         */
        public static void executeReLogin(final Callback<Boolean> callback){
            SessionWSCalls.Login.executeReLogin(callback);
        }
    }

    final class Users {
        /**
         * Same parameters as executeGetUsers, but this one goes to GetUsers, while executeGetUsers
         * goes to GetUsersNew.
         */
        public static void executeGetUsersForAudit(boolean showProgressDialog, int pageNumber, int resultsPerPage,
                                        String divider, List<String> fieldsToSelect,
                                        final Callback<List<User>> callback){
            UserWSCalls.GetUsers.execute(showProgressDialog, pageNumber, resultsPerPage, divider, fieldsToSelect, callback);
        }

        /**
         * Forwards to GetUsersNew. executeGetUsersForAudit uses GetUsers with the same arguments.
         */
        public static void executeGetUsers(boolean showProgressDialog, int pageNumber, int resultsPerPage,
                                               String divider, List<String> fieldsToSelect,
                                               final Callback<List<User>> callback){
            UserWSCalls.GetUsersNew.execute(showProgressDialog, pageNumber, resultsPerPage, divider, fieldsToSelect, callback);
        }

        public static void executeRegisterDevice(boolean showProgressDialog, String token, String deviceName,
                                                 boolean mobileDevice, String country, final Callback<Device> callback){
            UserWSCalls.RegisterDevice.execute(showProgressDialog, token, deviceName,
                    mobileDevice, country, callback);
        }

        /**
         * tokenType goes alongside the token so that RemoveDevice receives both.
         */
        public static void executeRemoveDevice(boolean showProgressDialog, String token,
                                               String tokenType,  final Callback<Device> callback){
            UserWSCalls.RemoveDevice.execute(showProgressDialog, token, tokenType, callback);
        }

        public static void executeResetPassword(boolean showProgressDialog, String email,
                                                         final Callback<Boolean> callback){
            UserWSCalls.ResetPassword.execute(showProgressDialog, email, callback);
        }

        public static void executeGetLoggedInUser(boolean showProgressDialog,
                                                  final Callback<User> callback){
            UserWSCalls.GetLoggedInUser.execute(showProgressDialog, callback);
        }

        public static void executeUpdateUser(boolean showProgressDialog,UserParams userParams,
                                             final Callback<User> callback){
            UserWSCalls.UpdateUserObject.execute(showProgressDialog, userParams, callback);
        }

        /**
         * serverName and language are forwarded after userParams, as they are for login.
         */
        public static void executeCreateUser(boolean showProgressDialog, UserParams userParams,
                                             String serverName, String language,
                                               final Callback<User> callback){
            UserWSCalls.CreateUserObject.execute(showProgressDialog, userParams, serverName, language, callback);
        }

        public static void executeSendHelp(boolean showProgressDialog, String message,
                                           final Callback<Boolean> callback){
            UserWSCalls.SendHelp.execute(showProgressDialog, message, callback);
        }

        public static void executeFeedback(boolean showProgressDialog, String message,
                                           final Callback<Boolean> callback){
            UserWSCalls.SendFeedback.execute(showProgressDialog, message, callback);
        }
        /**
         * error is a boxed Integer and may be null. It is forwarded as is, together with popUp.
         */
        public static void executeSetUserAssetNotification(boolean showProgressDialog, Integer error,
                                                         boolean popUp, final Callback<Boolean> callback){
            UserWSCalls.SetUserAssetNotification.execute(showProgressDialog, error, popUp, callback);
        }
        public static void executeGetUserTemplates(boolean showProgressDialog,int pageNumber, int resultsPerPage,
                                                       String divider,final Callback<UserTemplates> callback){
            UserWSCalls.GetUserTemplates.execute(showProgressDialog, pageNumber, resultsPerPage, divider, callback);
        }
    }

    final class Actions {
        public static void executeGetActions(boolean showProgressDialog, boolean forSync,
                                             final Callback<List<Action>> callback){
            ActionsWSCalls.GetActions.execute(showProgressDialog, forSync, callback);
        }
        /**
         * sourceValue comes before sourceActionId. Both are Strings, so their order is not checked
         * by the compiler.
         */
        public static void executeGetMappedFieldsFromActionValues(boolean showProgressDialog, String entityId,
                                             String sourceValue,String sourceActionId, final Callback<MappedValueForAction> callback){
            ActionsWSCalls.GetMappedValues.execute(showProgressDialog, entityId, sourceValue, sourceActionId, callback);
        }
    }

    final class ActionObjects {
        /**
         * actionId and entityObjectID are both Strings, forwarded in this order.
         */
        public static void executeGetActionCalculationFieldValues(boolean showProgressDialog, String actionId, String entityObjectID,
                                                          final Callback<ActionCalculationFields> callback){
            ActionObjectWSCalls.GetActionCalculationFieldValues.execute(showProgressDialog, actionId, entityObjectID, callback);
        }
        public static void executeGetActionObjects(boolean showProgressDialog, String actionId, int pageNumber,
                                                   Boolean NamesOnly, String filterString,
                                                   final Callback<List<ActionObject>> callback){
            // The wrapper takes pageNumber before NamesOnly and filterString, but
            // GetAllHistoryActions receives filterString ahead of pageNumber. Keep this reordering
            // in step if either signature changes, because an int and a String will not compile if
            // swapped, but a mismatch in a future String argument would.
            ActionObjectWSCalls.GetAllHistoryActions.execute(showProgressDialog, actionId, filterString,
                    pageNumber, NamesOnly, callback);
        }
        public static void executeGetRecentActionObject(boolean showProgressDialog, String actionId, int pageNumber,
                                                                         Boolean NamesOnly, String filterString,
                                                               final Callback<List<ActionObject>> callback){
            // Same reordering as executeGetActionObjects: filterString moves ahead of pageNumber
            // when passed to GetRecentHistoryAction.
            ActionObjectWSCalls.GetRecentHistoryAction.execute(showProgressDialog, actionId, filterString,
                    pageNumber, NamesOnly, callback);
        }
        public static void executeGetActionObject(boolean showProgressDialog, String actionId, String actionObjactID,
                                                                final Callback<GsonActionObject> callback){
            ActionObjectWSCalls.GetActionObjectDetail.execute(showProgressDialog, actionId, actionObjactID, callback);
        }
        /**
         * actionId comes before showProgressDialog here, unlike most wrappers.
         * executeCreateActionObjectValidate takes the same arguments in the same order, so one set
         * of values can be validated and then submitted. Keep the two signatures in step.
         */
        public static void executeCreateActionObject( final String actionId, boolean showProgressDialog,
                                                      String entitiesToLink,
                                                      String entityObjectsID, String qrValue,
                                                      HashMap<String, String> params, Map<String, Map<String, String>> bulkLinks,
                                                      HashMap<String, String> paramsFUpload, HashMap<String, String> paramsRemoved,
                                                      LinkedActionData linkedActionData, final Callback<ActionObject> callback){
            ActionObjectWSCalls.AddActionObject.execute(actionId, showProgressDialog, entitiesToLink,
                    entityObjectsID, qrValue, params, bulkLinks, paramsFUpload, paramsRemoved,
                    linkedActionData, callback);
        }
        public static void executeUpdateActionObject(boolean showProgressDialog, final String actionObjectId,
                                                      String entitiesToLink, String qrValue,
                                                      HashMap<String, String> params,
                                                      HashMap<String, String> paramsFUpload, LinkedActionData linkedActionData,
                                                      final Callback<ActionObject> callback){
            ActionObjectWSCalls.UpdateActionObject.execute(showProgressDialog, actionObjectId, entitiesToLink,
                    qrValue, params, paramsFUpload, linkedActionData, callback);
        }
        /**
         * flush and qrValue come after linkedActionData, both here and in the call to
         * ReturnActionObject. executeReturnActionObjectValidate takes the same list.
         */
        public static void executeReturnActionObject( boolean showProgressDialog, String actionId,
                                                      String actionObjectId, HashMap<String, String> params,
                                                      Map<String, Map<String, String>> bulkLinks,
                                                      HashMap<String, String> paramsFUpload,
                                                      LinkedActionData linkedActionData, HashMap<String, String> flush,
                                                      String qrValue, final Callback<ActionObject> callback){
            ActionObjectWSCalls.ReturnActionObject.execute(showProgressDialog, actionId, actionObjectId,
                    params, bulkLinks, paramsFUpload, linkedActionData, flush, qrValue, callback);
        }

        /**
         * Mirrors executeCreateActionObject argument for argument but calls ValidateActionObject
         * and reports an ActionObjectValidate.
         */
        public static void executeCreateActionObjectValidate( final String actionId, boolean showProgressDialog,
                                                              String entitiesToLink,
                                                              String entityObjectsID, String qrValue,
                                                              HashMap<String, String> params, Map<String, Map<String, String>> bulkLinks,
                                                              HashMap<String, String> paramsFUpload, HashMap<String, String> paramsRemoved,
                                                              LinkedActionData linkedActionData, final Callback<ActionObjectValidate> callback){
            ActionObjectWSCalls.ValidateActionObject.execute(actionId, showProgressDialog, entitiesToLink,
                    entityObjectsID, qrValue, params, bulkLinks, paramsFUpload, paramsRemoved,
                    linkedActionData, callback);
        }

        /**
         * Mirrors executeReturnActionObject argument for argument but goes to
         * ReturnActionObjectValidate.
         */
        public static void executeReturnActionObjectValidate( boolean showProgressDialog, String actionId,
                                                              String actionObjectId, HashMap<String, String> params,
                                                              Map<String, Map<String, String>> bulkLinks,
                                                              HashMap<String, String> paramsFUpload,
                                                              LinkedActionData linkedActionData, HashMap<String, String> flush,
                                                              String qrValue, final Callback<ActionObjectValidate> callback){
            ActionObjectWSCalls.ReturnActionObjectValidate.execute(showProgressDialog, actionId, actionObjectId,
                    params, bulkLinks, paramsFUpload, linkedActionData, flush, qrValue, callback);
        }

        /**
         * userName comes before showProgressDialog, and pass after it. The order is kept as is in
         * the call.
         */
        public static void executeSessionReAuthUser(String userName, boolean showProgressDialog,
                                          String pass, final Callback<ActionObjectValidate> callback){
            ActionObjectWSCalls.SessionReAuthUser.execute(userName, showProgressDialog, pass, callback);
        }
        /**
         * Group variant: one entity object with a list of action ids. inds carries single-value
         * fields, bulks carries nested per-key maps, and files carries upload fields.
         * executeCreateMultipleActionObjectValidate takes the identical list.
         */
        public static void executeCreateMultipleActionObject(final String entityObjectID, boolean showProgressDialog,
                                                    List<String> actionID, String value, String qrCode,
                                                    HashMap<String, String> inds,
                                                    Map<String, Map<String, String>> bulks, HashMap<String, String> files,
                                                    final Callback<ActionObject> callback){
            ActionObjectWSCalls.AddGroupAction.execute(entityObjectID, showProgressDialog, actionID, value, qrCode, inds,
                    bulks, files, callback);
        }
        /**
         * Same arguments as executeCreateMultipleActionObject, routed to AddGroupActionValidate.
         */
        public static void executeCreateMultipleActionObjectValidate(final String entityObjectID, boolean showProgressDialog,
                                                    List<String> actionID, String value, String qrCode,
                                                    HashMap<String, String> inds,
                                                    Map<String, Map<String, String>> bulks, HashMap<String, String> files,
                                                    final Callback<ActionObjectValidate> callback){
            ActionObjectWSCalls.AddGroupActionValidate.execute(entityObjectID, showProgressDialog, actionID, value, qrCode, inds,
                    bulks, files, callback);
        }
        /**
         * Unlike the other group calls, the per-action values come as a JSONObject and inds holds
         * ready-made RequestBody parts rather than strings.
         */
        public static void executeCreateMultipleVariableActionObject(boolean showProgressDialog,
                                              String entityObjectID, JSONObject actionValues,
                                              HashMap<String, RequestBody> inds, HashMap<String, String> bulks,
                                              final Callback<GsonMessage> callback){
            ActionObjectWSCalls.AddVariableAction.execute(showProgressDialog, entityObjectID, actionValues,
                    inds, bulks, callback);
        }
        public static void executeDeleteActionObject(boolean showProgressDialog, String actionId,
                                           String actionObjectID,
                                           final Callback<ActionObject> callback){
            ActionObjectWSCalls.DeleteActionObject.execute(showProgressDialog, actionId, actionObjectID,
                    callback);
        }
        /**
         * Same arguments as executeReturnMultipleActionObject, routed to
         * AddGroupReturnActionValidate with a GsonActionObjectValidate result.
         */
        public static void executeReturnMultipleActionObjectValidate(String entityObjectID, boolean showProgressDialog,
                                                                List<String> nestedActionObjects,
                                                                String actionObjectID,
                                                                HashMap<String, String> ind,
                                                                Map<String, Map<String, String>> bulks,
                                                                Map<String, String> flush, String qrCode,
                                                                HashMap<String, String> files,
                                                                final Callback<GsonActionObjectValidate> callback){
            ActionObjectWSCalls.AddGroupReturnActionValidate.execute
                    (entityObjectID, showProgressDialog, nestedActionObjects, actionObjectID,
                            ind, bulks, flush, qrCode, files, callback);
        }
        /**
         * flush is a plain Map here, while ind and files are HashMaps. All of them are forwarded
         * untouched to AddGroupReturnAction.
         */
        public static void executeReturnMultipleActionObject(String entityObjectID, boolean showProgressDialog,
                                                                List<String> nestedActionObjects,
                                                                String actionObjectID,
                                                                HashMap<String, String> ind,
                                                                Map<String, Map<String, String>> bulks,
                                                             Map<String, String> flush, String qrCode,
                                                                HashMap<String, String> files,
                                                                final Callback<GsonActionObject> callback){
            ActionObjectWSCalls.AddGroupReturnAction.execute(entityObjectID, showProgressDialog, nestedActionObjects,
                    actionObjectID, ind, bulks, flush, qrCode, files, callback);
        }

        /**
         * The report URL comes back as a String through the callback.
         */
        public static void executeGetExtraCallReportUrl(boolean showProgressDialog,
                                               String entityObjects, String actionId, String actionObjectId,
                                               final Callback<String> callback){
            ActionObjectWSCalls.GetActionExtraCallReportUrl.execute(showProgressDialog, entityObjects,
                    actionId, actionObjectId, callback);
        }
    }

    final class Entities {

        public static void executeGroupActionListProcessing(boolean showProgressDialog,
                                                       String operationKey,
                                                       final Callback<GsonGroupActionProcesing> callback){
            // GetGroupActionListProcessing takes the callback before operationKey, unlike the
            // other calls in this file, where the callback comes last.
            EntityWSCalls.GetGroupActionListProcessing.execute(showProgressDialog, callback, operationKey);
        }
        /**
         * flush and returnAction are forwarded as plain booleans after advFields.
         */
        public static void executeGroupActionList(boolean showProgressDialog,
                                                            String entityObjectID,
                                                            String actionID, String qrCode,
                                                            List<String> advFields,
                                                            boolean flush, boolean returnAction,
                                                    final Callback<GsonGroupActionList> callback){
            EntityWSCalls.GetGroupActionList.execute(showProgressDialog, entityObjectID, actionID,
                    qrCode, advFields, flush, returnAction, callback);
        }
        public static void executeGetEntity(boolean showProgressDialog, String filterString,
                                                      final Callback<Entity> callback){
            EntityWSCalls.GetEntity.execute(showProgressDialog, filterString, callback);
        }
        public static void executeGetEntities(boolean showProgressDialog,
                                                      final Callback<List<Entity>> callback){
            EntityWSCalls.GetEntities.execute(showProgressDialog, callback);
        }
    }

    final class EmbeddedObjects {
        public static void executeCreateEmbeddableObject(boolean showProgressDialog, String entityId,
                                                         String entityObjectId, String fieldId,
                                                         HashMap<String, String> params,
                                                         final Callback<EmbeddedObject> callback){
            EmbeddedObjectWSCalls.CreateEmbeddableObject.execute(showProgressDialog, entityId, entityObjectId,
                    fieldId, params, callback);
        }

        public static void executeDeleteEmbeddedObjects(boolean showProgressDialog, String entityId,
                                                        String entityObjectId, List<String> embeddedObjectIds,
                                                        String fieldId, final Callback<EmbeddedObject> callback){
            EmbeddedObjectWSCalls.DeleteEmbeddedObjects.execute(showProgressDialog, entityId, entityObjectId,
                    embeddedObjectIds, fieldId, callback);
        }

        /**
         * page and limit come before fieldId here. In paginateEmbeddedObjects, fieldId comes
         * first. Both orders are forwarded exactly.
         */
        public static void executeGetEmbeddedObjects(boolean showProgressDialog, String entityId,
                                                     String entityObjectId, int page, int limit, String fieldId,
                                                     Map<String, String> filters,
                                                     final Callback<EmbeddedObject> callback){
            EmbeddedObjectWSCalls.ListEmbeddedObjects.execute(showProgressDialog, entityId, entityObjectId,
                    page, limit, fieldId, filters, callback);
        }

        public static void executeShowEmbeddedObjects(boolean showProgressDialog, String entityId,
                                                      String entityObjectId, String embeddedObjectId,
                                                      final Callback<EmbeddedObject> callback){
            EmbeddedObjectWSCalls.ShowEmbeddedObjects.execute(showProgressDialog, entityId, entityObjectId,
                    embeddedObjectId, callback);
        }

        /**
         * Same arguments as executeCreateEmbeddableObject, routed to ValidateEmbeddableObject.
         */
        public static void executeValidateEmbeddableObject(boolean showProgressDialog, String entityId,
                                                           String entityObjectId, String fieldId,
                                                           HashMap<String, String> params,
                                                           final Callback<EmbeddedObject> callback){
            EmbeddedObjectWSCalls.ValidateEmbeddableObject.execute(showProgressDialog, entityId, entityObjectId,
                    fieldId, params, callback);
        }

        /**
         * fieldId precedes page and limit, unlike executeGetEmbeddedObjects and
         * searchEmbeddableObjects.
         */
        public static void paginateEmbeddedObjects(boolean showProgressDialog, String entityId,
                                                   String entityObjectId, String fieldId, int page, int limit,
                                                   final Callback<EmbeddedObject> callback){
            EmbeddedObjectWSCalls.PaginateEmbeddedObjects.execute(showProgressDialog, entityId, entityObjectId,
                    fieldId, page, limit, callback);
        }

        /**
         * searchText and sortBy follow fieldId. page and limit keep the same position as in
         * executeGetEmbeddedObjects.
         */
        public static void searchEmbeddableObjects(boolean showProgressDialog, String entityId,
                                                   String entityObjectId, int page, int limit, String fieldId,
                                                   String searchText, String sortBy,
                                                   final Callback<EmbeddedObject> callback){
            EmbeddedObjectWSCalls.SearchEmbeddableObjects.execute(showProgressDialog, entityId, entityObjectId,
                    page, limit, fieldId, searchText, sortBy, callback);
        }
    }

    final class EntityObjects {
        /**
         * entityObjectId is last here and is forwarded together with the url to
         * CreateEntityObject.
         */
        public static void executeCreateEntityObject(boolean showProgressDialog, String url,
                                                 String qrCodeValue, HashMap<String, String> data,
                                                 HashMap<String, String> multiData, String entityObjectId,
                                                 final Callback<EntityObject> callback){
            EntityObjectWSCalls.CreateEntityObject.execute(showProgressDialog, url,
                    qrCodeValue, data, multiData, entityObjectId, callback);
        }

        /**
         * Uses the executeFilterDialog entry of GetEntityObjects rather than execute. Otherwise it
         * takes the same arguments as executeGetEntityObjects.
         */
        public static void executeGetEntityObjectsDialogFilter(boolean showProgressDialog,
                                                      String url, EntityObjectsParams entityObjectsParams,
                                                      HashMap<String, String> multiData,
                                                      final Callback<List<EntityObject>> callback){
            EntityObjectWSCalls.GetEntityObjects.executeFilterDialog(showProgressDialog, url,
                    entityObjectsParams, multiData, callback);
        }

        public static void executeMakeDefaultEntityObject(boolean showProgressDialog,
                                          String url, final Callback<EntityObject> callback){
            EntityObjectWSCalls.MakeDefault.execute(showProgressDialog, url, callback);
        }
        /**
         * qrValue comes before systemID. Both are Strings forwarded in this order.
         */
        public static void executeScanExternalSource(boolean showProgressDialog,
                                                          String qrValue,
                                                          String systemID,
                                                          final Callback<List<Scan>> callback){
            EntityObjectWSCalls.ScanExternalSource.execute(showProgressDialog, qrValue, systemID, callback);
        }
        /**
         * idsForAttaching is a single string, while entityObjectIds is an array. Both are
         * forwarded as they are.
         */
        public static void executeAttachMultipleEntityObject(boolean showProgressDialog,
                                                             String idsForAttaching,
                                                             String url,
                                                             String[] entityObjectIds,
                                                        Callback<EntityObject> callback){
            EntityObjectWSCalls.AttachMultiple.execute(showProgressDialog, idsForAttaching,
                    url, entityObjectIds, callback);
        }
        public static void executeSetDefaultAttachments(boolean showProgressDialog,
                                      String url, String attachId, final Callback<EntityObject> callback){
            EntityObjectWSCalls.SetDefaultAttachement.execute(showProgressDialog, url, attachId, callback);
        }
        public static void executeDetachMultipleEntityObject(boolean showProgressDialog,
                                                             String url,
                                                             String[] entityObjectIds,
                                                             Callback<EntityObject> callback){
            EntityObjectWSCalls.DetachMultiple.execute(showProgressDialog, url,
                    entityObjectIds, callback);
        }
        public static void executeDeleteMultipleEntityObject(boolean showProgressDialog,
                                                       String url, String[] entityObjectIds,
                                                       Callback<EntityObject> callback){
            EntityObjectWSCalls.DetachMultiple.execute(showProgressDialog, url,
                    entityObjectIds, callback);
        }
        /**
         * message is passed along with entityID and the ids. The unlock wrapper takes neither
         * entityID nor message.
         */
        public static void executelockEntityObject(boolean showProgressDialog, String url,
                                                     String entityID, String message,
                                                     String[] entityObjectIds, Callback<String> callback){
            EntityObjectWSCalls.LockEntityObject.execute(showProgressDialog, url,
                    entityID, message, entityObjectIds, callback);
        }
        /**
         * Archiving takes entityID, but executeUnArchiveEntityObject takes only the url and ids.
         */
        public static void executeArchiveEntityObject(boolean showProgressDialog, String url,
                                                     String entityID,
                                                     String[] entityObjectIds, Callback<String> callback){
            EntityObjectWSCalls.ArchiveEntityObject.execute(showProgressDialog, url,
                    entityID, entityObjectIds, callback);
        }
        public static void executeUnArchiveEntityObject(boolean showProgressDialog, String url,
                                                      String[] entityObjectIds, Callback<String> callback){
            EntityObjectWSCalls.UnArchiveEntityObject.execute(showProgressDialog, url,
                    entityObjectIds, callback);
        }
        public static void executeUnLockEntityObject(boolean showProgressDialog, String url,
                                                      String[] entityObjectIds, Callback<String> callback){
            EntityObjectWSCalls.UnLockEntityObject.execute(showProgressDialog, url,
                    entityObjectIds, callback);
        }
        /**
         * Same inputs as executeGetEntityObjects, but the result is the GsonEntityObjects wrapper
         * rather than a list.
         */
        public static void executeSearchEntityObjects(boolean showProgressDialog,
                                                String url, EntityObjectsParams entityObjectsParams,
                                                HashMap<String, String> multiData, Callback<GsonEntityObjects> callback){
            EntityObjectWSCalls.SearchEntityObjects.execute(showProgressDialog, url, entityObjectsParams,
                    multiData, callback);
        }

        /**
         * Plain execute entry of GetEntityObjects. The filter-dialog variant is
         * executeGetEntityObjectsDialogFilter.
         */
        public static void executeGetEntityObjects(boolean showProgressDialog,
                                                   String url, EntityObjectsParams entityObjectsParams,
                                                   HashMap<String, String> multiData, Callback<List<EntityObject>> callback){
            EntityObjectWSCalls.GetEntityObjects.execute(showProgressDialog, url, entityObjectsParams,
                    multiData, callback);
        }
        public static void executeDeleteEntityObject(boolean showProgressDialog,
                                               String url, final String entityID,
                                               final Callback<Boolean> callback){
            EntityObjectWSCalls.DeleteEntityObject.execute(showProgressDialog,
                    url, entityID, callback);
        }
        /**
         * isNewFirmware and assetTagJson are only forwarded. Nothing here depends on them.
         */
        public static void executeUpdateEntityObject(boolean showProgressDialog,
                                               String url, HashMap<String, String> multiPartParams,
                                               HashMap<String, String> extraFields, boolean isNewFirmware,
                                                     String assetTagJson,
                                                     final Callback<EntityObject> callback){
            EntityObjectWSCalls.UpdateEntityObject.execute(showProgressDialog,
                    url, multiPartParams, extraFields, isNewFirmware, assetTagJson, callback);
        }
        public static void executeGetEntityObject(boolean showProgressDialog,
                                               String url, String qrCode, final Callback<EntityObject> callback){
            EntityObjectWSCalls.GetEntityObject.execute(showProgressDialog, url, qrCode, callback);
        }
        public static void executeGetAditionalFieldValue(boolean showProgressDialog,
                                               String entityId, String aditionalFieldId,
                                               String queryForFilter,
                                               final Callback<AditionalGroupFieldsList> callback){
            EntityObjectWSCalls.GetAditionalFieldValues.execute(showProgressDialog, entityId, aditionalFieldId,
                    queryForFilter, callback);
        }
        /**
         * The three flags go through in the order isNewFirmware, fast7, skipPlanCheck. They are
         * all booleans, so a swapped position would still compile.
         */
        public static void executeSearchBarcodeEntities(boolean showProgressDialog, boolean isNewFirmware,
                                                        boolean fast7,
                                                        boolean skipPlanCheck, String url,
                                                        BarcodeEntitiesInput barcodeEntitiesInput,
                                                        Callback<BarcodeEntities> callback){
            EntityObjectWSCalls.BarcodeEntitiesCall.execute(showProgressDialog, isNewFirmware,
                    fast7, skipPlanCheck, url, barcodeEntitiesInput, callback);
        }
        public static void executeGetEntityObjectChanges(boolean showProgressDialog,
                                              String entityObject, String fields,
                                                           Callback<List<EntityObjectChange>> callback){
            EntityObjectWSCalls.GetEntityObjectChanges.execute(showProgressDialog, entityObject, fields, callback);
        }

        public static void executeGetEntityObjectAuditHistory(boolean showProgressDialog,
                                                         String entityObject,
                                                         Callback<List<EntityObjectAuditHistory>> callback){
            EntityObjectWSCalls.GetEntityObjectAuditHistory.execute(showProgressDialog, entityObject, callback);
        }

        public static void executeGetEntityObjectDepreciationData(boolean showProgressDialog,
                                                                  String entityObject,
                                                                  Callback<List<DepreciationData>> callback){
            EntityObjectWSCalls.GetEntityObjectDepreciationData.execute(showProgressDialog, entityObject, callback);
        }
        public static void executeGetEntityObjectAppreciationData(boolean showProgressDialog,
                                                                  String entityObject,
                                                                  Callback<List<AppreciationData>> callback){
            EntityObjectWSCalls.GetEntityObjectAppreciationData.execute(showProgressDialog, entityObject, callback);
        }
    }

    final class Calendar {
        /**
         * Dates and both id lists are plain strings, forwarded without parsing or checks.
         */
        public static void executeGetCalendarObjects(boolean showProgressDialog, String beginDate,
                                               String endDate, String entityObjectsIds,
                                               String notificationObjectIds,
                                               final Callback<List<CalendarObject>> callback){
            CalendarWSCalls.GetCalendarObjects.execute(showProgressDialog, beginDate, endDate,
                    entityObjectsIds, notificationObjectIds, callback);
        }
    }

    final class Reports {
        /**
         * Report type names. executeCreateReport and executeUpdateReport pass reportType through
         * unchanged, so whatever string is used must be one ReportsWSCalls accepts.
         */
        public final static String AuditReport = "AuditReport";
        public final static String ChangesReport = "ChangesReport";
        public final static String ActionReport = "ActionReport";
        public final static String EntityReport = "EntityReport";
       public static void executeCreateReport(boolean showProgressDialog, String reportType,
                                              final Report report, final Callback<Report> callback){
           ReportsWSCalls.CreateReport.execute(showProgressDialog, reportType, report, callback);
       }

       public static void executeUpdateReport(boolean showProgressDialog, String reportType,
                                              final Report report, final Callback<Report> callback){
           ReportsWSCalls.UpdateReport.execute(showProgressDialog, reportType, report, callback);
       }

        public static void executeGetReports(boolean showProgressDialog, String entityId, Callback<List<Report>> callback){
            ReportsWSCalls.GetReports.execute(showProgressDialog, entityId, callback);
        }

        public static void executeGetReport(boolean showProgressDialog, String reportId, Callback<Report> callback){
            ReportsWSCalls.GetReport.execute(showProgressDialog, reportId, callback);
        }
        /**
         * The generated result comes back as a ReportGenerate. Removing a generated report goes
         * through executeDeleteGeneratedReport, which reports a Boolean.
         */
        public static void executeGenerateReport(boolean showProgressDialog, String reportId,
                                                 Callback<ReportGenerate> callback){
            ReportsWSCalls.GenerateReport.execute(showProgressDialog, reportId, callback);
        }
        /**
         * systemId, reportId and filterByID are all Strings, forwarded in this order.
         */
        public static void executeGetReportFields(boolean showProgressDialog, String systemId,
                                                  String reportId, String filterByID,
                                                           Callback<ReportFields> callback){
            ReportsWSCalls.GetReportFields.execute(showProgressDialog, systemId, reportId,
                    filterByID, callback);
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

    final class PlanOptions {
        public static void executeGetPlanOptions(boolean showProgressDialog, final Callback<List<PlanOption>> callback){
            PlanOptionsWSCalls.GetPlanOptions.execute(showProgressDialog, callback);
        }

        public static void executeApplyPlanOption(boolean showProgressDialog, String planOptionId, final Callback<Boolean> callback){
            PlanOptionsWSCalls.ApplyPlanOption.execute(showProgressDialog, planOptionId, callback);
        }
    }

    final class Attachments {
        public static void executeCreateAttachmentFolder(boolean showProgressDialog, String urlSystem, String nameFolder,
                                                                    final Callback<GsonCreateFolder> callback){
            AttachmentWSCalls.CreateAttachmentFolder.executeCreateFolder(showProgressDialog, urlSystem, nameFolder, callback);
        }

        public static void executeUpdateAttachmentFolder(boolean showProgressDialog, final String attachFolderId, int itemsId, String name,
                                                                    final Callback<GsonCreateFolder> callback){
            AttachmentWSCalls.UpdateAttachmentFolder.executeUpdateFolder(showProgressDialog, itemsId, name, callback);
        }

        /**
         * typeAction is an int passed between two String ids. The order is kept exactly.
         */
        public static void executeAddAttachmentsToFolder(boolean showProgressDialog, String actionAttachId, int typeAction, String itemsId,
                                                           final Callback<GsonFolderMessageResponse> callback){
            AttachmentWSCalls.AddAttachmentFolder.executeAddAttachementFolder(showProgressDialog, actionAttachId, typeAction, itemsId, callback);
        }

        public static void executeDeleteAttachmentFolder(boolean showProgressDialog, String folderId, int attachmentIds,
                                                              final Callback<GsonCreateFolder> callback){
            AttachmentWSCalls.DeleteAttachmentFolder.executeDeleteFolder(showProgressDialog, folderId, attachmentIds, callback);
        }

        /**
         * The dao type is written out in full because, inside this class, the simple name
         * Attachments means ApiWebService.Attachments itself.
         */
        public static void executeGetAttachmentsByEntity(int page, String searchText,  boolean showProgressDialog,
                                                         String listId, String include, String entityId, String qrCode,
                                                         final Callback<com.drarovo.sdk.data.dao.Attachments> callback){
            AttachmentWSCalls.GetAttachments.executeAttachmentByEntity(page, searchText, showProgressDialog, listId, include, entityId, qrCode, callback);
        }

        /**
         * page is the first parameter, ahead of showProgressDialog, as in the other attachment
         * listing wrappers.
         */
        public static void executeGetAttachments(int page,  boolean showProgressDialog, String listId,
                                                 String include,
                                                 String qrCode, String action,
                                                 final Callback<com.drarovo.sdk.data.dao.Attachments> callback){
            AttachmentWSCalls.GetAttachments.execute(page, showProgressDialog, listId, include, qrCode, action, callback);
        }

        /**
         * filter comes before page here. Otherwise it takes the same arguments as
         * executeGetAttachments.
         */
        public static void executeGetFolderDetailsAttachments(String filter, int page,  boolean showProgressDialog, String listId,
                                                 String include,
                                                 String qrCode, String action,
                                                 final Callback<com.drarovo.sdk.data.dao.Attachments> callback)
        {
            AttachmentWSCalls.GetAttachments.executeFoldersDetails(filter, page, showProgressDialog, listId, include, qrCode, action, callback);
        }

        /**
         * searchText follows page, and position takes the place that action has in
         * executeGetAttachments.
         */
        public static void executeGetAttachmentsWithEntitiyObject(int page, String searchText,  boolean showProgressDialog,
                                                 String listId,
                                                 String include,
                                                 String qrCode, String position,
                                                 final Callback<com.drarovo.sdk.data.dao.Attachments> callback){
            AttachmentWSCalls.GetAttachments.executeWithEntityObject(page, searchText, showProgressDialog, listId, include, qrCode, position, callback);
        }

        public static void executeGetAttachment(boolean showProgressDialog,
                                                                     String attachId, final Callback<Attachment> callback){
            AttachmentWSCalls.GetAttachment.execute(showProgressDialog, attachId, callback);
        }

        public static void executeRenameAttachment(boolean showProgressDialog, String attachId,
                                               String name, final Callback<Attachment> callback){
            AttachmentTagsWSCalls.RenameAttachement.execute(showProgressDialog, attachId, name, callback);
        }

        public static void executeAttachToEntityObject(boolean showProgressDialog, String attachId,
                                                                    String name, final Callback<Attachment> callback){
            AttachmentWSCalls.AttachAttachment.execute(showProgressDialog, attachId, name, callback);
        }

        public static void executeDetachFromEntityObject(boolean showProgressDialog, String attachId,
                                                                      String name,
                                                                      final Callback<Attachment> callback){
            AttachmentWSCalls.DetachAttachment.execute(showProgressDialog, attachId, name, callback);
        }

        public static void executeDeleteAttachments(boolean showProgressDialog, String[] attachIds,
                                                 final Callback<Boolean> callback){
            AttachmentWSCalls.DeleteAttachments.execute(showProgressDialog, attachIds, callback);

        }

        public static void executeUploadAttachment(Context context, UploadParams uploadParams) throws Exception {

        }

        public static void executeUpdateAttachment(final Context context, String url, final UploadParams uploadParams) throws Exception {
            Toast.makeText(context,"first", Toast.LENGTH_LONG).show();
        }
    }

    final class AttachmentsTag {
        public static void executeAddTag(boolean showProgressDialog, String attachId, Tag tag,
                                         final Callback<Tag> callback){
            AttachmentTagsWSCalls.AddTag.execute(showProgressDialog, attachId, tag, callback);
        }

        public static void executeDeleteTag(boolean showProgressDialog, String attachId, String tag,
                                            final Callback<Boolean> callback){
            AttachmentTagsWSCalls.DeleteTag.execute(showProgressDialog, attachId, tag, callback);
        }
        public static void executeGetCurrentTag(boolean showProgressDialog, String entityId,
                                                          final Callback<GsonAttachment> callback){
            // TextUtils.isEmpty is true for both null and a zero-length string, so GetCurrentTag
            // never receives null. A missing entityId always reaches it as an empty string.
            AttachmentTagsWSCalls.GetCurrentTag.execute(showProgressDialog, TextUtils.isEmpty(entityId)?
                    "":entityId, callback);
        }

    }

    final class Statuses {
        public static void executeGetStatuses(boolean showProgressDialog, final Callback<List<Status>> callback){
            // Overload without a filter: GetStatuses receives null as the filterString.
            StatusWSCalls.GetStatuses.execute(showProgressDialog, null, callback);
        }

        /**
         * The filtered overload forwards filterString unchanged, including null.
         */
        public static void executeGetStatuses(boolean showProgressDialog, String filterString,
                                              final Callback<List<Status>> callback){
            StatusWSCalls.GetStatuses.execute(showProgressDialog, filterString, callback);
        }

        public static void executeGetStatus(boolean showProgressDialog, String statusId,
                                                          final Callback<Status> callback){
            StatusWSCalls.GetStatus.execute(showProgressDialog, statusId, callback);
        }

        public static void executeCreateStatus(boolean showProgressDialog, Status status,
                                                             final Callback<Status> callback){
            StatusWSCalls.CreateStatus.execute(showProgressDialog, status, callback);
        }

        public static void executeUpdateStatus(boolean showProgressDialog, Status status,
                                                             final Callback<Status> callback){
            StatusWSCalls.UpdateStatus.execute(showProgressDialog, status, callback);
        }

        public static void executeDeleteStatus(boolean showProgressDialog, String statusId,
                                                             final Callback<Status> callback){
            StatusWSCalls.DeleteStatus.execute(showProgressDialog, statusId, callback);
        }
    }

    final class Audits {
        public static void executeGetAudits(boolean showProgressDialog, final Callback<List<Audit>> callback){
            // Overload without a filter: GetAudits receives null as the filterString.
            AuditWSCalls.GetAudits.execute(showProgressDialog, null, callback);
        }

        /**
         * The filtered overload forwards filterString unchanged, including null.
         */
        public static void executeGetAudits(boolean showProgressDialog, String filterString,
                                            final Callback<List<Audit>> callback){
            AuditWSCalls.GetAudits.execute(showProgressDialog, filterString, callback);
        }

        public static void executeCreateAudit(boolean showProgressDialog, Audit audit,
                                                           final Callback<Audit> callback){
            AuditWSCalls.CreateAudit.execute(showProgressDialog, audit, callback);
        }

        public static void executeUpdateAudit(boolean showProgressDialog, Audit audit,
                                                           final Callback<Audit> callback){
            AuditWSCalls.UpdateAudit.execute(showProgressDialog, audit, callback);
        }

        public static void executeCompleteAudit(boolean showProgressDialog, String auditId,
                                                            final Callback<Audit> callback){
            AuditWSCalls.CompleteAudit.execute(showProgressDialog, auditId, callback);
        }

        public static void executeDeleteAudit(boolean showProgressDialog, String auditId,
                                                           final Callback<Boolean> callback){
            AuditWSCalls.DeleteAudit.execute(showProgressDialog, auditId, callback);
        }
    }

    final class AuditEntries {
        public static void executeGetAuditEntries(boolean showProgressDialog, String filterString,
                                                               final Callback<List<AuditEntry>> callback){
            AuditEntryWSCalls.GetAuditEntries.execute(showProgressDialog, filterString, callback);
        }

        public static void executeCreateAuditEntry(boolean showProgressDialog,
                                                                    AuditEntry auditEntry,
                                                                    final Callback<AuditEntry> callback){
            AuditEntryWSCalls.CreateAuditEntry.execute(showProgressDialog, auditEntry, callback);
        }
    }

    final class NewAudits {
        /**
         * The dto type is written out in full because, inside this class, the simple name
         * NewAudits means ApiWebService.NewAudits.
         */
        public static void executeGetAuditTemplates(boolean showProgressDialog, int limit,
                                                    int page, String filterByIds,
                                                    final Callback<com.drarovo.sdk.data.dto.NewAudits> callback){
            NewAuditWSCalls.GetAuditTemplates.execute(showProgressDialog, limit, page, filterByIds, callback);
        }

        /**
         * sortAsc comes before limit and page, and location and user follow filterByIds. All are
         * forwarded in this order.
         */
        public static void executeGetAudits(boolean showProgressDialog, boolean sortAsc, int limit,
                                            int page, String filterByIds,
                                            String location, String user,
                                            final Callback<com.drarovo.sdk.data.dto.NewAudits> callback){
            NewAuditWSCalls.GetAudits.execute(showProgressDialog, sortAsc, limit, page, filterByIds,
                    location, user, callback);
        }

        public static void executeGetAuditTemplate(boolean showProgressDialog, String auditId,
                                                               final Callback<AuditData> callback){
            NewAuditWSCalls.AuditTemplate.executeGet(showProgressDialog, auditId, callback);
        }

        /**
         * offset and limit are only used for non-template audits. See the branch below.
         */
        public static void executeGetAudit(boolean showProgressDialog, boolean
                isTemplate, String auditId, int offset, int limit, String entityId,
                                           final Callback<AuditData> callback){
            // A template is fetched through AuditTemplate.executeGet, which takes no paging. In
            // that branch offset, limit and entityId have no effect. They only reach GetAudit when
            // isTemplate is false.
            if (isTemplate) NewAuditWSCalls.AuditTemplate.executeGet(showProgressDialog, auditId, callback);
            else NewAuditWSCalls.GetAudit.execute(showProgressDialog, auditId, offset, limit,
                    entityId, callback);
        }

        public static void executeGetAuditEntityObject(boolean showProgressDialog, boolean
                isTemplate, String auditId, int offset, int limit, String entityId,
                                      final Callback<AuditExpandDetailObjects> callback){
            NewAuditWSCalls.GetAuditEntityObject.execute(showProgressDialog,
                    auditId, offset, limit, entityId, callback);
        }

        public static void executeCreateAuditTemplate(boolean showProgressDialog, AuditData data,
                                                  final Callback<AuditData> callback){
            NewAuditWSCalls.AuditTemplate.executeCreate(showProgressDialog, data, callback);
        }

        public static void executeCreateAudit(boolean showProgressDialog, final boolean isTemplate,
                                                      final AuditData data,
                                                      final Callback<AuditData> callback){
            if (isTemplate) NewAuditWSCalls.AuditTemplate.executeCreate(showProgressDialog, data, callback);
            else NewAuditWSCalls.CreateAudit.execute(showProgressDialog, data, callback);

        }

        public static void executeUpdateAuditTemplate(boolean showProgressDialog,
                                                      AuditData data,
                                                      final Callback<AuditData> callback){
            NewAuditWSCalls.AuditTemplate.executeUpdate(showProgressDialog, data, callback);
        }

        public static void executeUpdateAudit(boolean showProgressDialog,
                                              final boolean isTemplate, final AuditData data,
                                              final Callback<AuditData> callback){
            // isTemplate picks the endpoint family. True goes to AuditTemplate.executeUpdate, the
            // same call executeUpdateAuditTemplate makes. False goes to UpdateAudit.
            if (isTemplate) NewAuditWSCalls.AuditTemplate.executeUpdate(showProgressDialog, data, callback);
            else NewAuditWSCalls.UpdateAudit.execute(showProgressDialog, data, callback);
        }

        public static void executeDeleteAuditTemplate(boolean showProgressDialog, String auditId,
                                                      final Callback<AuditData> callback){
            NewAuditWSCalls.AuditTemplate.executeDelete(showProgressDialog, auditId, callback);
        }

        public static void executeDeleteAudit(boolean showProgressDialog, final boolean isTemplate,
                                              final String auditId,
                                              final Callback<AuditData> callback){
            // Same routing as executeUpdateAudit. isTemplate true deletes through
            // AuditTemplate.executeDelete, which matches executeDeleteAuditTemplate. False uses
            // DeleteAudit.
            if (isTemplate) NewAuditWSCalls.AuditTemplate.executeDelete(showProgressDialog, auditId, callback);
            else NewAuditWSCalls.DeleteAudit.execute(showProgressDialog, auditId, callback);
        }

        /**
         * Creation carries oldAuditEntryID. executeUpdateAuditEntry passes the id of the entry
         * being updated instead, and executeUpdateCustomRecord passes no id.
         */
        public static void executeCreateAuditEntry(boolean showProgressDialog, String oldAuditEntryID,
                                                   NewAuditEntry data,
                                                   AuditEntryFields mRecordEntryFields,
                                                   AuditEntryFields mEntryFieldsFiles,
                                                   final Callback<NewAuditEntry> callback){
            NewAuditWSCalls.CreateAuditEntry.create(showProgressDialog, oldAuditEntryID, data,
                    mRecordEntryFields, mEntryFieldsFiles, callback);
        }

        /**
         * Same record and file field sets as executeCreateAuditEntry, but no entry id. It goes to
         * CreateAuditEntry.updateCustomRecord.
         */
        public static void executeUpdateCustomRecord(boolean showProgressDialog, NewAuditEntry data,
                                                     AuditEntryFields mRecordEntryFields,
                                                     AuditEntryFields mEntryFieldsFiles,
                                                     final Callback<NewAuditEntry> callback){
            NewAuditWSCalls.CreateAuditEntry.updateCustomRecord(showProgressDialog, data,
                    mRecordEntryFields, mEntryFieldsFiles, callback);
        }

        /**
         * Forwards to CreateAuditEntry.update with the entry id first.
         */
        public static void executeUpdateAuditEntry(boolean showProgressDialog, String auditEntryID,
                                                   NewAuditEntry data,
                                                   AuditEntryFields mRecordEntryFields,
                                                   AuditEntryFields mEntryFieldsFiles,
                                                   final Callback<NewAuditEntry> callback){
            NewAuditWSCalls.CreateAuditEntry.update(showProgressDialog, auditEntryID, data,
                    mRecordEntryFields, mEntryFieldsFiles, callback);
        }

        public static void executeGetAuditsEntry(boolean showProgressDialog, String auditId,
                                String entryId, final Callback<NewAuditEntryObject> callback){
           NewAuditWSCalls.GetAuditEntry.execute(showProgressDialog, auditId, entryId, callback);
        }

        /**
         * removedItems is the first parameter here and stays first in the call to
         * UpdateAudit.executeFinish, which also receives isTemplate.
         */
        public static void executeFinishAudit(HashMap<String, String> removedItems,
                                              boolean showProgressDialog, boolean isTemplate,
                                              AuditData data, final Callback<AuditData> callback){
            NewAuditWSCalls.UpdateAudit.executeFinish(removedItems, showProgressDialog, isTemplate,
                    data, callback);
        }

        /**
         * executeGetEditFields and executeGetUpdateFields take identical arguments and differ only
         * in the GetFields entry they call.
         */
        public static void executeGetEditFields(boolean showProgressDialog, String id,
                                                String auditId, String entryId,
                                                final Callback<NewAuditFilterFields> callback){
            NewAuditWSCalls.GetFields.executeGetEditFields(showProgressDialog, id, auditId, entryId, callback);
        }

        public static void executeGetUpdateFields(boolean showProgressDialog, String id,
                                                  String auditId, String entryId,
                                                  final Callback<NewAuditFilterFields> callback){
            NewAuditWSCalls.GetFields.executeGetUpdateFields(showProgressDialog, id, auditId, entryId, callback);
        }

        /**
         * Overload of executeGetUpdateFields that also takes idFolder. The two overloads differ in
         * arity, and here id comes before showProgressDialog. The arguments are forwarded in
         * exactly that order.
         */
        public static void executeGetUpdateFields(String id, boolean showProgressDialog,
                                                  String auditId, String entryId,
                                                  String idFolder,
                                                  final Callback<NewAuditFilterFields> callback){
            NewAuditWSCalls.GetFields.executeGetUpdateFields(id, showProgressDialog, auditId, entryId, idFolder, callback);
        }

        public static void executeGetFilterFields(boolean showProgressDialog, String id,
                                                  String auditId, String entryId,
                                                  final Callback<NewAuditFilterFields> callback){
            // GetFields.executeGetFilterFields takes the callback before auditId and entryId, so
            // the order here differs from the wrapper's own parameters.
            NewAuditWSCalls.GetFields.executeGetFilterFields(showProgressDialog, id, callback, auditId, entryId);
        }

        public static void executeGetParentChildFilterFields(boolean showProgressDialog,
                                                ChildDetailsObject id, String entityID, String auditId, String entryId,
                                                final Callback<NewAuditFilterFields> callback){
           // As with executeGetFilterFields, the callback goes before auditId and entryId. The
           // ChildDetailsObject travels in the position named id.
           NewAuditWSCalls.GetFields.executeGetParentChildFilterFields(showProgressDialog,
                    id, entityID, callback, auditId, entryId);
        }
    }
}
