/*
 * Turns parsed Gson web-service results into domain objects through DraroVoMapper, delivers them
 * to a Callback through onLoad and then calls showProgress(false). Persist and update methods pass
 * true with the mapped value, load methods pass false with null, and delete methods pass false
 * with true, so a true flag only ever comes with mapper output. Entity and action lists also get
 * their fields set up by CategoryFieldTypes before delivery, and entity-object pages first write
 * their total and filtered counts to the default shared preferences. Each method calls its
 * callback on the calling thread before returning.
 */
package com.drarovo.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.sdk.constants.CategoryFieldTypes;
import com.drarovo.sdk.data.DraroVoMapper;
import com.drarovo.sdk.data.dao.Action;
import com.drarovo.sdk.data.dao.ActionObject;
import com.drarovo.sdk.data.dao.AllSettings;
import com.drarovo.sdk.data.dao.Attachment;
import com.drarovo.sdk.data.dao.Attachments;
import com.drarovo.sdk.data.dao.Audit;
import com.drarovo.sdk.data.dao.AuditEntry;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.data.dao.Notification;
import com.drarovo.sdk.data.dao.Status;
import com.drarovo.sdk.data.dao.User;
import com.drarovo.sdk.data.dto.CalendarObject;
import com.drarovo.sdk.data.dto.CalendarObjects;
import com.drarovo.sdk.data.gson.GsonActions;
import com.drarovo.sdk.data.gson.GsonAllSettings;
import com.drarovo.sdk.data.gson.GsonAttachment;
import com.drarovo.sdk.data.gson.GsonAttachments;
import com.drarovo.sdk.data.gson.GsonAudit;
import com.drarovo.sdk.data.gson.GsonAuditEntries;
import com.drarovo.sdk.data.gson.GsonAuditEntry;
import com.drarovo.sdk.data.gson.GsonAudits;
import com.drarovo.sdk.data.gson.GsonEntities;
import com.drarovo.sdk.data.gson.GsonEntity;
import com.drarovo.sdk.data.gson.GsonEntityObject;
import com.drarovo.sdk.data.gson.GsonEntityObjects;
import com.drarovo.sdk.data.gson.GsonFolders;
import com.drarovo.sdk.data.gson.GsonNotifications;
import com.drarovo.sdk.data.gson.GsonStatus;
import com.drarovo.sdk.data.gson.GsonStatuses;
import com.drarovo.sdk.data.gson.GsonUser;
import com.drarovo.sdk.webservice.calls.callback.Callback;

import java.util.List;

/**
 * Passes mapped web service results to the callbacks. Nothing is kept locally, so the load and
 * delete methods only report back to the callback.
 */
public final class StorageService {

    /** keys in the default shared preferences */
    public static final String ENTITY_OBJECT_TOTAL_NUMBER = "Total number of entity object in current entity";
    /**
     * The two key strings are what any reader of the stored counts must use; changing one leaves
     * earlier values under the old key.
     */
    public static final String ENTITY_OBJECT_FILTERED_NUMBER = "total number of entity objects after filtering";

    
    public interface PurgeListener {
        void onPurgeDone();
    }

    /**
     * The callback always gets false with a null value, so callers must treat null as the normal
     * outcome of every load method here.
     */
    public static void loadAuditsAsync(final Context context, final String entityId,
                                       final Callback<List<Audit>> callback) throws InvalidUserSessionException {
        callback.onLoad(false, null);
        // Progress is turned off after every outcome, including the null result.
        callback.showProgress(false);
    }

    public static void persistAuditsAsync(final Context context, final GsonAudits audits, final String entityId,
            final Callback<List<Audit>> callback) throws InvalidUserSessionException {

        // The mapper runs before onLoad, so an exception it throws reaches the caller and the
        // callback gets neither onLoad nor showProgress(false).
        callback.onLoad(true, DraroVoMapper.persistAudits(audits));
        callback.showProgress(false);
    }

