package com.drarovo.audit.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.drarovo.R;
import com.drarovo.activities.HomeActivity;
import com.drarovo.audit.activity.AuditFilterFieldsActivity;
import com.drarovo.audit.dialog.AuditPeriodSelectorDialog;
import com.drarovo.audit.dialog.GroupSelectorDialog;
import com.drarovo.audit.dialog.redesign.AddGroupDialog;
import com.drarovo.audit.fragments.redesign.AuditAdvancedOptionsFragment;
import com.drarovo.audit.fragments.redesign.AuditSummaryFragment;
import com.drarovo.audit.fragments.redesign.CreateAuditFragment;
import com.drarovo.testing.RecordTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Job 26: the menu's "Audit" opens the admin screen (or the user's screen without the right to
 * create audits); templates are made there and audits deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageAuditsJobTest extends RecordTestBase {

    @Test
    public void templateMadeInTheAppIsListedWithTheSeededOne() {
        HomeActivity home = audits("admin@example.com", "admin123");
        tap(find(screen(home).getView(), "Templates"));
        waitForText(screen(home).getView(), "Quarterly asset audit");
        screen(home).getView().findViewById(R.id.create_audit).performClick();
        waitFor(() -> screen(home) instanceof CreateAuditFragment);
        String name = "Monthly template " + System.nanoTime();
        ((EditText) screen(home).getView().findViewById(R.id.auditName)).setText(name);
        screen(home).getView().findViewById(R.id.addGroupField).performClick();
        waitFor(() -> dialog(home, GroupSelectorDialog.class) != null && find(dialog(home, GroupSelectorDialog.class).getView(), "Assets") != null);
        find(dialog(home, GroupSelectorDialog.class).getView(), "Assets").performClick();
        waitFor(() -> dialog(home, AddGroupDialog.class) != null && dialog(home, AddGroupDialog.class).getView() != null);
        dialog(home, AddGroupDialog.class).getView().findViewById(R.id.addGroupButton).performClick();
        // a template needs a recurrence, set in the advanced options
        screen(home).getView().findViewById(R.id.advancedOptionsField).performClick();
        waitFor(() -> screen(home) instanceof AuditAdvancedOptionsFragment);
        screen(home).getView().findViewById(R.id.choosePeriod).performClick();
        waitFor(() -> dialog(home, AuditPeriodSelectorDialog.class) != null && dialog(home, AuditPeriodSelectorDialog.class).getView() != null);
        View period = dialog(home, AuditPeriodSelectorDialog.class).getView();
        ((CompoundButton) period.findViewById(R.id.repeatsToggle)).setChecked(true);
        ((EditText) period.findViewById(R.id.repeatCount)).setText("1");
        period.findViewById(R.id.saveRecurrence).performClick();
        home.findViewById(R.id.header_back).performClick();
        waitFor(() -> screen(home) instanceof CreateAuditFragment);
        screen(home).getView().findViewById(R.id.createAudit).performClick();

        waitFor(() -> screen(home) instanceof NewAuditAdminFragment);
        waitForText(screen(home).getView(), name);
        // the seeded template opens too (its audit method is one the app knows)
        tap(find(screen(home).getView(), "Quarterly asset audit"));
        waitFor(() -> screen(home) instanceof NewAuditTemplateDetailFragment);
        waitForText(screen(home).getView(), "Quarterly asset audit");
    }

    @Test
    public void groupSelectorClosesAfterTheAppWentToTheBackground() {
        HomeActivity home = audits("admin@example.com", "admin123");
        pickAssetsForANewAudit(home);
        // the user sends the app to the background before the selector closes a second later
        ActivityController<?> screen = controller(home);
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.restart().resume();
        assertNull(dialog(home, GroupSelectorDialog.class));
    }

    @Test
    public void filterFieldLeftWithoutAValueIsUnchecked() {
        ActivityController<AuditFilterFieldsActivity> fields = filterFieldsOfANewAudit(audits("admin@example.com", "admin123"));
        try {
            View list = fields.get().findViewById(android.R.id.content);
            waitForText(list, "Status");
            tap(find(list, "Status"));
            // the value dialog opens; closed at once, the field ends unselected, its row unchecked
            waitFor(() -> fields.get().getSupportFragmentManager().findFragmentByTag("NewFieldValueSelectorDialog") != null
                    && fields.get().getSupportFragmentManager().findFragmentByTag("NewFieldValueSelectorDialog").getView() != null);
            fields.get().getSupportFragmentManager().findFragmentByTag("NewFieldValueSelectorDialog").getView()
                    .findViewById(R.id.toolbar_close).performClick();
            settle();
            View row = find(list, "Status");
            while (find(row, CompoundButton.class) == null) {
                row = (View) row.getParent();
            }
            assertFalse(find(row, CompoundButton.class).isChecked());
        } finally {
            fields.pause().stop().destroy();
        }
    }

    @Test
    public void cancelledFieldSearchShowsAllFieldsAgain() {
        ActivityController<AuditFilterFieldsActivity> fields = filterFieldsOfANewAudit(audits("admin@example.com", "admin123"));
        try {
            View list = fields.get().findViewById(R.id.fieldsRecycler);
            SearchView search = fields.get().findViewById(R.id.fieldsSearch);
            waitForText(list, "Status");
            search.setQuery("Cat", true);
            waitFor(() -> !texts(list).contains("Status"));
            // the search's cancel button empties the field and brings the whole list back
            search.findViewById(androidx.appcompat.R.id.search_close_btn).performClick();
            waitForText(list, "Status");
            assertEquals("", search.getQuery().toString());
        } finally {
            fields.pause().stop().destroy();
        }
    }

    @Test
    public void auditIsDeletedFromItsSummary() {
        String name = "Delete me " + System.nanoTime();
        String id = createAudit(name, "1");
        HomeActivity home = audits("admin@example.com", "admin123");
        perform(home, name);
        waitFor(() -> screen(home) instanceof NewAuditPerformFragment);
        home.findViewById(R.id.header_info).performClick();
        waitFor(() -> screen(home) instanceof AuditSummaryFragment);
        home.findViewById(R.id.header_edit).performClick();
        screen(home).getView().findViewById(R.id.createAudit).performClick();
        confirm();
        // back on its perform screen; going back to the list leaves no screen of it behind
        waitFor(() -> screen(home) instanceof NewAuditPerformFragment);
        home.findViewById(R.id.header_back).performClick();
        waitFor(() -> screen(home) instanceof NewAuditAdminFragment);
        assertTrue(http("GET", "audits/" + id, null).contains("\"status\":404"));
    }

    @Test
    public void switchingOffScanningAfterTheDueDateIsSaved() {
        String name = "Late scans " + System.nanoTime();
        // assigned to the user, not to the administrator, so that no notification is added for him
        String id = createAudit(name, "2");
        http("PUT", "audits/" + id, "{\"audit\":{\"start_date\":\"" + java.time.LocalDate.now() + "\",\"due_date\":\"2030-01-01\","
                + "\"due_soon_days\":3,\"allow_scanning_after_due_date\":true}}");
        HomeActivity home = audits("admin@example.com", "admin123");
        tap(find(screen(home).getView(), "Manage"));
        waitForText(screen(home).getView(), name);
        tap(find(screen(home).getView(), name));
        waitFor(() -> screen(home) instanceof NewAuditPerformFragment);
        home.findViewById(R.id.header_info).performClick();
        waitFor(() -> screen(home) instanceof AuditSummaryFragment);
        home.findViewById(R.id.header_edit).performClick();
        CompoundButton allow = screen(home).getView().findViewById(R.id.allowScanning);
        assertTrue(allow.isChecked());
        allow.performClick();
        home.findViewById(R.id.header_save).performClick();
        confirm();
        waitFor(() -> http("GET", "audits/" + id, null).contains("\"allow_scanning_after_due_date\":false"));
    }

    @Test
    public void newAuditStartedFromItsSummaryOpensItsPerformScreen() {
        HomeActivity home = audits("admin@example.com", "admin123");
        pickAssetsForANewAudit(home);
        waitFor(() -> dialog(home, AddGroupDialog.class) != null && dialog(home, AddGroupDialog.class).getView() != null);
        dialog(home, AddGroupDialog.class).getView().findViewById(R.id.addGroupButton).performClick();
        // a new audit starts today (the app's date), so the framework's clock is set to today too
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        home.findViewById(R.id.header_summary).performClick();
        waitFor(() -> screen(home) instanceof AuditSummaryFragment);
        assertEquals(View.VISIBLE, screen(home).getView().findViewById(R.id.startAudit).getVisibility());
        screen(home).getView().findViewById(R.id.startAudit).performClick();
        waitFor(() -> screen(home) instanceof NewAuditPerformFragment);
    }

    @Test
    public void userWithoutTheCreateRightGetsTheUserScreen() {
        String name = "Assigned to Uma " + System.nanoTime();
        createAudit(name, "2");
        HomeActivity home = audits("user@example.com", "user123");
        waitFor(() -> screen(home) instanceof NewAuditUserFragment);
        waitForText(screen(home).getView(), name);
    }

    /**
     * An open audit of the Assets, typed in by hand, made by the administrator and assigned to
     * one user; when names are given, only the Assets of those names are in it. Its id.
     */
    static String createAudit(String name, String userId, String... names) {
        StringBuilder filters = new StringBuilder();
        for (String object : names) {
            filters.append(filters.length() > 0 ? "," : "").append("{\"field_id\":\"1\",\"value_name\":\"").append(object).append("\"}");
        }
        String created = http("POST", "audits", "{\"audit\":{\"name\":\"" + name + "\",\"method\":\"manually_enter_id\",\"asset_details\":false,"
                + "\"audit_users_attributes\":[{\"user_id\":\"" + userId + "\"}],"
                + "\"audit_entities_attributes\":[{\"entity_id\":\"1\",\"audit_entity_filters_attributes\":[" + filters + "]}]}}");
        return created.replaceFirst("(?s)^\\{\"id\":\"(\\d+)\".*", "$1");
    }

    /** Logs in and opens the menu's "Audit"; the first load has ended. */
    static HomeActivity audits(String email, String password) {
        HomeActivity home = (HomeActivity) login(email, password);
        home.selectMenuItem("Audit", null, null, false, true);
        waitFor(() -> screen(home) instanceof NewAuditAdminFragment || screen(home) instanceof NewAuditUserFragment);
        // the first load ends before a tab is switched (its answer empties the list)
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        return home;
    }

    /** Opens a new audit and picks Assets in its group selector. */
    private static void pickAssetsForANewAudit(HomeActivity home) {
        screen(home).getView().findViewById(R.id.create_audit).performClick();
        waitFor(() -> screen(home) instanceof CreateAuditFragment);
        screen(home).getView().findViewById(R.id.addGroupField).performClick();
        waitFor(() -> dialog(home, GroupSelectorDialog.class) != null && find(dialog(home, GroupSelectorDialog.class).getView(), "Assets") != null);
        find(dialog(home, GroupSelectorDialog.class).getView(), "Assets").performClick();
    }

    /** Opens the filter fields of the Assets group of a new audit: the screen that lists them. */
    private static ActivityController<AuditFilterFieldsActivity> filterFieldsOfANewAudit(HomeActivity home) {
        pickAssetsForANewAudit(home);
        waitFor(() -> dialog(home, AddGroupDialog.class) != null && dialog(home, AddGroupDialog.class).getView() != null);
        dialog(home, AddGroupDialog.class).getView().findViewById(R.id.filtersField).performClick();
        return Robolectric.buildActivity(AuditFilterFieldsActivity.class, nextStarted(home, AuditFilterFieldsActivity.class)).setup();
    }

    /** Opens the audit from the Perform tab. */
    static void perform(HomeActivity home, String name) {
        tap(find(screen(home).getView(), "Perform"));
        waitForText(screen(home).getView(), name);
        tap(find(screen(home).getView(), name));
    }

    /** Clicks the view, or the nearest parent that handles clicks (the way a touch reaches it). */
    static void tap(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The screen shown last (dialogs left out). */
    static Fragment screen(HomeActivity home) {
        return home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.isVisible() && !(f instanceof DialogFragment)).reduce((a, b) -> b).orElse(null);
    }

    static <D extends DialogFragment> D dialog(HomeActivity home, Class<D> type) {
        return type.cast(home.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()));
    }
}
