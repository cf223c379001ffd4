/*
 * Declares the listener interfaces through which presenters hand web-service results back to
 * screens, plus one helper that looks up an entity's display name. Composite interfaces extend
 * several single-purpose ones, so one screen object can receive a whole group of related results.
 * AuthPresenter and CalendarPresenter extend this class and name the nested interfaces directly.
 * The log tag is its only field.
 */
package com.drarovo.presenters;

import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.sdk.data.dao.Action;
import com.drarovo.sdk.data.dao.ActionObject;
import com.drarovo.sdk.data.dao.AllSettings;
import com.drarovo.sdk.data.dao.Attachments;
import com.drarovo.sdk.data.dao.Audit;
import com.drarovo.sdk.data.dao.AuditEntry;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.data.dao.Notification;
import com.drarovo.sdk.data.dao.Status;
import com.drarovo.sdk.data.dao.User;
import com.drarovo.sdk.data.dto.ActionCalculationFields;
import com.drarovo.sdk.data.dto.BarcodeEntities;
import com.drarovo.sdk.data.dto.CalendarObject;
import com.drarovo.sdk.data.dto.EmbeddedObject;
import com.drarovo.sdk.data.dto.EntityObjectAuditHistory;
import com.drarovo.sdk.data.dto.PlanOption;
import com.drarovo.sdk.data.dto.Storage;
import com.drarovo.sdk.data.dto.UserTemplates;
import com.drarovo.sdk.data.gson.AditionalGroupFieldsList;
import com.drarovo.sdk.data.gson.GsonCreateFolder;
import com.drarovo.sdk.data.gson.GsonFolderMessageResponse;
import com.drarovo.sdk.data.gson.MappedValueForAction;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.EntityManager;

import java.util.ArrayList;
import java.util.List;

public class CommonPresenter {

    /**
     * Tag for the LogService message written when getScreenName's lookup fails.
     */
    private static final String TAG = "CommonPresenter";

    /********* INTERFACES CALLBACKS **********/
    public interface OnReportUrlReceived {
        void onReportUrlReceived(String url);
    }

    public interface OnUserDetailsCallback {
        void onUserDetailsLoadDone(User user);
    }

    /**
     * Adds storage, attach, push-removal and plan-option results to the entity, settings and
     * action callbacks it inherits.
     */
    public interface OnMainWebserviceCallbacks extends OnLoadEntitiesCallbacks, OnAllSettingsWebserviceCallback,
            OnLoadActionsCallbacks {
        void onUpdateAvailableStorage(Storage storage);

        void onDoAttachDone();

        void onRemovePushNotificationDone();

        void onPlanOptionsLoadDone(List<PlanOption> planOptions);
    }

    /**
     * AuthPresenter's password and SSO logins both call onLoginDone on success, but only the SSO
     * login calls onLoginError.
     */
    public interface OnLoginCallback {
        void onLoginDone();
        void onLoginError(int code);
    }

    public interface OnStatusWebserviceCallback {
        void onStatusLoadDone(List<Status> statusList);
    }

    /**
     * An implementer must provide every method of the six interfaces listed: entities, settings,
     * actions, user details, login result and status list.
     */
    public interface OnLoginWebserviceCallbacks extends OnLoadEntitiesCallbacks, OnAllSettingsWebserviceCallback,
            OnLoadActionsCallbacks, OnUserDetailsCallback, OnLoginCallback ,OnStatusWebserviceCallback {

    }

    /**
     * Groups the loading, deleting and attaching of attachments under one listener type.
     */
    public interface OnAttachmentsWebserviceCallbacks extends OnLoadAttachmentsCallbacks, OnDeleteAttachmentsCallbacks,
            OnAttachDoneCallbacks {

    }

    public interface OnFolderDetailsWSCallbacks extends OnLoadFolderDetailsCallbacks {

    }

    /**
     * Groups the five folder operations under one listener type; an implementer must provide all
     * five result methods.
     */
    public interface OnFolderTransactionsWebserviceCallbacks extends OnAddAttachmentsToFolderCallbacks,
            OnRemoveAttachmentsFromFolderCallbacks, OnCreateFolderCallbacks, OnUpdateAttachmentFolderCallbacks,
            OnDeleteFolderCallbacks {

    }

    public interface OnNotificationWebserviceCallbacks {
        void onGetNotificationObjects(List<Notification> mData);
        void onMarkAsRead(Notification markNotifications);
        /**
         * onMarkAsRead is overloaded, with one version for a single notification and one for a
         * list.
         */
        void onMarkAsRead(ArrayList<Notification> markNotifications);
        void onMarkAllAsRead();
    }

    public interface OnAllSettingsWebserviceCallback {
        void onAllSettingsLoadDone(AllSettings settings);
    }

    public interface OnLoadActionsCallbacks {
        void onActionsLoadDone(List<Action> actions);
    }

    public interface OnLoadFieldMappedValuesActionCallbacks {
        void onMappedValuesLoadDone(MappedValueForAction mappedValue);
    }

    public interface OnLoadEntitiesCallbacks {
        void onEntitiesLoadDone(List<Entity> entities);
    }

    public interface OnLoadActionObjectsCallbacks {
        void onActionObjectsLoadDone(List<ActionObject> actionObjects);
    }