    public static void persistAuditAsync(final Context context, final GsonAudit audit,
            final Callback<Audit> callback) throws InvalidUserSessionException {
        callback.onLoad(true, DraroVoMapper.persistAudit(audit));
        callback.showProgress(false);
    }

    public static void deleteAuditAsync(final Context context, final GsonAudit audit,
            final Callback<Boolean> callback) throws InvalidUserSessionException {
        // Delete methods pass false with Boolean true, so the flag, not the value, is what sets
        // them apart from a persist result.
        callback.onLoad(false, true);
        callback.showProgress(false);
    }

    public static void loadAuditEntriesAsync(final Context context, final String auditId,
            final Callback<List<AuditEntry>> callback) throws InvalidUserSessionException {
        callback.onLoad(false, null);
        callback.showProgress(false);
    }

    public static void persistAuditEntriesAsync(final Context context, final GsonAuditEntries auditEntries,
            final String auditId, final Callback<List<AuditEntry>> callback) throws InvalidUserSessionException {
        callback.onLoad(true, DraroVoMapper.persistAuditEntries(auditEntries));
        callback.showProgress(false);
    }

    public static void persistAuditEntryAsync(final Context context, final GsonAuditEntry auditEntry,
            final Callback<AuditEntry> callback) throws InvalidUserSessionException {
        callback.onLoad(true, DraroVoMapper.persistAuditEntry(auditEntry));
        callback.showProgress(false);
    }

    public static void loadStatusesAsync(final Context context, final String entityId,
            final Callback<List<Status>> callback) throws InvalidUserSessionException {
        // The entity id does not change the outcome; this reports exactly like the overload
        // without an id.
        callback.onLoad(false, null);
        callback.showProgress(false);
    }

    public static void persistStatusesAsync(final Context context, final GsonStatuses statuses,
            final String entityId, final Callback<List<Status>> callback) throws InvalidUserSessionException {
        callback.onLoad(true, DraroVoMapper.persistStatuses(statuses));
        callback.showProgress(false);
    }

    public static void deleteStatusAsync(final Context context, final GsonStatus status,
            final Callback<Boolean> callback) throws InvalidUserSessionException {
        callback.onLoad(false, true);
        callback.showProgress(false);
    }

    public static void loadAllSettingsAsync(final Context context, final Callback<AllSettings> callback)
            throws InvalidUserSessionException {
        callback.onLoad(false, null);
        callback.showProgress(false);
    }

    public static void loadStatusAsync(final Context context, final String id, final Callback<Status> callback)
            throws InvalidUserSessionException {
        callback.onLoad(false, null);
        callback.showProgress(false);
    }

    public static void persistSettingsAsync(final Context context, final GsonAllSettings allSettings,
            final Callback callback) throws InvalidUserSessionException {
        callback.onLoad(true, DraroVoMapper.persistAllSettings(allSettings));
        callback.showProgress(false);
    }

    public static void persistStatusAsync(final Context context, final GsonStatus status,
            final Callback<Status> callback) throws InvalidUserSessionException {
        callback.onLoad(true, DraroVoMapper.persistStatus(status));
        callback.showProgress(false);
    }

    public static void loadEntityAsync(final Context context, final String id, final Callback<Entity> callback)
            throws InvalidUserSessionException {
        callback.onLoad(false, null);
        callback.showProgress(false);
    }

    /**
     * maps the Gson entities and initializes their fields
     */
    public static void persistEntitiesAsync(final Context context, final GsonEntities entities,
            final Callback<List<Entity>> callback) throws InvalidUserSessionException {

        // Fields are set up on the mapped list before onLoad, so the callback receives entities
        // with their category fields already initialized; swapping the two steps would hand over
        // the list first.
        List<Entity> list = DraroVoMapper.persistEntities(entities);
        CategoryFieldTypes.initEntityFields(context, list);
        callback.onLoad(true, list);
        callback.showProgress(false);
    }

