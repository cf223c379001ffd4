/*
 * Drives the asset list's multi-selection, with two assets created through
 * ActionJobTest.checkedOutAsset so each has an open check-out. apply selects both rows, opens the
 * add button's dialog, takes one group menu entry, then picks an action from the header's action
 * list. The test fills the resulting form and saves, then polls each record's action objects on
 * the server: first for the note, then for returned check-outs marked Good.
 */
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

/**
 * Job 20: select two assets, "Apply Group Actions", pick Repair note, fill it, save: both records carry it;
 * then "Apply Group Return Actions" on them, check in as Good: both check-outs are returned.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupActionJobTest extends RecordTestBase {
    @Test
    public void groupActionAndReturnAreSavedOnEverySelectedRecord() {
        // The nanoTime suffixes keep these rows distinct from those of other tests on the same
        // server.
        String a = "Group A " + System.nanoTime(), b = "Group B " + System.nanoTime(), note = "Group fan check";
        String idA = ActionJobTest.checkedOutAsset(a), idB = ActionJobTest.checkedOutAsset(b);
        Activity home = login("admin@example.com", "admin123");
        View root = home.getWindow().getDecorView();
        // Menu entry 0 applies group actions; entry 1, used below, applies group return actions.
        apply(home, 0, a, b, "Repair note");
        find((View) find(root, "* Note").getParent(), EditText.class).setText(note);
        home.findViewById(R.id.header_save).performClick();
        // Idling the main looper runs the save's posted work before polling starts.
        shadowOf(Looper.getMainLooper()).idle();
        // waitFor retries until both records show the note, since the two saves may reach the
        // server at different times.
        waitFor(() -> http("GET", "objects/" + idA + "/action_objects", null).contains(note)
                && http("GET", "objects/" + idB + "/action_objects", null).contains(note));

        apply(home, 1, a, b, "Check in");
        // pick is shared with ActionJobTest and taps the matching choice in the spinner's dialog
        // list.
        ActionJobTest.pick(find(root, "* Condition on return"), "Good");
        home.findViewById(R.id.header_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> http("GET", "objects/" + idA + "/action_objects?returned=true", null).contains("Good")
                && http("GET", "objects/" + idB + "/action_objects?returned=true", null).contains("Good"));
    }

    /** Selects the rows a and b of the list, applies the group actions of menu entry item, and picks action. */
    private static void apply(Activity home, int item, String a, String b, String action) {
        View root = home.getWindow().getDecorView();
        // The list reloads after a save; a user selects rows once it has.
        settle();
        waitFor(() -> row(root, a, false) != null && row(root, b, false) != null && home.findViewById(R.id.header_toggle_multiple_selection) != null);
        home.findViewById(R.id.header_toggle_multiple_selection).performClick();
        row(root, a, false).findViewById(R.id.ItemParent).performClick();
        row(root, b, false).findViewById(R.id.ItemParent).performClick();
        home.findViewById(R.id.fab_add_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // The group menu is the latest dialog, and item is the row index of the entry to apply.
        menu.getListView().performItemClick(null, item, item);
        // The group screen must list record a and show its actions button before that button is
        // tapped.
        waitFor(() -> find(root, a) != null && home.findViewById(R.id.header_actions) != null);
        home.findViewById(R.id.header_actions).performClick();
        waitFor(() -> find(root, action) != null);
        View choice = find(root, action);
        // Climbs from the matched text to the ListView's direct child, because performItemClick
        // needs that row view and its position.
        while (!(choice.getParent() instanceof ListView)) {
            choice = (View) choice.getParent();
        }
        ListView actions = (ListView) choice.getParent();
        actions.performItemClick(choice, actions.getPositionForView(choice), 0);
        // Either label is accepted, since apply serves both the Repair note form and the Check in
        // form.
        waitFor(() -> find(root, "* Note") != null || find(root, "* Condition on return") != null);
    }
}
