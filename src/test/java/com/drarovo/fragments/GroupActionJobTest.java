package com.drarovo.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.drarovo.R;
import com.drarovo.testing.RecordTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 20: select two assets, "Apply Group Actions", pick Repair note, fill it, save: both records carry it. */
@RunWith(RobolectricTestRunner.class)
public class GroupActionJobTest extends RecordTestBase {
    @Test
    public void groupActionIsSavedOnEverySelectedRecord() {
        // Seed assets 1 and 2, found by their tags; a repair note leaves the records themselves unchanged.
        String a = "AST-0001", b = "AST-0002", idA = "1", idB = "2", note = "Group fan check " + System.nanoTime();
        Activity home = login("admin@example.com", "admin123");
        View root = home.getWindow().getDecorView();
        waitFor(() -> row(root, a, false) != null && row(root, b, false) != null);
        home.findViewById(R.id.header_toggle_multiple_selection).performClick();
        row(root, a, false).findViewById(R.id.ItemParent).performClick();
        row(root, b, false).findViewById(R.id.ItemParent).performClick();
        home.findViewById(R.id.fab_add_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, 0, 0);
        waitFor(() -> find(root, a) != null && home.findViewById(R.id.header_actions) != null);
        home.findViewById(R.id.header_actions).performClick();
        waitFor(() -> find(root, "Repair note") != null);
        View choice = find(root, "Repair note");
        while (!(choice.getParent() instanceof ListView)) {
            choice = (View) choice.getParent();
        }
        ListView actions = (ListView) choice.getParent();
        actions.performItemClick(choice, actions.getPositionForView(choice), 0);
        waitFor(() -> find(root, "* Note") != null);
        find((View) find(root, "* Note").getParent(), EditText.class).setText(note);
        home.findViewById(R.id.header_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> http("GET", "objects/" + idA + "/action_objects", null).contains(note)
                && http("GET", "objects/" + idB + "/action_objects", null).contains(note));
    }
}
