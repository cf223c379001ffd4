package com.drarovo.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;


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
        home.selectMenuItem("Logout", null, null, false, true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> started(home, LoginRegisterActivity.class));
        assertTrue(home.isFinishing());
    }

    /** Whether the activity has started the given screen (it may start others first, such as the settings). */
    private static boolean started(HomeActivity home, Class<?> screen) {
        for (Intent next = shadowOf(home).getNextStartedActivity(); next != null; next = shadowOf(home).getNextStartedActivity()) {
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }
}
