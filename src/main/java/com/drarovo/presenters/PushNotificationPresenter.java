/*
 * Registers and unregisters this device for push notifications with ApiWebService.Users, labelling
 * the device as a tablet or a phone from Constants.IS_LARGE. Unregistering shows progress and ends
 * in onRemovePushNotificationDone on both success and error. Registering runs without progress and
 * only logs its result.
 */
package com.drarovo.presenters;

import android.content.Context;

import com.drarovo.constants.Constants;
import com.drarovo.sdk.ApiWebService;
import com.drarovo.sdk.data.dto.Device;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.webservice.calls.callback.Callback;
import com.drarovo.ui.widgets.MaterialProgressFactory;

public class PushNotificationPresenter extends CommonPresenter {

    private static final String TAG = "PushNotificationPresenter";

    public static void callUnregisterPushNotification(final Context context,
            final OnMainWebserviceCallbacks callbacks, String registrationId) {

        // Both methods use the same two labels, so a device registers and unregisters under the
        // same name as long as IS_LARGE does not change.
        String deviceName = (Constants.IS_LARGE) ? "android_tablet" : "android_phone";

        ApiWebService.Users.executeRemoveDevice(true, registrationId, deviceName,
                new Callback<Device>() {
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
                // The error is only logged and the listener still gets
                // onRemovePushNotificationDone, so a caller waiting on it goes on whether or not
                // the server removed the device.
                LogService.err("PushNotificationPresenter",
                        "error while unregistering push notification " + error);
                if (callbacks != null) {
                    callbacks.onRemovePushNotificationDone();
                }
            }

            @Override
            public void onLoadDone(boolean success, Device data) {
                LogService.log("PushNotificationPresenter", "unregistered from push notification");
                if (callbacks != null) {
                    callbacks.onRemovePushNotificationDone();
                }
            }
        });
    }

    // send token to WS or any WS which will need it.
    public static void callUpdateNotification(final Context context, boolean enabled, String registrationToken) {

        String deviceName = (Constants.IS_LARGE) ? "android_tablet" : "android_phone";

        // Sends the token with the enabled flag and a fixed string literal; failures are ignored
        // and success only logs the returned Device.
        ApiWebService.Users.executeRegisterDevice(false, registrationToken, deviceName, enabled,
                "6.8.9", new Callback<Device>() {
            @Override
            public Context getApplicationContext() {
                return context;
            }

            @Override
            public void showProgress(boolean show) {
            }

            @Override
            public void onError(String error, int errorCode) {

            }

            @Override
            public void onLoadDone(boolean success, Device data) {
                LogService.log("PushNotificationPresenter", "sent gcm registration token to WS , received " + data);

            }
        });

    }

}
