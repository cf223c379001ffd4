/*
 * Receives Firebase Cloud Messaging pushes and tokens. A message with a notification payload first
 * ensures the notification channel exists. It is then turned into an in-package broadcast whose
 * action depends on the message's type data value. A new token is saved through PersistentUtil and
 * passed to PushNotificationPresenter.
 */
package com.drarovo.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import com.drarovo.R;
import com.drarovo.presenters.PushNotificationPresenter;
import com.drarovo.sdk.util.LogService;
import com.drarovo.utils.PersistentUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Id of the channel that createNotification registers on Android 8.0 and above.
     */
    private final String CHANNEL_ID="NOTIFICATION_CHANNEL";
    public static final String NOTIFICATION_BADGE = "NOTIFICATION_BADGE";
    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    private static final String MESSAGE_TYPE = "type";

    public MyFirebaseMessagingService() {
    }


    /**
     * Reads the badge value from the data payload; it is null when the message has no badge key.
     */
    private String getBadgeNumber(RemoteMessage remoteMessage) {

        return remoteMessage.getData().get("badge");

    }




    private void handlePushNotificationData(RemoteMessage remoteMessage) {

        // Title and body stay empty strings when the notification part lacks them or they are
        // empty.
        String message = "";
        String title = "";
        if (remoteMessage != null && remoteMessage.getNotification() != null && remoteMessage.getNotification().getTitle() != null && !remoteMessage.getNotification().getTitle().isEmpty()) {
            title = remoteMessage.getNotification().getTitle();
        }

        if (remoteMessage != null && remoteMessage.getNotification() != null && remoteMessage.getNotification().getBody() != null && !remoteMessage.getNotification().getBody().isEmpty()) {
            message = remoteMessage.getNotification().getBody();
        }
        createNotification(title,message);
        // Any failure while reading the type or sending a broadcast is caught and dropped below,
        // so it never reaches onMessageReceived.
        try {

            // A missing type or new_notification sends a badge broadcast. group_action_jobs_change
            // clears the processing flag before broadcasting. Any other type, for example
            // entity_changed, is broadcast with that string as its action.
            String type = remoteMessage.getData().get(MESSAGE_TYPE);
            if (type != null && !GcmIntentService.MESSAGE_NEW_NOTIFICATION.equals(type)) {
                if (GcmIntentService.MESSAGE_NEW_GROUP_ACTIONS_PROCESSED.equals(type)) {
                    PersistentUtil.setProcessingGroupAction(getApplicationContext(), false);
                    Intent broadcastIntent = new Intent(GcmIntentService.MESSAGE_NEW_GROUP_ACTIONS_PROCESSED);
                    // setPackage limits delivery to receivers in the com.drarovo package.
                    broadcastIntent.setPackage("com.drarovo");

                    broadcastIntent.setAction(GcmIntentService.MESSAGE_NEW_GROUP_ACTIONS_PROCESSED);
                    PendingIntent.getBroadcast(this, 0, broadcastIntent, PendingIntent.FLAG_IMMUTABLE).send();
                } else {
                    Intent broadcastIntent = new Intent(type);
                    broadcastIntent.setPackage("com.drarovo");
                     PendingIntent.getBroadcast(this,0,broadcastIntent, PendingIntent.FLAG_IMMUTABLE).send();
                }
            } else{

                Intent broadcastIntent  = new Intent(NOTIFICATION_BADGE);
                broadcastIntent .setAction(NOTIFICATION_BADGE);
                broadcastIntent.setPackage("com.drarovo");
                broadcastIntent.putExtra(NOTIFICATION_BADGE,getBadgeNumber(remoteMessage));
                // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this intent's
                // extras, so the latest badge value is the one delivered.
                PendingIntent.getBroadcast(this,0,broadcastIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT).send();



            }
        } catch (Exception e) {
        }
    }


    /**
     * Only registers the high-importance vibrating channel, and only on API 26 and above.
     * Registering an id that already exists leaves its importance and vibration unchanged. Any
     * exception is ignored.
     */
    public void createNotification (String title,String text) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                CharSequence name = getString(R.string.app_name);
                NotificationSetup.initialize();
                NotificationChannel mChannel = NotificationChannelFactory.createNotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);

                NotificationManager mManager = getSystemService(NotificationManager.class);

                mChannel.enableVibration(true);
                // Vibration patterns alternate off and on durations, starting with a delay: this
                // waits 1 s, vibrates 1 s, pauses 1 s, and so on.
                mChannel.setVibrationPattern(new long[]{ 1000, 1000, 1000, 1000, 1000 });
                mManager.createNotificationChannel(mChannel);
            }
        }catch (Exception e){

        }
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);


        // Data-only messages, which have no notification payload, are not handled here.
        if (remoteMessage.getNotification() != null) {
            handlePushNotificationData(remoteMessage);
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        LogService.err(TAG, "Received firebase token");
        Log.e("NOTIFICATION_LOG", "token received");
        // The token is saved locally before it is sent on through PushNotificationPresenter.
        PersistentUtil.setPushNotificationToken(getApplicationContext(), token);

        PushNotificationPresenter.callUpdateNotification(getApplicationContext(), true, token);
    }
}
