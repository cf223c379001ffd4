/*
 * Runs a group scan of assets from start to finish on the test back end. The test posts an asset
 * carrying a unique code, picks the Assets entity, builds the scanner from the intent the app
 * started for a result and feeds it that code. It then deletes the scanned items and checks that
 * the server no longer has the record. position, pick and menuEntry read list and dialog adapters
 * directly, and click climbs to a clickable parent, since a view found by its text may not hold
 * the listener.
 */
package com.drarovo.fragments.navigation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.belritra.datacapture.barcode.data.Barcode;
import com.drarovo.R;
import com.drarovo.activities.belritra.BelritraBarcodeScanActivity;
import com.drarovo.testing.RecordTestBase;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 21: Group Scan of assets: a scanned code resolves to its record, and "Delete Scanned Items" removes it. */
@RunWith(RobolectricTestRunner.class)
public class GroupScanJobTest extends RecordTestBase {
    @Test
    public void scannedItemIsFoundAndDeleted() {
        String code = "GS-" + System.nanoTime();
        // field_2 holds the code the fake scan returns, and the name embeds it so the found row
        // can be spotted on screen.
        String id = JsonParser.parseString(http("POST", "entities/1/objects",
                "{\"field_1\":\"Scanned " + code + "\",\"field_2\":\"" + code + "\"}")).getAsJsonObject().get("id").getAsString();
        Activity home = login("admin@example.com", "admin123");
        View root = home.getWindow().getDecorView();
        click(menuEntry(root, "GROUP SCAN"));
        waitFor(() -> home.findViewById(R.id.select_entity_layout) != null);
        home.findViewById(R.id.select_entity_layout).performClick();
        waitFor(() -> position(home.findViewById(R.id.choose_category_list), "Assets") >= 0);
        ListView entities = home.findViewById(R.id.choose_category_list);
        entities.performItemClick(null, position(entities, "Assets"), 0);
        waitFor(() -> home.findViewById(R.id.start_scan_img) != null && home.findViewById(R.id.start_scan_img).isShown());
        home.findViewById(R.id.start_scan_img).performClick();
        pick(1);
        // Robolectric only records started activities, so the scanner is built here from the
        // recorded intent.
        Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
        BelritraBarcodeScanActivity scanner = Robolectric.buildActivity(BelritraBarcodeScanActivity.class, scan).setup().get();
        // showDialog is handed the code as if the camera had read it.
        scanner.showDialog(new Barcode(code));
        waitFor(() -> find(root, "Scanned " + code) != null);
        home.findViewById(R.id.start_scan_img).performClick();
        pick(2);
        confirm();
        // call turns any HTTP status of 400 or more into a body holding only status, so a deleted
        // record reads as status 404.
        waitFor(() -> record(id).has("status"));
        assertEquals(404, record(id).get("status").getAsInt());
    }

    /** The position of the list's row that shows text, or -1. */
    private static int position(ListView list, String text) {
        // A null list or adapter ends the loop at once with -1, so waitFor keeps polling until the
        // picker is filled.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (find(list.getAdapter().getView(i, null, list), text) != null) {
                return i;
            }
        }
        return -1;
    }

    /** Picks an entry of the latest list dialog. */
    private static void pick(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView() : ((android.app.AlertDialog) dialog).getListView())
                .performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The side menu's entry that shows the text. */
    private static View menuEntry(View root, String text) {
        ExpandableListView list = find(root, ExpandableListView.class);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, c == adapter.getChildrenCount(g) - 1, null, list);
                if (find(row, text) != null) {
                    return find(row, text);
                }
            }
        }
        throw new AssertionError("no menu entry " + text);
    }

    /** Clicks the nearest view at or above v that reacts to clicks. */
    private static void click(View v) {
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }
}