    public static void persistEntityAsync(final Context context, final GsonEntity entity,
            final Callback<Entity> callback) throws InvalidUserSessionException {

        callback.onLoad(true, DraroVoMapper.persistEntity(entity));
        callback.showProgress(false);
    }

    public static void persistUserAsync(final Context context, final GsonUser user, final Callback<User> callback)
            throws InvalidUserSessionException {

        callback.onLoad(true, DraroVoMapper.persistUser(user));
        callback.showProgress(false);
    }

    public static void updateUserAsync(final Context context, final GsonUser user, final Callback<User> callback)
            throws InvalidUserSessionException {

        // Maps the user the same way as persistUserAsync, so both deliver the same User for the
        // same input.
        callback.onLoad(true, DraroVoMapper.persistUser(user));
        callback.showProgress(false);
    }

    public static void loadActionsAsync(final Context context, final Callback<List<Action>> callback)
            throws InvalidUserSessionException {

        callback.onLoad(false, null);
        callback.showProgress(false);
    }

    public static void loadEntitiesAsync(final Context context, final Callback<List<Entity>> callback)
            throws InvalidUserSessionException {

        callback.onLoad(false, null);
        callback.showProgress(false);
    }

    public static void loadAuditsAsync(final Context context, final Callback<List<Audit>> callback)
            throws InvalidUserSessionException {

        callback.onLoad(false, null);
        callback.showProgress(false);
    }

    public static void loadNotificationsAsync(final Context context, final Callback<List<Notification>> callback)
            throws InvalidUserSessionException {

        callback.onLoad(false, null);
        callback.showProgress(false);
    }

    /**
     * Overload without an entity id; reports exactly like the id-taking version above.
     */
    public static void loadStatusesAsync(final Context context, final Callback<List<Status>> callback)
            throws InvalidUserSessionException {
        callback.onLoad(false, null);
        callback.showProgress(false);
    }

    public static void loadUsersAsync(final Context context, final Callback<List<User>> callback)
            throws InvalidUserSessionException {
        callback.onLoad(false, null);
        callback.showProgress(false);
    }

    public static void persistNotificationsAsync(final Context context, final GsonNotifications notifications,
            final Callback<List<Notification>> callback) throws InvalidUserSessionException {
        callback.onLoad(true, DraroVoMapper.persistNotifications(notifications));
        callback.showProgress(false);
    }

    public static void loadUserAsync(final Context context, final String userId, final Callback<User> callback)
            throws InvalidUserSessionException {
        callback.onLoad(false, null);
        callback.showProgress(false);
    }

    public static void persistCalendarAsync(final Context context, CalendarObjects calendarObjects,
            final Callback<List<CalendarObject>> callback) throws InvalidUserSessionException {
        callback.onLoad(true, DraroVoMapper.persistCalendarObjects(calendarObjects));
        callback.showProgress(false);
    }

    /**
     * entityObjects and its getTotalEntityObject() must be non-null: both are dereferenced before
     * the mapper runs, and a null there throws before the callback hears anything.
     */
    public static void persistEntityObjectsAsync(final Context context, final String entityId,
            final GsonEntityObjects entityObjects, final Callback<List<EntityObject>> callback)
            throws InvalidUserSessionException {

        // save how many items exist in overall and how many exist in current filter
        saveTotalNrOfObjects(context, entityObjects.getTotalEntityObject().getGroupTotal(), entityObjects
                .getTotalEntityObject().getGroupTotalFilter());

        // The counts are already written when mapping starts, so they stay stored even if
        // persistEntityObjects throws.
        callback.onLoad(true, DraroVoMapper.persistEntityObjects(entityObjects, entityId));
        callback.showProgress(false);
    }

