package com.drarovo.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.drarovo.R;
import com.drarovo.activities.HomeActivity;
import com.drarovo.fragments.base.EntityDetailBaseFragment;
import com.drarovo.testing.ServerTestBase;
import com.drarovo.ui.UiTemplateData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 32: the notifications inbox: list, tap (opens its record), and the server now counts it read; the Read filter. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsJobTest extends ServerTestBase {

    private static final String CHECK_OUT = "Ada Admin performed Check out on iPhone 15";

    @Test
    public void tapOpensTheRecordAndMarksItRead() {
        HomeActivity home = (HomeActivity) login("admin@example.com", "admin123");
        home.selectMenuItem("Notifications", null, null, false, true);
        // Other tests add notifications too, so the row is looked for among all of the list's pages.
        waitFor(() -> shown(home) instanceof NotificationsFragment && positionOrNextPage(shown(home).getView(), CHECK_OUT) >= 0);
        ListView list = shown(home).getView().findViewById(R.id.notifications_list);
        int row = position(list, CHECK_OUT);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Its one record opens: the list filtered to it goes on to its detail screen.
        waitFor(() -> shown(home) instanceof EntityDetailBaseFragment && texts(shown(home).getView()).contains("AST-0002"));
        assertFalse(texts(shown(home).getView()).contains("AST-0001"));

        waitFor(() -> !serverCall(home, "GET", "notifications?include=unread", null).contains(CHECK_OUT));
    }

    @Test
    public void readChoiceLeavesTheUnreadOnesOut() {
        HomeActivity home = (HomeActivity) login("admin@example.com", "admin123");
        // A check-out leaves its administrator an unread notification.
        String record = serverCall(home, "POST", "entities/1/objects", "{\"field_1\":\"Unread projector\"}")
                .replaceAll("(?s).*?\"id\"\\s*:\\s*\"?(\\d+).*", "$1");
        serverCall(home, "POST", "objects/" + record + "/action_objects/1", "{\"action_fields\":{\"field_101\":\"10\",\"field_102\":\"2030-01-01\"}}");
        String unread = "Ada Admin performed Check out on Unread projector";
        home.selectMenuItem("Notifications", null, null, false, true);
        waitFor(() -> shown(home) instanceof NotificationsFragment && position(shown(home).getView(), unread) >= 0);
        View screen = shown(home).getView();
        screen.findViewById(R.id.read_notifications).performClick();
        waitFor(() -> position(screen, "Your account is ready.") >= 0);
        assertEquals(-1, position(screen, unread));
    }

    @Test
    public void markAllReadClearsTheUnreadCount() {
        HomeActivity home = (HomeActivity) login("user@example.com", "user123");
        home.selectMenuItem("Notifications", null, null, false, true);
        waitFor(() -> shown(home) instanceof NotificationsFragment && position(shown(home).getView(), "Your account is ready.") >= 0);
        assertNotEquals(Integer.valueOf(0), unreadCount());
        home.findViewById(R.id.header_actions).performClick();
        settle();
        // The header menu's first choice: mark all as read.
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The user's unread count, shown on the menu's badge, drops to 0 with the server's.
        waitFor(() -> Integer.valueOf(0).equals(unreadCount()));
        assertFalse(serverCall(home, "GET", "notifications?include=unread", null).contains("Your account is ready."));
    }

    /** The unread count the app keeps on its user. */
    private static Integer unreadCount() {
        try {
            return UiTemplateData.getUser().getUnreadNotificationsCount();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The server's answer to the app's user, read with a plain client and the app's stored token. */
    private static String serverCall(HomeActivity home, String method, String path, String json) {
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(home);
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Authorization", prefs.getString("token_type", "") + " " + prefs.getString("access_token", ""));
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                c.getOutputStream().write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            try (java.io.InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The position of the notification with this text in the inbox's list, or -1. */
    private static int position(View screen, String text) {
        ListView list = screen.findViewById(R.id.notifications_list);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (find(list.getAdapter().getView(i, null, list), text) != null) {
                return i;
            }
        }
        return -1;
    }

    /** The position of the notification with this text, or -1 after a scroll to the list's end, which loads its next page. */
    private static int positionOrNextPage(View screen, String text) {
        int row = position(screen, text);
        ListView list = screen.findViewById(R.id.notifications_list);
        int count = list.getAdapter() == null ? 0 : list.getAdapter().getCount();
        if (row < 0 && count > 0) {
            org.robolectric.Shadows.shadowOf(list).getOnScrollListener().onScroll(list, count - 1, 1, count);
        }
        return row;
    }

    private static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().getFragments().stream()
                .filter(Fragment::isVisible).reduce((a, b) -> b).orElse(null);
    }
}
