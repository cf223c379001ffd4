/*
 * Logs in through the SDK's session call rather than through the screens. It then checks the
 * outcome that the callback reports and the token stored in default shared preferences.
 */
package com.drarovo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.drarovo.sdk.webservice.calls.callback.Callback;
import com.drarovo.testing.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionLoginTest extends ServerTestBase {
    /**
     * Set from the callback, which answers on another thread; null means no answer yet, and
     * waitFor polls until either is set.
     */
    private Boolean loaded;
    private String error;

    private void loginThroughApi(String email, String password) {
        ApiWebService.Session.executeLogin(false, email, password, null, "en", new Callback<Boolean>() {
            @Override
            public Context getApplicationContext() {
                return RuntimeEnvironment.getApplication();
            }

            @Override
            public void onError(String message, int action) {
                error = message;
            }

            @Override
            public void showProgress(boolean showed) {
            }

            @Override
            public void onLoadDone(boolean isError, Boolean value) {
                loaded = value;
            }
        });
        waitFor(() -> loaded != null || error != null);
    }

    @Test
    public void goodPasswordStoresTheToken() {
        loginThroughApi("admin@example.com", "admin123");
        assertNull(error);
        assertEquals(Boolean.TRUE, loaded);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertNotNull(prefs.getString("access_token", null));
        assertEquals("Bearer", prefs.getString("token_type", null));
    }

    @Test
    public void wrongPasswordReportsTheServerMessage() {
        loginThroughApi("admin@example.com", "wrong");
        // The test expects onLoadDone not to set loaded; the server's message arrives through
        // onError instead.
        assertNull(loaded);
        assertTrue(error, error.contains("Invalid email or password"));
    }
}
