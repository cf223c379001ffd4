/*
 * Writes messages to the app log under the REMOTE_LOG tag and keeps a device description string
 * built once from Build fields when the class loads; the other entry points have empty bodies.
 */
package com.drarovo.logger;

import android.content.Context;
import android.os.Build;

import com.drarovo.sdk.util.LogService;

public class RemoteLogger {

    private static final boolean BUGSENSE_LOGGER_ENABLED = false;
    private static final boolean LOGENTRIES_LOGGER_ENABLED = false;

    private static String deviceinfo = "";

    static {

        deviceinfo = "OS : " + System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL +
                ");OS API Level: " + Build.VERSION.SDK_INT +
                ";Device: " + Build.DEVICE +
                ";Model (and Product): " + Build.MODEL +
                " (" + Build.PRODUCT + ")" + "Country:";
    }

    public static void initAndStartSession(final Context context) {
    }

    public static void closeSession(final Context context) {
    }

    public static void log(final Context context, final String message) {

        // The trailing colon marks the country as not yet added; after appending, e.g., "US", the
        // check fails and nothing more is appended. An empty country code leaves the colon, so the
        // same empty append repeats.
        if (deviceinfo.endsWith(":")) {

            deviceinfo = deviceinfo + context.getResources().getConfiguration().locale.getCountry();
        }

        LogService.log("REMOTE_LOG", message);
    }

    public static void sendEvent(final String event) {
    }

    public static void sendException(final Exception e) {
    }

    public static void addCrashExtraData(final String key, final String data) {
    }

}
