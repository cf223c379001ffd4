/*
 * Groups static analytics entry points that take a context; the two-argument sendEvent forwards to
 * the three-argument form with null data, and the remaining methods have empty bodies.
 */
package com.drarovo.mixpanel;

import android.content.Context;

import com.drarovo.activities.HomeActivity;
import com.drarovo.sdk.data.dao.User;

import java.util.HashMap;

public class MixpanelHelper {

    private static final String TOKEN = "YOUR_MIXPANEL_TOKEN";


    private static void initiate(final Context context) {
    }

    public static void sendEvent(final Context context, final String event, final HashMap<String, String> data) {
    }

    public static void sendEvent(final Context context, final String event) {

        sendEvent(context, event, null);
    }

    public static void flush(final HomeActivity context) {
    }

    public static void identify(final User user, final Context context) {
    }
}
