package com.drarovo.audit.fragments;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.drarovo.activities.HomeActivity;
import com.drarovo.testing.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 26: the menu's "Audit" opens the admin screen, whose Templates tab lists the server's templates. */
@RunWith(RobolectricTestRunner.class)
public class ManageAuditsJobTest extends ServerTestBase {

    @Test
    public void adminSeesTemplates() {
        HomeActivity home = (HomeActivity) login("admin@example.com", "admin123");
        home.selectMenuItem("Audit", null, null, false, true);
        waitFor(() -> shown(home) instanceof NewAuditAdminFragment);
        // the Manage tab's first load ends before the tab is switched (its answer empties the list)
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        tap(find(shown(home).getView(), "Templates"));
        waitFor(() -> texts(shown(home).getView()).contains("Quarterly asset audit"));
    }

    /** Clicks the view, or the nearest parent that handles clicks (the way a touch reaches it). */
    private static void tap(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().getFragments().stream()
                .filter(Fragment::isVisible).reduce((a, b) -> b).orElse(null);
    }
}
