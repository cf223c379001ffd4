/*
 * Drives a logged-in admin through record detail screens against the test back end and checks what
 * the server then holds. One test reads seeded values off the screen, then ticks statuses on a
 * fresh asset and saves. One opens an asset with odd depreciation flags, and one inspects the
 * intent the call button starts. Each test creates its own record over HTTP with a nanoTime
 * suffix, so open's search finds only that test's row.
 */
package com.drarovo.fragments.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.drarovo.R;
import com.drarovo.activities.HomeActivity;
import com.drarovo.testing.RecordTestBase;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 10: a record's details show its number (Hours per week), its statuses (Conditions) and its Location's address; statuses chosen in the form are saved; the Phone call button dials the whole number. */
@RunWith(RobolectricTestRunner.class)
public class RecordFieldValuesTest extends RecordTestBase {
    @Test
    public void detailsShowNumberAndStatuses() {
        HomeActivity home = (HomeActivity) login("admin@example.com", "admin123");
        View root = home.getWindow().getDecorView();
        open(home, "Cordless drill", "3");
        // texts writes each shown TextView, EditText included, as its class name, a colon and its
        // text on one line, so this expects the label and its value as neighbouring views.
        waitForText(root, "TextView: Conditions\nTextView: Checked out, In repair\n");
        waitForText(root, "TextView: Location address\nEditText: 22 Fixit Lane, Springfield\n");
        home.selectMenuItem("Employees", root, null, false, true);
        open(home, "Bob Smith", "11");
        waitForText(root, "TextView: Hours per week\nEditText: 37.50\n");

        String name = "Conditions " + System.nanoTime(), id = createAsset(name);
        home.selectMenuItem("Assets", root, null, false, true);
        open(home, name, id);
        home.findViewById(R.id.header_edit).performClick();
        settle();
        // A status ticked and then cancelled is not saved by a later OK.
        View conditions = ((View) find(root, "Conditions").getParent()).findViewById(R.id.relative_parent);
        conditions.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        conditions.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        confirm();
        home.findViewById(R.id.header_save).performClick();
        // The save reaches the server asynchronously, so the test polls until field_215 is no
        // longer JSON null.
        waitFor(() -> !record(id).get("field_215").isJsonNull());
        // Only the third option's id, 3, is stored, so the first tick did not outlive its cancel.
        assertEquals("{\"id\":\"[\\\"3\\\"]\",\"display_name\":\"In repair\"}", record(id).get("field_215").getAsString());
    }

    @Test
    public void assetWithDepreciationStoppedThenOffOpens() {
        String name = "Stopped " + System.nanoTime();
        // The asset is posted directly rather than through createAsset so it carries
        // object_depreciation false and stop_depreciation true; with no assertion, the test fails
        // only if open times out or throws.
        String id = JsonParser.parseString(http("POST", "entities/1/objects", "{\"field_1\":\"" + name + "\",\"object_depreciation\":\"false\","
                + "\"stop_depreciation\":\"true\"}")).getAsJsonObject().get("id").getAsString();
        Activity home = login("admin@example.com", "admin123");
        open(home, name, id);
    }

    @Test
    public void callDialsTheWholeNumber() {
        String name = "Caller " + System.nanoTime();
        // The number holds a '#', which a parsed tel URI would treat as the start of a fragment;
        // the assertion checks that the scheme-specific part still keeps the digits after it.
        String id = JsonParser.parseString(http("POST", "entities/3/objects", "{\"field_15\":\"" + name + "\",\"field_210\":\"555-0110#2\"}"))
                .getAsJsonObject().get("id").getAsString();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        HomeActivity home = (HomeActivity) login("admin@example.com", "admin123");
        View root = home.getWindow().getDecorView();
        home.selectMenuItem("Employees", root, null, false, true);
        open(home, name, id);
        ((View) find(root, "Phone").getParent()).findViewById(R.id.call_img).performClick();
        confirm();
        Intent call = shadowOf(home).getNextStartedActivity();
        // Other activities may be started first, so intents are skipped until one has ACTION_CALL.
        while (call != null && !Intent.ACTION_CALL.equals(call.getAction())) {
            call = shadowOf(home).getNextStartedActivity();
        }
        assertEquals("555-0110#2", call.getData().getSchemeSpecificPart());
    }
}
