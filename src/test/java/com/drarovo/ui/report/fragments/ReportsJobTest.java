/*
 * Robolectric tests of the reports screen, run against the test server after an admin login.
 * openAllAssetsReport opens the REPORTS menu and taps the "All assets" row, and a button in the
 * top window then starts that report. The first test catches the create-document request and
 * answers it with a content Uri whose writes land in a byte buffer. It then checks the saved CSV
 * and the view intent that follows. The second test forces the SDK level to Android 9 and checks
 * that the opened file is a content Uri of the app's provider.
 */
package com.drarovo.ui.report.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.drarovo.R;
import com.drarovo.activities.HomeActivity;
import com.drarovo.testing.ServerTestBase;
import com.drarovo.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Job 29: the reports list, and generating a report into the file the user picks. */
@RunWith(RobolectricTestRunner.class)
public class ReportsJobTest extends ServerTestBase {

    @Test
    public void generatedReportIsSavedWhereTheUserChose() throws Exception {
        HomeActivity home = (HomeActivity) login("admin@example.com", "admin123");
        openAllAssetsReport(home);
        topWindow().findViewById(R.id.add_quick_popup_button_take_photo).performClick();
        // getNextStartedActivity in this condition removes each start it inspects, so starts with
        // any other action are dropped while waiting.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null
                && Intent.ACTION_CREATE_DOCUMENT.equals(shadowOf(home).getNextStartedActivity().getAction()));
        ShadowActivity.IntentForResult create = shadowOf(home).getNextStartedActivityForResult();
        // The for-result queue is read separately, so this loop skips for-result starts made
        // before the create-document request.
        while (!Intent.ACTION_CREATE_DOCUMENT.equals(create.intent.getAction())) {
            create = shadowOf(home).getNextStartedActivityForResult();
        }
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.intent.getAction());
        // The suggested name is "Report - " plus the row's name "All assets" plus ".csv".
        assertEquals("Report - All assets.csv", create.intent.getStringExtra(Intent.EXTRA_TITLE));

        // The file the user picks in the system's create-document screen.
        Uri target = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2Freport.csv");
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // This must come before the result is sent, so that what the app writes to the picked Uri
        // lands in saved.
        shadowOf(home.getContentResolver()).registerOutputStream(target, saved);
        // This answers the same intent with RESULT_OK, as if the user had picked target.
        shadowOf(home).receiveResult(create.intent, Activity.RESULT_OK, new Intent().setData(target));
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        // After saving, the app opens the file with a view intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
        String csv = new String(saved.toByteArray(), StandardCharsets.UTF_8);
        // The CSV is the failure message, so a miss prints what was written.
        assertTrue(csv, csv.contains("AST-0001"));
    }

    /** Below Android 10 the report is downloaded to app storage and opened through the app's file provider. */
    @Test
    public void reportOpenedBelowAndroid10IsSharedAsContentUri() throws Exception {
        HomeActivity home = (HomeActivity) login("admin@example.com", "admin123");
        openAllAssetsReport(home);
        // The app's internal storage has free space, so the download goes under the files folder.
        ShadowStatFs.registerStats(home.getFilesDir(), 1000, 1000, 1000);
        FileUtils.releaseStorage();
        int sdk = Build.VERSION.SDK_INT;
        // This saves the real level and forces Android 9 (P). The finally block restores it,
        // because SDK_INT is a static that later tests in the process would also see.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            topWindow().findViewById(R.id.add_quick_popup_button_take_photo).performClick();
            // peek leaves the view intent queued, so it can still be read below.
            waitFor(() -> shadowOf(home).peekNextStartedActivity() != null
                    && Intent.ACTION_VIEW.equals(shadowOf(home).peekNextStartedActivity().getAction()));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            FileUtils.releaseStorage();
        }
        Uri opened = shadowOf(home).getNextStartedActivity().getData();
        assertEquals("content://com.drarovo.provider", opened.getScheme() + "://" + opened.getAuthority());
    }

    /** Opens the reports list from the menu and taps "All assets": its download choices show. */
    private static void openAllAssetsReport(HomeActivity home) {
        View root = home.getWindow().getDecorView();
        home.selectMenuItem("REPORTS", root, null, false, true);
        waitForText(root, "All assets");
        View row = find(root, "All assets");
        // This climbs from the view showing the text to the ListView's direct child, so the click
        // goes to the whole row.
        while (!(row.getParent() instanceof android.widget.ListView)) {
            row = (View) row.getParent();
        }
        row.performClick();
    }
}