    public interface OnLoadRecentCallbacks {
        void onActionObjectLoadDone(ActionObject actionObject);
    }

    public interface OnLoadUsersCallback {
        void onUsersLoadedDone(List<User> users);
    }

    public interface OnLoadUserTemplatesCallback {
        void onUserTemplatesLoadedDone(UserTemplates userTemplates);
    }

    public interface OnLoadEntityDetailCallback {
        void onLoadEntityDetailDone(EntityObject entityObject);
    }

    public interface OnLoadActionCalculationFieldslCallback {
        void onActionCalculationFieldsDone(ActionCalculationFields actionCalculationFields);
    }

    /**
     * It shares the method name onLoadEntityDetailDone with OnLoadEntityDetailCallback but takes a
     * different parameter type, so a class implementing both ends up with two overloads.
     */
    public interface OnLoadAditionalFieldsCallback {
        void onLoadEntityDetailDone(AditionalGroupFieldsList entityObject);
    }

    public interface OnEntityObjectLockedCallback {
        void onEntityObjectLocked(String message);
    }

    public interface OnEntityObjectUnLockedCallback {
        void onEntityObjectUnLocked(String message);
    }

    public interface OnPasswordResetCallback {
        /**
         * AuthPresenter passes the server's result here one second after its toast, on the main
         * thread.
         */
        void onPasswordReset(Boolean done);
    }

    public interface OnUserCreateCallback {
        void onUserCreateDone(User user);
    }

    public interface OnUserUpdateCallback {
        void onUserUpdateDone(User user);
    }

    public interface OnEntityObjectUpdateCallback {
        void onEntityObjectUpdated(EntityObject entityObject);

        void onError();
    }

    public interface OnLoadEntityObjectsCallback {
        void onLoadDone(List<EntityObject> entityObjects, boolean status);
        void onError();
    }

    public interface OnLoadDoneEntityObjectsCallback {
        void onLoadDone(List<EntityObject> entityObjects);
    }

    public interface OnEntityObjectAuditHistoryCallback {
        void onEntityObjectAuditHistoryLoadDone(List<EntityObjectAuditHistory> entityObjectAuditHistory);
    }

    public interface OnAuditCallback {
        void onCreateAudit(Audit audit);
        void onUpdateAudit(Audit audit);
        void onStartCompleteAudit();
        void onCompleteAudit();
        void onCreateAuditEntry(AuditEntry auditEntry, boolean position_changed);
    }

    public interface OnSearchBarcodeEntitiesCallback {
        void onLoadDone(BarcodeEntities barcodeEntities);
    }

    public interface OnLoadAttachmentsCallbacks {
        void onLoadAttachmentsDone(Attachments attachments, String entityKey);
    }

    public interface OnDeleteAttachmentsCallbacks {
        void onDeleteAttachmentsDone(Boolean response);
    }

    public interface OnAttachDoneCallbacks {
        void onAttachDone();
    }

    public interface OnLoadFolderDetailsCallbacks {
        void onLoadFolderDetailsDone(Attachments response, String folderName);
    }

    public interface OnCreateFolderCallbacks {
        void onCreateFolderDone(GsonCreateFolder response);
    }

    public interface OnUpdateAttachmentFolderCallbacks {
        void onUpdateAttachmentFolderDone(GsonCreateFolder response);
    }

    public interface OnDeleteFolderCallbacks {
        void onDeleteFolderDone(GsonCreateFolder response);
    }

    public interface OnAddAttachmentsToFolderCallbacks {
        void onAddAttachmentsToFolderDone(GsonFolderMessageResponse response);
    }

    /**
     * This interface is protected, unlike its siblings, so only this package and subclasses can
     * name it directly. The public OnFolderTransactionsWebserviceCallbacks still extends it.
     */
    protected interface OnRemoveAttachmentsFromFolderCallbacks {
        void onRemoveAttachmentsFromFolderDone(GsonFolderMessageResponse response);
    }

    public interface OnLoadEmbeddedObjectsCallback {
        void onLoadDone(EmbeddedObject embeddedObject);
        void onError();
    }

    public interface OnDeleteFunc {
        void onDelete();
    }

    /**
     * CalendarPresenter.loadCalendar calls onStart with the upper-cased month name and the year
     * text. It then calls OnCalendarUpdate with the numeric month and year, both before its
     * request, and onLoadCalendar once the objects arrive. loadCalendarMonth calls only
     * onLoadCalendar.
     */
    public interface OnLoadCalendarCallback {
        void onLoadCalendar(List<CalendarObject> calendarObjects);
        void OnCalendarUpdate(int month, int year);
        void onStart(String monthText,String yearText);
    }

    /**
     * Returns an empty string when entityId is null or when EntityManager throws
     * InvalidUserSessionException, which is logged rather than rethrown. Otherwise it returns
     * whatever EntityManager gives back. For example, getScreenName(null) returns "" without any
     * lookup.
     */
    public static String getScreenName(String entityId) {
        String screenName = "";
        if (entityId != null) {
            try {
                screenName = EntityManager.getEntityNameById(entityId);
            } catch (InvalidUserSessionException e) {
                LogService.err(TAG, "--- there was a problem retrieving the entity name");
            }
        }

        return screenName;
    }
}
