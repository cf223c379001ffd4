/*
 * Tests session handling against the test server through Robolectric. A remembered login, with the
 * server's token lifetime cut to one second, signs in without typing and is then logged out with a
 * toast. A temporary password lands on the personal settings screen. A lost connection starts
 * NoConnectionActivity, and its return sends that screen an intent that finishes it. The "back
 * online" bottom sheet must be gone once the app returns from the background after its three
 * seconds.
 */
package com.drarovo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.drarovo.fragments.PersonalSettingsFragment;
import com.drarovo.testing.ServerTestBase;
import com.drarovo.utils.PersistentUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Session jobs: remembered start with the inactivity logout (job 5), a temporary password's first screen, offline (job 37). */
@RunWith(RobolectricTestRunner.class)
public class SessionJobTest extends ServerTestBase {

    @Test
    public void rememberedStartLogsOutAfterTheSettingsTokenLifetime() {
        // HomeActivity's timer is a java.util.Timer on real time, so the server's token lifetime is 1 s here.
        JsonObject settings = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "store"), "settings");
        // The server's settings object is changed in place, so the old value is kept here and put
        // back in finally, leaving later tests their usual token lifetime.
        JsonElement expiresIn = settings.get("token_expires_in");
        settings.addProperty("token_expires_in", 1);
        try {
            Context app = RuntimeEnvironment.getApplication();
            // The stored email, password and both flags let the login screen sign in on start
            // without the test typing anything.
            PersistentUtil.setUserEmail(app, "admin@example.com");
            PersistentUtil.setUserPassword(app, "admin123");
            PersistentUtil.setUserRemember(app, true);
            PersistentUtil.setUserShouldLoginOnStart(app, true);
            Activity login = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
            // The login screen starts HomeActivity on its own once the remembered sign-in
            // succeeds; the test waits for that intent and then builds HomeActivity from it.
            waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
            // With a one-second lifetime the real-time timer fires almost at once, and the toast
            // comes before the return to the login screen.
            waitFor(() -> "You have been logged out due to inactivity".equals(ShadowToast.getTextOfLatestToast()));
            waitFor(() -> nextStarted(home, LoginRegisterActivity.class) != null);
        } finally {
            settings.add("token_expires_in", expiresIn);
        }
    }

    @Test
    public void temporaryPasswordOpensPersonalSettingsFirst() {
        HomeActivity home = (HomeActivity) login("temp@example.com", "temp123");
        // A temporary password makes the first screen after login personal settings, not the home
        // content.
        assertEquals(PersonalSettingsFragment.class, home.getCurrentFragment().getClass());
    }

    @Test
    public void noConnectionScreenClosesWhenTheConnectionIsBack() {
        HomeActivity home = (HomeActivity) login("admin@example.com", "admin123");
        ShadowConnectivityManager network = shadowOf(home.getSystemService(ConnectivityManager.class));
        NetworkInfo online = home.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // A null active network makes the device look offline; the broadcast prompts the app to
        // recheck, and idling runs its receiver.
        network.setActiveNetworkInfo(null);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The offline screen is built from the exact intent home started, so the test drives the
        // instance the app asked for.
        ActivityController<NoConnectionActivity> screen = Robolectric.buildActivity(NoConnectionActivity.class,
                nextStarted(home, NoConnectionActivity.class)).setup();
        assertFalse(screen.get().isFinishing());
        network.setActiveNetworkInfo(online);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // On reconnect the app starts NoConnectionActivity again with FINISH set to true; the
        // assertion message shows that intent, or "null", on failure.
        Intent back = nextStarted(home, NoConnectionActivity.class);
        assertTrue(String.valueOf(back), back != null && back.getBooleanExtra("FINISH", false));
        // The intent goes to the running screen as a new intent, and that alone makes it finish.
        screen.newIntent(back);
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void backOnlineMessageClosesWhileTheAppIsInTheBackground() {
        HomeActivity home = (HomeActivity) login("admin@example.com", "admin123");
        ShadowConnectivityManager network = shadowOf(home.getSystemService(ConnectivityManager.class));
        // Every registered callback sees the network lost, then available, which puts up the "back
        // online" sheet.
        network.getNetworkCallbacks().forEach(callback -> callback.onLost(null));
        shadowOf(Looper.getMainLooper()).idle();
        network.getNetworkCallbacks().forEach(callback -> callback.onAvailable(null));
        shadowOf(Looper.getMainLooper()).idle();
        waitForText(topWindow(), "You are back online");
        // the user sends the app to the background before the message's 3 s are up, then comes back
        ActivityController<?> screen = controller(home);
        screen.pause().stop();
        // The clock moves past the sheet's three seconds while the screen is stopped; after the
        // resume, the sheet tagged "BOTTOM SHEET" must be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        screen.restart().resume();
        assertNull(home.getSupportFragmentManager().findFragmentByTag("BOTTOM SHEET"));
    }
}
