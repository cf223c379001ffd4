/*
 * Each test logs in through the launcher screen against the test server and checks the screen that
 * results. A good password opens HomeActivity, whose menu lists the entity groups, whose entity
 * list fills in, and which keeps no password on the device. The USAGE row and its dialog are
 * compared with figures read straight from the server's settings, using the token the app stored
 * at login. A wrong password keeps the login screen and shows the server's message, including on a
 * second try after back.
 */
package com.drarovo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ExpandableListView;

import com.drarovo.R;

import com.drarovo.testing.ServerTestBase;
import com.drarovo.utils.PersistentUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The login job: the launcher screen, AuthPresenter and the loads that fill the home screen, the USAGE row among them. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest extends ServerTestBase {

    @Test
    public void goodPasswordOpensTheHomeScreenWithTheEntities() {
        Activity home = login("admin@example.com", "admin123");
        assertEquals(HomeActivity.class, home.getClass());
        String menu = menu(home.getWindow().getDecorView());
        // The whole menu text is the assertion message, so a failure shows every row; each name is
        // matched between its two leading spaces and its newline, so a name inside a longer row
        // does not count.
        assertTrue(menu, menu.contains("  ASSETS\n") && menu.contains("  LOCATIONS\n") && menu.contains("  EMPLOYEES\n"));
        // The entity list fills in after HomeActivity opens, so the test waits for an asset tag to
        // appear instead of checking at once.
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("AST-0001"));
        // "Remember me" was left unticked: the password is not kept on the device.
        assertNull(PersistentUtil.getUserPassword(home));
    }

    @Test
    public void usageShowsTheServersFiguresAfterLogin() throws IOException {
        Activity home = login("admin@example.com", "admin123");
        // The expected figures come from the server itself, fetched with the same bearer token the
        // app saved under "access_token".
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "settings").openConnection();
        c.setRequestProperty("Authorization", "Bearer " + PreferenceManager.getDefaultSharedPreferences(home).getString("access_token", ""));
        JsonObject records;
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            records = JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("records");
        }
        String menu = menu(home.getWindow().getDecorView());
        // With used_records_percent "25", the row must read "  USAGE | 25 %".
        assertTrue(menu, menu.contains("  USAGE | " + records.get("used_records_percent").getAsString() + " %\n"));

        // The menu's last group, ACCOUNT, shows USAGE as its third row.
        ExpandableListView list = home.findViewById(R.id.menu_headered_list);
        // Passing true expands the group if it is collapsed; selecting the child brings the USAGE
        // row into view so that find can reach it.
        list.setSelectedChild(list.getExpandableListAdapter().getGroupCount() - 1, 2, true);
        // Runs the queued main-thread work so the list lays out before the row is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        find(list, "USAGE").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String dialog = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // With used_records 3 and max_records 10, the dialog must say "3 of 10 assets used".
        assertTrue(dialog, dialog.contains(records.get("used_records").getAsInt() + " of " + records.get("max_records").getAsInt() + " assets used"));
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() {
        Activity screen = login("admin@example.com", "wrong");
        assertEquals(LoginRegisterActivity.class, screen.getClass());
        String dialog = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(dialog, dialog.contains("Invalid email or password"));
    }

    /** The user closes the error with back and tries again: the error shows again. */
    @Test
    public void wrongPasswordAgainAfterBackShowsTheMessageAgain() {
        Activity screen = login("admin@example.com", "wrong");
        // Back dismisses the first error dialog, so it no longer counts as showing.
        ShadowDialog.getLatestDialog().onBackPressed();
        screen.findViewById(R.id.LoginBtn).performClick();
        // The latest dialog must be showing, which the dismissed first one is not, so this holds
        // only once the second attempt has put an error up again.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Invalid email or password"));
        ShadowDialog.getLatestDialog().onBackPressed();
    }
}
