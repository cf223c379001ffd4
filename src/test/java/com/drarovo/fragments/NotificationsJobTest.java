package com.drarovo.fragments;

import static org.junit.Assert.assertFalse;

import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.drarovo.R;
import com.drarovo.activities.HomeActivity;
import com.drarovo.fragments.base.EntityDetailBaseFragment;
import com.drarovo.testing.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 32: the notifications inbox: list, tap (opens its record), and the server now counts it read. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsJobTest extends ServerTestBase {

    private static final String CHECK_OUT = "Ada Admin performed Check out on iPhone 15";

    @Test
    public void tapOpensTheRecordAndMarksItRead() {
        HomeActivity home = (HomeActivity) login("admin@example.com", "admin123");
        home.selectMenuItem("Notifications", null, null, false, true);
        waitFor(() -> shown(home) instanceof NotificationsFragment && texts(shown(home).getView()).contains(CHECK_OUT));
        ListView list = shown(home).getView().findViewById(R.id.notifications_list);
        int row = list.getPositionForView(find(list, CHECK_OUT));
        list.performItemClick(find(list, CHECK_OUT), row, row);
        // Its one record opens: the list filtered to it goes on to its detail screen.
        waitFor(() -> shown(home) instanceof EntityDetailBaseFragment && texts(shown(home).getView()).contains("AST-0002"));
        assertFalse(texts(shown(home).getView()).contains("AST-0001"));

        waitFor(() -> !serverGet(home, "notifications?include=unread").contains(CHECK_OUT));
    }

    /** The server's answer to the app's user, read with a plain client and the app's stored token. */
    private static String serverGet(HomeActivity home, String path) {
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(home);
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + path).openConnection();
            c.setRequestProperty("Authorization", prefs.getString("token_type", "") + " " + prefs.getString("access_token", ""));
            try (java.io.InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().getFragments().stream()
                .filter(Fragment::isVisible).reduce((a, b) -> b).orElse(null);
    }
}
