/*
 * Wraps the NotificationChannel constructor; callers must run on API 26 or higher, as the
 * RequiresApi annotation marks.
 */
package com.drarovo.firebase;

import android.app.NotificationChannel;
import android.os.Build;

import androidx.annotation.RequiresApi;

public abstract class NotificationChannelFactory {
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static NotificationChannel createNotificationChannel(String channelId, CharSequence channelName,int importance) {
        return new NotificationChannel(channelId, channelName, importance);
    }
}
