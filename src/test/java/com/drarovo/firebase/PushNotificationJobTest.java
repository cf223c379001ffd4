/*
 * Logs in, starts the messaging service, hands it a token, and polls the server until a DELETE of
 * that device token for the logged-in user succeeds, which shows the token was registered. It then
 * passes the service a push built from a Bundle that carries a badge of 4, and waits for the menu
 * to read "NOTIFICATIONS | 4".
 */
package com.drarovo.firebase;

import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.drarovo.activities.HomeActivity;
import com.drarovo.testing.ServerTestBase;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Job 31: the messaging service registers its token with the server and turns a push into the menu's badge. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationJobTest extends ServerTestBase {

    @Test
    public void tokenIsRegisteredAndAPushUpdatesTheBadge() {
        HomeActivity home = (HomeActivity) login("admin@example.com", "admin123");
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The service sends the token to the server, and the check below polls until that
        // registration shows.
        service.onNewToken("push-token-job31");
        // The server knows the device once removing it for this user succeeds.
        waitFor(() -> serverCall(home, "DELETE", "devices?device_token=push-token-job31").contains("\"success\":true"));

        Bundle data = new Bundle();
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "Check out");
        data.putString("gcm.n.body", "An asset was checked out");
        // The badge count travels as a string in the message data; 4 is the number the menu must
        // show.
        data.putString("badge", "4");
        service.onMessageReceived(new RemoteMessage(data));
        waitFor(() -> menu(home.getWindow().getDecorView()).contains("NOTIFICATIONS | 4"));
    }

    private static String serverCall(HomeActivity home, String method, String path) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            c.setRequestMethod(method);
            // The header joins the stored token_type and access_token with a space, so the call
            // acts as the logged-in user.
            c.setRequestProperty("Authorization", prefs.getString("token_type", "") + " " + prefs.getString("access_token", ""));
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // Error statuses make getInputStream throw; the exception text is returned, it never
            // holds the success flag, and so the poll keeps trying.
            return e.toString();
        }
    }
}
