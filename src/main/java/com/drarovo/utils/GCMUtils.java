/*
 * Keeps a push registration ID in private SharedPreferences, in a file named after HomeActivity's
 * simple class name, together with the versionCode of the app that saved it. storeRegistrationId
 * writes both values. getRegistrationId returns an empty string when no ID is stored or when the
 * saved version differs from the current one, so callers register again after an app update.
 */
package com.drarovo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.drarovo.activities.HomeActivity;
import com.drarovo.sdk.util.LogService;

class GCMUtils {

    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    private static final String TAG = "GCMUtils";
    private static final String PROPERTY_APP_VERSION = "PROPERTY_APP_VERSION";
    private static final String PROPERTY_REG_ID = "PROPERTY_REG_ID";

    private GCMUtils() {

    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app queries its own package, so this case is not expected; it is rethrown
            // unchecked instead of being declared.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private static SharedPreferences getGCMPreferences(Context context) {
        return context.getSharedPreferences(HomeActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    public static String getRegistrationId(Context context) {

        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            LogService.err(TAG, "Registration not found.");
            return "";
        }
        // A registration ID stored under a different app version is treated as missing.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            LogService.log(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    public static void storeRegistrationId(Context context, String regId) {

        final SharedPreferences gcmPreferences = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        LogService.log(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = gcmPreferences.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // apply writes to disk in the background, but a following getRegistrationId already sees
        // the new values.
        editor.apply();
    }
}
