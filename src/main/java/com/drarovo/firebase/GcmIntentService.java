/*
 * Holds the push message type strings that MyFirebaseMessagingService compares against a message's
 * type value and reuses as broadcast actions.
 */
package com.drarovo.firebase;

import android.app.IntentService;
import android.content.Intent;

public class GcmIntentService extends IntentService {
    private static final String TAG = GcmIntentService.class.getSimpleName();
    public static final String MESSAGE_NEW_NOTIFICATION = "new_notification";
    public static final String MESSAGE_ENTITY_CHANGED = "entity_changed";
    public static final String MESSAGE_ACTION_CHANGED = "action_changed";
    public static final String MESSAGE_FIELD_CHANGED = "field_changed";
    public static final String MESSAGE_PERMISSIONS_CHANGED = "permissions_changed";
    public static final String MESSAGE_SETTINGS_CHANGED = "settings_changed";
    public static final String MESSAGE_NEW_GROUP_ACTIONS_PROCESSED = "group_action_jobs_change";

    /**
     * IntentService gives the passed name to its worker thread, which runs onHandleIntent for each
     * queued intent in turn.
     */
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        intent.getExtras();


    }
}
