/*
 * Checks deletion from two places against the server. One test deletes an asset through the detail
 * screen's right menu and expects the record lookup to come back with status 404. The other
 * creates an employee through the API and selects it in multiple-selection mode on the employees
 * list. It then deletes the employee from the add button's options, fills in the comment dialog,
 * and looks for the comment in the record's change log.
 */
package com.drarovo.fragments.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.drarovo.R;
import com.drarovo.activities.HomeActivity;
import com.drarovo.testing.RecordTestBase;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 14: right menu "delete", and "Delete Selected" with its comment: the records are gone from the server. */
@RunWith(RobolectricTestRunner.class)
public class DeleteObjectTest extends RecordTestBase {
    @Test
    public void deleteRemovesTheRecord() {
        String name = "Delete me " + System.nanoTime();
        String id = createAsset(name);
        Activity home = login("admin@example.com", "admin123");
        open(home, name, id);
        rightMenu(home, "DELETE");
        confirm();
        // After deletion, the lookup returns a body with a status field instead of the record, and
        // 404 marks the record as gone.
        waitFor(() -> record(id).has("status"));
        assertEquals(404, record(id).get("status").getAsInt());
    }

    @Test
    public void deleteSelectedSendsTheComment() {
        // Employees ask for a comment on delete.
        String name = "Leaver " + System.nanoTime(), comment = "Left the company " + System.nanoTime();
        // The employee is created through the API with field_15 as its name, so the list has a
        // known row to select.
        String id = JsonParser.parseString(http("POST", "entities/3/objects", "{\"field_15\":\"" + name + "\"}")).getAsJsonObject().get("id").getAsString();
        HomeActivity home = (HomeActivity) login("admin@example.com", "admin123");
        View root = home.getWindow().getDecorView();
        home.selectMenuItem("Employees", root, null, false, true);
        waitFor(() -> row(root, name, false) != null);
        // Multiple selection is switched on first, and the row click that follows marks this row.
        home.findViewById(R.id.header_toggle_multiple_selection).performClick();
        row(root, name, false).findViewById(R.id.ItemParent).performClick();
        home.findViewById(R.id.fab_add_img).performClick();
        // Running the main looper lets the options dialog appear before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        confirm();
        waitFor(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class) != null);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText(comment);
        confirm();
        waitFor(() -> record(id).has("status"));
        // The change log is fetched as raw text and searched for the comment as a JSON pair.
        assertTrue(http("GET", "objects/" + id + "/changes", null).contains("\"comment\":\"" + comment + "\""));
    }
}
