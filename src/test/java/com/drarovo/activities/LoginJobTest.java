package com.drarovo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.drarovo.testing.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The login job: the launcher screen, AuthPresenter and the loads that fill the home screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest extends ServerTestBase {

    @Test
    public void goodPasswordOpensTheHomeScreenWithTheEntities() {
        Activity home = login("admin@example.com", "admin123");
        assertEquals(HomeActivity.class, home.getClass());
        String menu = menu(home.getWindow().getDecorView());
        assertTrue(menu, menu.contains("  ASSETS\n") && menu.contains("  LOCATIONS\n") && menu.contains("  EMPLOYEES\n"));
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("AST-0001"));
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() {
        Activity screen = login("admin@example.com", "wrong");
        assertEquals(LoginRegisterActivity.class, screen.getClass());
        String dialog = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(dialog, dialog.contains("Invalid email or password"));
    }
}
