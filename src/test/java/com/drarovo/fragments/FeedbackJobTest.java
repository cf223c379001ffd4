/*
 * Logs in as the admin, opens the feedback form from the home menu, types a message and taps the
 * header's Done button. It then waits for the thank-you toast and expects the text area to be
 * emptied.
 */
package com.drarovo.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.drarovo.R;
import com.drarovo.activities.HomeActivity;
import com.drarovo.testing.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 34: the ACCOUNT menu's "Send feedback" form, its Done button and POST feedback. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobTest extends ServerTestBase {

    @Test
    public void doneSendsTheFeedback() {
        HomeActivity home = (HomeActivity) login("admin@example.com", "admin123");
        home.selectMenuItem("Send feedback", null, null, false, true);
        waitFor(() -> shown(home) instanceof FeedbackFragment);
        View form = shown(home).getView();
        ((EditText) form.findViewById(R.id.TextArea)).setText("The scanner works well");
        // Done sits in the activity's header, not inside the fragment, so it is found on the
        // activity.
        home.findViewById(R.id.header_done).performClick();
        waitFor(() -> ShadowToast.showedToast("Feedback sent. Thank you!"));
        // The form view captured before Done is read again here, so the check is on the same text
        // area the test typed into.
        assertEquals("", ((EditText) form.findViewById(R.id.TextArea)).getText().toString());
    }

    /**
     * Returns the last visible fragment in the support manager's list, or null when none is
     * visible; reduce keeps the later of each pair.
     */
    private static androidx.fragment.app.Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.isVisible()).reduce((a, b) -> b).orElse(null);
    }
}
