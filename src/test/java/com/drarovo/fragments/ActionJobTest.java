package com.drarovo.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.drarovo.R;
import com.drarovo.activities.ReportsViewActivity;
import com.drarovo.fragments.base.EntityDetailBaseFragment;
import com.drarovo.fragments.base.EntityListBaseFragment;
import com.drarovo.presenters.ActionPresenter;
import com.drarovo.testing.RecordTestBase;
import com.drarovo.ui.SearchableSpinner;
import com.drarovo.ui.widgets.MaterialProgressFactory;
import com.drarovo.utils.FileUtils;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** Jobs 17-19: actions on a record from its right menu and history, re-validation, the extra-call report, records created by an action. */
@RunWith(RobolectricTestRunner.class)
public class ActionJobTest extends RecordTestBase {

    @Test
    public void actionIsSavedReturnedAndDeleted() {
        String name = "Action record " + System.nanoTime();
        String id = checkedOutAsset(name);
        Activity home = openAsAdmin(name, id);
        rightMenu(home, "REPAIR NOTE");
        find((View) form(home, "Time spent").getParent(), EditText.class).setText("1:30");
        write(home, "* Note", "Fan replaced");
        waitFor(() -> http("GET", "objects/" + id + "/action_objects", null).contains("Fan replaced"));
        // Back on the record, its right menu lists its actions again, with the open check-out's return.
        rightMenu(home, "CHECK IN");
        find(form(home, "Check in"), "Check in").performClick();
        pick(form(home, "* Condition on return"), "Good");
        save(home);
        waitFor(() -> http("GET", "objects/" + id + "/action_objects?returned=true", null).contains("Good"));

        View delete = history(home, "Repair note", R.id.delete_action_img);
        // The saved Repair note shows the Time spent typed with it.
        assertEquals("1:30", find((View) form(home, "Time spent").getParent(), EditText.class).getText().toString());
        delete.performClick();
        confirm();
        waitFor(() -> !http("GET", "objects/" + id + "/action_objects", null).contains("Fan replaced"));
    }

    /** The check-out is deleted elsewhere while the record is open: Check in then finds nothing open, and the screen stays up. */
    @Test
    public void checkInAfterTheCheckOutIsDeletedElsewhereFindsNothingOpen() {
        String name = "Undone check-out record " + System.nanoTime();
        String id = createAsset(name);
        String open = JsonParser.parseString(http("POST", "objects/" + id + "/action_objects/1", "{\"action_fields\":{\"field_101\":\"10\"}}"))
                .getAsJsonObject().get("id").getAsString();
        Activity home = openAsAdmin(name, id);
        waitFor(() -> row(home.getWindow().getDecorView(), "CHECK IN", true) != null);
        // Deleting it, unlike a return, leaves no notification to push others out of the inbox's first page.
        http("DELETE", "objects/" + id + "/action_objects/" + open, null);
        rightMenu(home, "CHECK IN");
        waitFor(() -> shown(home) instanceof ActionsFragment && shown(home).getView() != null);
        settle();
        assertTrue(shown(home) instanceof ActionsFragment);
    }

    @Test
    public void userValidationActionIsSavedAfterTheRightPassword() {
        String name = "Sign-off record " + System.nanoTime();
        String id = createAsset(name);
        Activity home = openAsAdmin(name, id);
        rightMenu(home, "SIGN-OFF");
        write(home, "* Remark", "Checked by Ada");
        View popup = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(texts(popup), find(popup, home.getString(R.string.user_validation_action_question)));
        popup.findViewById(R.id.positive_btn).performClick();
        waitFor(() -> shown(home) instanceof LoginUserValidationFragment && shown(home).getView() != null);
        View login = shown(home).getView();
        ((EditText) login.findViewById(R.id.LoginPasswordET)).setText("wrong");
        login.findViewById(R.id.LoginBtn).performClick();
        waitFor(() -> texts(topWindow()).contains("Invalid email or password"));
        ((EditText) login.findViewById(R.id.LoginPasswordET)).setText("admin123");
        login.findViewById(R.id.LoginBtn).performClick();
        waitFor(() -> http("GET", "objects/" + id + "/action_objects", null).contains("Checked by Ada"));
    }

    @Test
    public void extraCallReportOpensAndShares() throws Exception {
        String name = "Receipt record " + System.nanoTime();
        String id = checkedOutAsset(name);
        Activity home = openAsAdmin(name, id);
        history(home, "Check out", R.id.action_header_layout).performClick();
        form(home, "* Employee");
        View root = home.getWindow().getDecorView();
        waitFor(() -> row(root, "CHECK-OUT RECEIPT", false) != null);
        ((View) find(row(root, "CHECK-OUT RECEIPT", false), "CHECK-OUT RECEIPT").getParent()).performClick();
        Intent report = shadowOf(home).getNextStartedActivity();
        assertEquals(ReportsViewActivity.class.getName(), report.getComponent().getClassName());

        // The device has a PDF viewer.
        ComponentName viewer = new ComponentName("com.example.pdf", "com.example.pdf.Viewer");
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        pdf.addDataType("application/pdf");
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(viewer, pdf);
        // The app's files folder has free space, so the report is downloaded there.
        ShadowStatFs.registerStats(home.getFilesDir(), 1000, 1000, 1000);
        FileUtils.releaseStorage();
        ReportsViewActivity screen = Robolectric.buildActivity(ReportsViewActivity.class, report).setup().get();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        FileUtils.releaseStorage();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        File file = ReflectionHelpers.getField(screen, "reportFile");
        assertTrue(file.getPath(), file.length() > 0);
        // The viewer and the share target are other apps: they get the file through the app's provider.
        assertEquals("content://com.drarovo.provider", view.getData().getScheme() + "://" + view.getData().getAuthority());

        screen.findViewById(R.id.option_1).performClick();
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", share.getType());
        assertEquals(view.getData(), share.getParcelableExtra(Intent.EXTRA_STREAM));
        file.delete();
    }

