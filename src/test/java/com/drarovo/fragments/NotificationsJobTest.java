package com.drarovo.fragments;

import static org.junit.Assert.assertFalse;

import android.view.View;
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
        // Other tests add notifications too, so the row is looked for among all of the list's rows.
        waitFor(() -> shown(home) instanceof NotificationsFragment && position(shown(home).getView()) >= 0);
        ListView list = shown(home).getView().findViewById(R.id.notifications_list);
        int row = position(list);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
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

    /** The position of the check-out notification in the inbox's list, or -1. */
    private static int position(View screen) {
        ListView list = screen.findViewById(R.id.notifications_list);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (find(list.getAdapter().getView(i, null, list), CHECK_OUT) != null) {
                return i;
            }
        }
        return -1;
    }

    private static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().getFragments().stream()
                .filter(Fragment::isVisible).reduce((a, b) -> b).orElse(null);
    }
}
