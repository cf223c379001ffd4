/*
 * Logs in, picks Logout from the ACCOUNT menu and confirms it, then checks that the login screen
 * is started and the home screen finishes.
 */
package com.drarovo.activities;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;


import com.drarovo.testing.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 6: the ACCOUNT menu's "Logout", its confirmation and the way back to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LogoutJobTest extends ServerTestBase {

    @Test
    public void okReturnsToTheLoginScreen() {
        HomeActivity home = (HomeActivity) login("admin@example.com", "admin123");
        // The confirmation's OK is its negative button, clicked next.
        home.selectMenuItem("Logout", null, null, false, true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> nextStarted(home, LoginRegisterActivity.class) != null);
        // A finishing home screen is not left under the login screen for back to reach.
        assertTrue(home.isFinishing());
    }
}