    /**
     * saves the total and the filtered number of entity objects in the default shared preferences
     */
    private static void saveTotalNrOfObjects(Context context, int nrOfObjects, int nrOfObjectFilter) {
        // Example: a page reporting groupTotal 120 and groupTotalFilter 15 stores 120 under the
        // total key and 15 under the filtered key, replacing the previous page's values.
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
        ed.putInt(ENTITY_OBJECT_TOTAL_NUMBER, nrOfObjects);
        ed.putInt(ENTITY_OBJECT_FILTERED_NUMBER, nrOfObjectFilter);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after this call already sees the new counts.
        ed.apply();
    }

    public static void loadEntityObjectAsync(final Context context, final String entityObjectId,
            final Callback<EntityObject> callback) throws InvalidUserSessionException {
        callback.onLoad(false, null);
        callback.showProgress(false);
    }

    public static void persistEntityObjectAsync(final Context context, final String entityId,
            final GsonEntityObject entityObject, final Callback<EntityObject> callback)
            throws InvalidUserSessionException {
        callback.onLoad(true, DraroVoMapper.persistEntityObject(entityId, entityObject));
        callback.showProgress(false);
    }

    public static void persistActionsAsync(final Context context, final GsonActions actions,
            final Callback<List<Action>> callback) throws InvalidUserSessionException {

        // Only a non-null empty list takes this branch; a null value skips it and goes on to the
        // mapper. Here progress is turned off before onLoad, the reverse of every other method in
        // this class.
        if (actions != null && actions.size() == 0) {
            // an empty action list is ignored
            callback.showProgress(false);
            callback.onLoad(false, null);
            return;
        }

        List<Action> list = DraroVoMapper.persistActions(actions);

        // As with entities, initialization runs after mapping and before onLoad, so the callback
        // receives actions whose fields are already set up.
        CategoryFieldTypes.initActionFields(context, list);

        callback.onLoad(true, list);
        callback.showProgress(false);
    }

    public static void deleteEntityObjectAsync(final Context context, final GsonEntityObject entityObject,
            final Callback<Boolean> callback) throws InvalidUserSessionException {
        callback.onLoad(false, true);
        callback.showProgress(false);
    }

    /**
     * Like the other deletes, this reports false with true for any url array, including a null or
     * empty one.
     */
    public static void deleteAttachmentAsync(final Context context, final String[] url,
            final Callback<Boolean> callback) throws InvalidUserSessionException {
        callback.onLoad(false, true);
        callback.showProgress(false);
    }

    public static void loadActionObjectsAsync(final Context context, final String entityId,
            final Callback<List<ActionObject>> callback) throws InvalidUserSessionException {
        callback.onLoad(false, null);
        callback.showProgress(false);
    }

    /**
     * type, scope and include do not affect the result: the callback gets false with null.
     */
    public static void loadAttachmentsAsync(final Context context, final String type,
                                            final String scope, final String include, final Callback<Attachments> callback) throws InvalidUserSessionException {
        callback.onLoad(false, null);
        callback.showProgress(false);
    }

    public static void loadAttachmentAsync(final Context context, final String attachmentId,
            final Callback<Attachment> callback) throws InvalidUserSessionException {
        callback.onLoad(false, null);
        callback.showProgress(false);
    }

    public static void persistAttachmentsAsync(final Context context, final GsonAttachments json,
            final Callback<Attachments> callback, final List<GsonFolders> gsonFolders)
            throws InvalidUserSessionException {
        // The folder list goes to the mapper together with the attachments, so the single
        // Attachments result is built from both.
        callback.onLoad(true, DraroVoMapper.persistAttachments(json, gsonFolders));
        callback.showProgress(false);
    }

    public static void persistAttachmentAsync(final Context context, final GsonAttachment gsonAttachment,
            final String attachmentId, final Callback<Attachment> callback) throws InvalidUserSessionException {
        // The attachment id is handed to the mapper with the Gson data, as
        // persistEntityObjectAsync does with its entity id, while the other single-item persists
        // pass only the Gson object.
        callback.onLoad(true, DraroVoMapper.persistAttachment(gsonAttachment, attachmentId));
        callback.showProgress(false);
    }

}
