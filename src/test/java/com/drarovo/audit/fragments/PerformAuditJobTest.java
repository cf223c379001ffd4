/*
 * Seeds objects and audits through the server's HTTP API, opens them from the app's Perform tab as
 * the administrator, and checks the outcome on the server's audit record or on the fragment that
 * is showing. Screen and dialog lookups, taps and the login-and-open step come from the
 * manage-audits test in this package, so both classes find fragments the same way. The private
 * helpers chain the audit screens: summary goes from the perform screen to the summary list,
 * finish goes on to the finish screen and confirms, and type opens the manual barcode dialog for
 * one code. Names carry System.nanoTime so each run's records stay apart from earlier ones.
 */
package com.drarovo.audit.fragments;

import static com.drarovo.audit.fragments.ManageAuditsJobTest.audits;
import static com.drarovo.audit.fragments.ManageAuditsJobTest.createAudit;
import static com.drarovo.audit.fragments.ManageAuditsJobTest.dialog;
import static com.drarovo.audit.fragments.ManageAuditsJobTest.perform;
import static com.drarovo.audit.fragments.ManageAuditsJobTest.screen;
import static com.drarovo.audit.fragments.ManageAuditsJobTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.drarovo.R;
import com.drarovo.activities.HomeActivity;
import com.drarovo.audit.dialog.ManualBarcodeDialog;
import com.drarovo.audit.dialog.NewAuditCompletedDialog;
import com.drarovo.audit.dialog.NewFieldValueSelectorDialog;
import com.drarovo.audit.fragments.redesign.FieldConfiguration;
import com.drarovo.audit.fragments.redesign.FieldsValueSelector;
import com.drarovo.testing.RecordTestBase;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Job 27: an open audit is picked on the Perform tab, its objects' codes are typed in the manual
 * barcode dialog (the camera scanner sits behind the barcode SDK's licence check) and the audit is
 * finished; a closed audit is listed and reopened.
 */
@RunWith(RobolectricTestRunner.class)
public class PerformAuditJobTest extends RecordTestBase {

    @Test
    public void twoTypedCodesAreScannedAndTheAuditFinishesCompleted() {
        // One nanoTime value ties the two codes and the audit name together and keeps them apart
        // from other runs.
        long n = System.nanoTime();
        String a = "AUD-" + n + "-A", b = "AUD-" + n + "-B";
        // Each object gets its code in field_1 and field_2; createAudit filters on field 1 with
        // these names, so the audit covers these two objects.
        http("POST", "entities/1/objects", "{\"field_1\":\"" + a + "\",\"field_2\":\"" + a + "\"}");
        http("POST", "entities/1/objects", "{\"field_1\":\"" + b + "\",\"field_2\":\"" + b + "\"}");
        String name = "Shelf check " + n;
        String id = createAudit(name, "1", a, b);

        HomeActivity home = audits("admin@example.com", "admin123");
        perform(home, name);
        // A non-null adapter on the task list shows the perform screen has loaded before any code
        // is typed.
        waitFor(() -> screen(home) instanceof NewAuditPerformFragment
                && ((RecyclerView) screen(home).getView().findViewById(R.id.task_list)).getAdapter() != null);
        // The second code is typed only after the server counts the first, so the count of 2
        // reflects two separate scans.
        type(home, a);
        waitFor(() -> http("GET", "audits/" + id, null).contains("\"scanned_items_count\":1"));
        type(home, b);
        waitFor(() -> http("GET", "audits/" + id, null).contains("\"scanned_items_count\":2"));

        finish(home);
        // With both filtered objects scanned, finishing makes the server mark the audit completed.
        waitFor(() -> http("GET", "audits/" + id, null).contains("\"status\":\"completed\""));
        // the user closes the message and is back on the list (no screen of the audit is left)
        waitFor(() -> dialog(home, NewAuditCompletedDialog.class) != null
                && find(dialog(home, NewAuditCompletedDialog.class).getView(), "Close") != null);
        tap(find(dialog(home, NewAuditCompletedDialog.class).getView(), "Close"));
        waitFor(() -> screen(home) instanceof NewAuditAdminFragment);
    }

    @Test
    public void closedSuccessMessageLeavesTheNextAuditOpen() {
        // Two nanoTime calls give two different names.
        String name = "Empty check " + System.nanoTime(), next = "Next check " + System.nanoTime();
        // no object passes its filter, so finishing it completes it
        createAudit(name, "1", name);
        // Passing no names gives the second audit an empty filter list.
        createAudit(next, "1");
        HomeActivity home = audits("admin@example.com", "admin123");
        perform(home, name);
        waitFor(() -> screen(home) instanceof NewAuditPerformFragment);
        finish(home);
        waitFor(() -> dialog(home, NewAuditCompletedDialog.class) != null
                && find(dialog(home, NewAuditCompletedDialog.class).getView(), "Close") != null);
        // the check has played when the user closes the message and opens the next audit
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        tap(find(dialog(home, NewAuditCompletedDialog.class).getView(), "Close"));
        waitFor(() -> screen(home) instanceof NewAuditAdminFragment);
        perform(home, next);
        waitFor(() -> screen(home) instanceof NewAuditPerformFragment);
        // Another 2.5 s of virtual time lets anything the closed message left pending run; the
        // check fails if that moved the user off the next audit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(screen(home) instanceof NewAuditPerformFragment);
    }

    @Test
    public void closedAuditIsListedAndReopened() {
        String name = "Closed check " + System.nanoTime();
        // no object passes its filter, so finishing it completes it
        String id = createAudit(name, "1", name);
        // Finishing through the API closes the audit before the app loads it, so opening it lands
        // on the summary with its reopen button rather than on the perform screen.
        http("POST", "audits/" + id + "/finish", "{}");

        HomeActivity home = audits("admin@example.com", "admin123");
        perform(home, name);
        waitFor(() -> screen(home) instanceof NewAuditPerformSummaryFragment);
        // isShown also needs every parent to be visible, so the wait covers the button appearing
        // late.
        waitFor(() -> screen(home).getView().findViewById(R.id.reopenAudit).isShown());
        screen(home).getView().findViewById(R.id.reopenAudit).performClick();
        confirm();
        // Reopening sets the server status back to open, and the app returns to the admin list.
        waitFor(() -> http("GET", "audits/" + id, null).contains("\"status\":\"open\""));
        waitFor(() -> screen(home) instanceof NewAuditAdminFragment);
    }

    @Test
    public void groupTabListsOnlyThatGroupsObjects() {
        long n = System.nanoTime();
        // The asset code goes in field_1 of entity 1 and the place name in field_12 of entity 2,
        // each as a filter of its own group.
        String asset = "AUDIT-TAB-" + n, place = "TAB-" + n + "-L";
        http("POST", "entities/1/objects", "{\"field_1\":\"" + asset + "\"}");
        http("POST", "entities/2/objects", "{\"field_12\":\"" + place + "\"}");
        String name = "Two groups " + n;
        // Built by hand because createAudit only adds entity 1; this audit has a filtered group
        // for each of the two entities.
        http("POST", "audits", "{\"audit\":{\"name\":\"" + name + "\",\"method\":\"manually_enter_id\",\"asset_details\":false,"
                + "\"audit_users_attributes\":[{\"user_id\":\"1\"}],\"audit_entities_attributes\":["
                + "{\"entity_id\":\"1\",\"audit_entity_filters_attributes\":[{\"field_id\":\"1\",\"value_name\":\"" + asset + "\"}]},"
                + "{\"entity_id\":\"2\",\"audit_entity_filters_attributes\":[{\"field_id\":\"12\",\"value_name\":\"" + place + "\"}]}]}}");

        HomeActivity home = audits("admin@example.com", "admin123");
        RecyclerView list = summary(home, name);
        waitForText(list, place);
        waitForText(list, asset);
        // the tabs are All, Unlisted, Assets and Locations
        ((TabLayout) screen(home).getView().findViewById(R.id.progressTab)).getTabAt(3).select();
        settle();
        // Tab index 3 is the fourth tab, Locations, so the count of 1 is the place alone, with the
        // asset left out.
        assertEquals(1, list.getAdapter().getItemCount());
        waitForText(list, place);
    }

    @Test
    public void summaryScrolledToItsEndKeepsTheFirstPage() {
        long n = System.nanoTime();
        // 25 assets, whose suffixes run from 10 to 34, all two digits.
        String[] names = new String[25];
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            names[i] = "PAGE-" + n + "-" + (10 + i);
            // Each id createAsset returns is kept, comma-joined, for the delete call in finally.
            ids.append(i > 0 ? "," : "").append(createAsset(names[i]));
        }
        String name = "Long list " + n;
        // Each name becomes one filter, so the audit holds all 25 assets.
        createAudit(name, "1", names);
        try {
            HomeActivity home = audits("admin@example.com", "admin123");
            RecyclerView list = summary(home, name);
            settle();
            // the first page holds 20; the user scrolls to its end and the next page is added
            list.scrollBy(0, 100000);
            settle();
            // 20 from the first page plus 5 from the next make 25; a count of 20 would mean the
            // second page never loaded.
            assertEquals(25, list.getAdapter().getItemCount());
        } finally {
            // so many assets would push other tests' records off the first page of the asset list
            http("POST", "entities/1/objects/delete", "{\"entity_object_ids\":[" + ids + "]}");
        }
    }

    @Test
    public void valueSetForTheScansStaysOnTheFieldConfiguration() {
        String name = "Set while scanning " + System.nanoTime();
        // no object passes its filter; the user may set the Status while scanning (as in the seeded template)
        http("POST", "audits", "{\"audit\":{\"name\":\"" + name + "\",\"method\":\"manually_enter_id\",\"asset_details\":false,"
                + "\"audit_users_attributes\":[{\"user_id\":\"1\"}],\"audit_entities_attributes\":[{\"entity_id\":\"1\","
                + "\"audit_entity_filters_attributes\":[{\"field_id\":\"1\",\"value_name\":\"" + name + "\"}],"
                + "\"audit_entity_user_fields_attributes\":[{\"field_id\":\"3\",\"field_name\":\"Status\"}]}]}}");

        HomeActivity home = audits("admin@example.com", "admin123");
        perform(home, name);
        waitFor(() -> screen(home) instanceof NewAuditPerformFragment);
        // The manual barcode dialog's update_fields button leads to the field configuration
        // screen, which lists the audit's groups.
        screen(home).getView().findViewById(R.id.inputBarcode).performClick();
        waitFor(() -> dialog(home, ManualBarcodeDialog.class) != null && dialog(home, ManualBarcodeDialog.class).getView() != null);
        dialog(home, ManualBarcodeDialog.class).getView().findViewById(R.id.update_fields).performClick();
        waitFor(() -> screen(home) instanceof FieldConfiguration);
        tap(find(screen(home).getView(), "Assets"));
        waitFor(() -> screen(home) instanceof FieldsValueSelector);
        View selector = screen(home).getView();
        ((CompoundButton) selector.findViewById(R.id.automaticallyUpdateFieldsSwitch)).setChecked(true);
        tap(find(selector, "Status"));
        waitFor(() -> dialog(home, NewFieldValueSelectorDialog.class) != null && dialog(home, NewFieldValueSelectorDialog.class).getView() != null);
        View values = dialog(home, NewFieldValueSelectorDialog.class).getView();
        // The value list has to load before Available can be tapped.
        waitForText(values, "Available");
        tap(find(values, "Available"));
        values.findViewById(R.id.saveGroup).performClick();
        confirm();
        selector.findViewById(R.id.saveAndContinue).performClick();
        waitFor(() -> screen(home) instanceof FieldConfiguration);
        // The field configuration shows the saved value next to its field name.
        waitForText(screen(home).getView(), "Status(Available)");
    }

    /** Opens the audit on the Perform tab and goes on to its summary: the summary's list. */
    private static RecyclerView summary(HomeActivity home, String name) {
        perform(home, name);
        waitFor(() -> screen(home) instanceof NewAuditPerformFragment
                && ((RecyclerView) screen(home).getView().findViewById(R.id.task_list)).getAdapter() != null);
        // finishAudit only leads to the summary; the audit is finished later, from the finish
        // screen.
        screen(home).getView().findViewById(R.id.finishAudit).performClick();
        // The list is returned only once its adapter is set, so callers can read its items
        // straight away.
        waitFor(() -> screen(home) instanceof NewAuditPerformSummaryFragment
                && ((RecyclerView) screen(home).getView().findViewById(R.id.audit_summary_list)).getAdapter() != null);
        return screen(home).getView().findViewById(R.id.audit_summary_list);
    }

    /** Finishes the open audit from its perform screen, through its summary and finish screens. */
    private static void finish(HomeActivity home) {
        screen(home).getView().findViewById(R.id.finishAudit).performClick();
        waitFor(() -> screen(home) instanceof NewAuditPerformSummaryFragment);
        // header_finish moves from the summary to the finish screen, whose button and confirmation
        // end the audit.
        home.findViewById(R.id.header_finish).performClick();
        waitFor(() -> screen(home) instanceof NewAuditFinishFragment);
        screen(home).getView().findViewById(R.id.finishAuditButton).performClick();
        confirm();
    }

    /** Types a code in the manual barcode dialog. */
    private static void type(HomeActivity home, String code) {
        screen(home).getView().findViewById(R.id.inputBarcode).performClick();
        waitFor(() -> dialog(home, ManualBarcodeDialog.class) != null && dialog(home, ManualBarcodeDialog.class).getView() != null);
        View manual = dialog(home, ManualBarcodeDialog.class).getView();
        ((EditText) manual.findViewById(R.id.serialNumber)).setText(code);
        manual.findViewById(R.id.continuee).performClick();
    }
}