    /** The report screen shows the report's name; share and email before its download has come back do nothing. */
    @Test
    public void reportScreenBeforeItsDownload() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ReportsViewActivity.class)
                .putExtra(ReportsViewActivity.REPORT_URL, server.baseUrl() + "no-such-report.pdf")
                .putExtra(ReportsViewActivity.REPORT_NAME, "Check-out receipt");
        ReportsViewActivity screen = Robolectric.buildActivity(ReportsViewActivity.class, open).setup().get();
        screen.findViewById(R.id.option_1).performClick();
        screen.findViewById(R.id.option_2).performClick();
        assertTrue(texts(screen.getWindow().getDecorView()), texts(screen.getWindow().getDecorView()).contains("Check-out receipt"));
        assertNull(shadowOf(screen).getNextStartedActivity());
        waitFor(() -> ReflectionHelpers.getStaticField(MaterialProgressFactory.class, "progressDialog") == null);
    }

    @Test
    public void createRecordsActionOpensOneLocationFormPerCopy() {
        String name = "Copies record " + System.nanoTime();
        String id = createAsset(name);
        Activity home = openAsAdmin(name, id);
        View root = home.getWindow().getDecorView();
        rightMenu(home, "ADD LOCATIONS");
        find((View) form(home, "* Copies").getParent(), EditText.class).setText("2");
        String place = "Bay " + System.nanoTime();
        write(home, "Name", place);
        // The first create screen opens with the Location's Name filled in from the action; the next one is blank.
        waitFor(() -> find(root, "Locations 1 of 2") != null && place.equals(locationName(home).getText().toString()));
        home.findViewById(R.id.header_save).performClick();
        waitFor(() -> find(root, "Locations 2 of 2") != null && locationName(home).getText().length() == 0);
        locationName(home).setText(place);
        home.findViewById(R.id.header_save).performClick();
        waitFor(() -> http("POST", "entities/2/objects/search", "{\"search\":\"" + place + "\"}").contains("\"objects\":2,"));
        // The create screen replaced the asset's detail screen, so going back from it leads to the Assets list.
        waitFor(() -> shown(home) instanceof EntityListBaseFragment && find(root, "Add Assets") != null);
        settle();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && find(d.getWindow().getDecorView(), "Error") != null));
    }

    @Test
    public void actionHistoryPagesDoNotRepeat() {
        String id = createAsset("Paged record " + System.nanoTime());
        for (int i = 0; i < 11; i++) {
            http("POST", "objects/" + id + "/action_objects/2", "{\"action_fields\":{\"field_105\":\"Note " + i + "\"}}");
        }
        Activity home = login("admin@example.com", "admin123");
        // The history screen asks for page 0, then page 1 as the user scrolls.
        List<String> seen = new ArrayList<>();
        for (int page = 0; page < 2; page++) {
            int before = seen.size();
            List<String> loaded = new ArrayList<>();
            ActionPresenter.callGetActionObjectsWS(home, id, page, null, "2", list -> list.forEach(ao -> loaded.add(ao.getId())));
            waitFor(() -> !loaded.isEmpty());
            seen.addAll(loaded);
            assertTrue(seen.size() > before);
        }
        assertEquals(11, seen.size());
        assertEquals(11, new HashSet<>(seen).size());
    }

    private static EditText locationName(Activity home) {
        return find((View) find(shown(home).getView(), "* Name").getParent(), EditText.class);
    }

    /** A new asset checked out on the server to Alice Johnson. */
    static String checkedOutAsset(String name) {
        String id = createAsset(name);
        http("POST", "objects/" + id + "/action_objects/1", "{\"action_fields\":{\"field_101\":\"10\"}}");
        return id;
    }

    private static Activity openAsAdmin(String name, String id) {
        Activity home = login("admin@example.com", "admin123");
        open(home, name, id);
        return home;
    }

    /** Taps the action in the record's Action history; returns the view with id of the action screen it opens. */
    private static View history(Activity home, String action, int id) {
        waitFor(() -> shown(home) instanceof EntityDetailBaseFragment && find(shown(home).getView(), action) != null);
        find(shown(home).getView(), action).performClick();
        waitFor(() -> shown(home) instanceof ActionsFragment && shown(home).getView().findViewById(id) != null);
        return shown(home).getView().findViewById(id);
    }

    /** Types text into the action screen's field labelled label and saves. */
    private static void write(Activity home, String label, String text) {
        find((View) form(home, label).getParent(), EditText.class).setText(text);
        save(home);
    }

    /** Waits for the action screen to show label, lets a second pass as a user reads it, and returns the label. */
    private static View form(Activity home, String label) {
        waitFor(() -> shown(home) instanceof ActionsFragment && shown(home).getView() != null && find(shown(home).getView(), label) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return find(shown(home).getView(), label);
    }

    private static void save(Activity home) {
        shown(home).getView().findViewById(R.id.fab_save_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the list field's choices and taps choice. */
    static void pick(View label, String choice) {
        find((View) label.getParent(), SearchableSpinner.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            if (choice.equals(choices.getAdapter().getItem(i))) {
                choices.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(choice + " not among the choices");
    }

    private static Fragment shown(Activity home) {
        return ((FragmentActivity) home).getSupportFragmentManager().getFragments().stream()
                .filter(Fragment::isVisible).reduce((a, b) -> b).orElse(null);
    }
}
