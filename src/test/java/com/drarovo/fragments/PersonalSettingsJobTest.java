/*
 * Creates a user on the server, logs in as them, opens personal settings and its first option,
 * then changes the phone and later the password, saving each through the header's Save button.
 * serverCall talks to the server directly with HttpURLConnection and adds the app's stored token
 * only when home is given. It returns the exception's text instead of throwing, so a rejected
 * request simply lacks what the caller looks for and waitFor keeps polling.
 */
package com.drarovo.fragments;

import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.drarovo.R;
import com.drarovo.activities.HomeActivity;
import com.drarovo.testing.ServerTestBase;
import com.drarovo.ui.widgets.CellView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Job 33: ACCOUNT menu "Personal settings", "My account", Save: PUT users with the new phone (password left blank), then a new password. */
@RunWith(RobolectricTestRunner.class)
public class PersonalSettingsJobTest extends ServerTestBase {

    @Test
    public void saveChangesPhoneWithoutAPasswordThenThePassword() {
        // With home null no Authorization header is sent.
        serverCall(null, "POST", "users", "{\"email\":\"pat@example.com\",\"password\":\"pat123\",\"first_name\":\"Pat\",\"last_name\":\"Person\",\"phone\":\"5550100\"}");
        HomeActivity home = (HomeActivity) login("pat@example.com", "pat123");
        home.selectMenuItem("Personal settings", null, null, false, true);
        waitFor(() -> shown(home) instanceof PersonalSettingsFragment);
        ListView options = shown(home).getView().findViewById(R.id.personal_settings_tab1);
        // The adapter builds a fresh view for row 0, and clicking it opens the account form whose
        // cells are read below.
        options.getAdapter().getView(0, null, options).performClick();
        // Waiting for the server's phone ensures the form is filled before it is edited.
        waitFor(() -> "5550100".equals(cell(home, R.id.Cell_Phone).getValue()));
        // Saved with the password fields left blank, the profile keeps its password.
        cell(home, R.id.Cell_Phone).getInput().setText("5550222");
        home.findViewById(R.id.header_save).performClick();
        waitFor(() -> serverCall(home, "GET", "users/me", null).contains("5550222"));
        // A token request with the old password succeeds only if the blank password fields left it
        // unchanged.
        assertTrue(serverCall(null, "POST", "oauth/token", "{\"grant_type\":\"password\",\"email\":\"pat@example.com\",\"password\":\"pat123\"}").contains("access_token"));

        cell(home, R.id.Cell_NewPassword).getInput().setText("pat456");
        cell(home, R.id.Cell_NewPasswordConfirm).getInput().setText("pat456");
        home.findViewById(R.id.header_save).performClick();
        // Until the new password is saved, the token request is rejected, serverCall returns the
        // error text, and the check stays false.
        waitFor(() -> serverCall(null, "POST", "oauth/token", "{\"grant_type\":\"password\",\"email\":\"pat@example.com\",\"password\":\"pat456\"}").contains("access_token"));
    }

    private static CellView cell(HomeActivity home, int id) {
        return shown(home).getView().findViewById(id);
    }

    private static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().getFragments().stream()
                .filter(Fragment::isVisible).reduce((a, b) -> b).orElse(null);
    }

    /** A plain call to the server, as the app's user when home is given. */
    private static String serverCall(HomeActivity home, String method, String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            c.setRequestMethod(method);
            // The header is the token type, a space and the access token from default shared
            // preferences, with empty strings for either one that is missing.
            if (home != null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
                c.setRequestProperty("Authorization", prefs.getString("token_type", "") + " " + prefs.getString("access_token", ""));
            }
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                // Closing the output stream completes the body before the response is read.
                try (OutputStream out = c.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            // An error status makes getInputStream throw an IOException, which lands in the catch
            // below.
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // Callers match on the returned text, so an error gives a string without the expected
            // content instead of failing the test at once.
            return e.toString();
        }
    }
}
