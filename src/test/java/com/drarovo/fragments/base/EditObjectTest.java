/*
 * Edits existing records through the detail screen's Edit and Save header buttons, then reads the
 * server's copy to check what was stored. The cases are a renamed asset, the depreciation toggle
 * switched on by touch events, and a cost changed for an asset placed in service today. They also
 * cover an email typed one character at a time and a custodian picked on the users screen that
 * must survive a settings-change broadcast. Each test creates its own record, named with the
 * current nano time.
 */
package com.drarovo.fragments.base;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.drarovo.R;
import com.drarovo.activities.HomeActivity;
import com.drarovo.activities.users.UsersActivity;
import com.drarovo.testing.RecordTestBase;
import com.drarovo.ui.widgets.containers.DeprecationUIContainer;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/** Job 12: Edit, change a field, Save: the server holds the new value. */
@RunWith(RobolectricTestRunner.class)
public class EditObjectTest extends RecordTestBase {
    @Test
    public void editedNameIsSaved() {
        String name = "Edit me " + System.nanoTime();
        String id = createAsset(name);
        Activity home = login("admin@example.com", "admin123");
        open(home, name, id);
        View root = home.getWindow().getDecorView();
        home.findViewById(R.id.header_edit).performClick();
        // The Name input is found as the EditText under the Name label's parent.
        find((View) find(root, "* Name").getParent(), EditText.class).setText(name + " edited");
        home.findViewById(R.id.header_save).performClick();
        // The save has landed once field_1, the asset's name, holds the edited text.
        waitFor(() -> (name + " edited").equals(record(id).get("field_1").getAsString()));
    }

    @Test
    public void depreciationSwitchedOnIsSaved() {
        String name = "Depreciate me " + System.nanoTime();
        String id = createAsset(name);
        Activity home = login("admin@example.com", "admin123");
        open(home, name, id);
        View root = home.getWindow().getDecorView();
        home.findViewById(R.id.header_edit).performClick();
        settle();
        View toggle = find(root, DeprecationUIContainer.class).findViewById(R.id.asset_appdep_toggle);
        long t = SystemClock.uptimeMillis();
        // A down event and an up event at point (5, 5), 50 ms apart, act as a tap on the toggle.
        toggle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        toggle.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        settle();
        home.findViewById(R.id.header_save).performClick();
        // object_depreciation turns true once the switched-on state is saved.
        waitFor(() -> record(id).get("object_depreciation").getAsBoolean());
    }

    /** An asset placed in service this month has no past period to change from: Save keeps the edit going. */
    @Test
    public void changeFromAMonthWithNoPastPeriodSavesTheNewCost() {
        String name = "Recent asset " + System.nanoTime();
        // The asset is created with depreciation on, a cost of 1000 and today's date as its
        // in-service date, so the edit starts in the current month.
        String id = JsonParser.parseString(http("POST", "entities/1/objects", "{\"field_1\":\"" + name + "\",\"object_depreciation\":\"true\","
                + "\"original_cost\":\"1000\",\"date_placed_in_service\":\"" + LocalDate.now() + "\"}")).getAsJsonObject().get("id").getAsString();
        Activity home = login("admin@example.com", "admin123");
        open(home, name, id);
        View root = home.getWindow().getDecorView();
        home.findViewById(R.id.header_edit).performClick();
        EditText cost = find((View) find(root, "Original cost $").getParent(), EditText.class);
        cost.setText("1200");
        // Finishing the cost with the Done action raises a dialog. The dialog's spinner is set to
        // position 1 and its positive button is pressed before Save.
        cost.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.options_spinner)).setSelection(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        home.findViewById(R.id.header_save).performClick();
        // The cost is checked by its prefix, so 1200 passes whatever decimal part follows it.
        waitFor(() -> record(id).get("original_cost").getAsString().startsWith("1200"));
    }

    /** An email typed key by key is saved as typed, also when it starts with digits. */
    @Test
    public void typedEmailIsSavedAsTyped() {
        String name = "Mail me " + System.nanoTime();
        String id = JsonParser.parseString(http("POST", "entities/3/objects", "{\"field_15\":\"" + name + "\"}")).getAsJsonObject().get("id").getAsString();
        HomeActivity home = (HomeActivity) login("admin@example.com", "admin123");
        View root = home.getWindow().getDecorView();
        // The employees list is opened before the record itself is opened.
        home.selectMenuItem("Employees", root, null, false, true);
        open(home, name, id);
        home.findViewById(R.id.header_edit).performClick();
        EditText email = find((View) find(root, "Email").getParent(), EditText.class);
        // Each character is appended on its own, as key presses would be, so the field sees the
        // address grow from its leading digits.
        for (char c : "2024.jane@example.com".toCharArray()) {
            email.append(String.valueOf(c));
        }
        home.findViewById(R.id.header_save).performClick();
        // field_16 holds the email and stays JSON null until the save lands.
        waitFor(() -> !record(id).get("field_16").isJsonNull());
        assertEquals("2024.jane@example.com", record(id).get("field_16").getAsString());
    }

    /** A custodian picked in the form stays picked when a settings change refreshes the screen, and is saved. */
    @Test
    public void pickedCustodianIsSavedAfterARefresh() {
        String name = "Assigned custodian " + System.nanoTime();
        String id = createAsset(name);
        Activity home = login("admin@example.com", "admin123");
        open(home, name, id);
        View root = home.getWindow().getDecorView();
        home.findViewById(R.id.header_edit).performClick();
        settle();
        ((View) find(root, "Custodian").getParent()).findViewById(R.id.field_text).performClick();
        ActivityController<UsersActivity> users = Robolectric.buildActivity(UsersActivity.class, nextStarted(home, UsersActivity.class)).setup();
        waitFor(() -> find(users.get().getWindow().getDecorView(), "Uma User") != null);
        View user = find(users.get().getWindow().getDecorView(), "Uma User");
        // Climbs from the name's text view to the RecyclerView's direct child, which is the row
        // that takes the click.
        while (!(user.getParent() instanceof RecyclerView)) {
            user = (View) user.getParent();
        }
        user.performClick();
        // After the pick, the users activity is taken down through pause, stop and destroy.
        users.pause().stop().destroy();
        // A settings change pushed while the form is open refreshes the screen.
        home.sendBroadcast(new Intent("settings_changed"));
        settle();
        home.findViewById(R.id.header_save).performClick();
        waitFor(() -> !record(id).get("field_160").isJsonNull());
        // field_160 stores the custodian as a JSON string holding the user's id and display name.
        assertEquals("{\"id\":\"2\",\"display_name\":\"Uma User\"}", record(id).get("field_160").getAsString());
    }
}
