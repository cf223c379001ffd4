/*
 * Two detail-screen history checks against the test server. The first creates an asset and an
 * audit, adds an entry for the asset to that audit, opens the record and taps the audit history
 * button until a row with the audit's name appears. The second creates an asset with depreciation
 * fields set and waits for the depreciation history to show a row reading 800.0.
 */
package com.drarovo.fragments;

import android.app.Activity;
import android.view.View;

import com.drarovo.R;
import com.drarovo.testing.RecordTestBase;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 16: the detail's "Audit history" button opens AuditHistoryFragment, which lists the audits
 * that scanned the record; the "Depreciation history" button of a depreciating asset opens
 * DepreciationHistoryFragment with its value by year.
 */
@RunWith(RobolectricTestRunner.class)
public class ObjectHistoryTest extends RecordTestBase {
    @Test
    public void auditHistoryListsTheAuditThatScannedTheRecord() {
        String name = "Audited " + System.nanoTime();
        String id = createAsset(name);
        String audit = "History audit " + System.nanoTime();
        // The new audit's id is read from the POST response's JSON so its entries can be
        // addressed.
        String auditId = JsonParser.parseString(http("POST", "audits", "{\"template_id\":\"1\",\"name\":\"" + audit + "\"}"))
                .getAsJsonObject().get("id").getAsString();
        // The entry ties the audit to the record by its object id.
        http("POST", "audits/" + auditId + "/entries", "{\"object_id\":\"" + id + "\"}");
        Activity home = login("admin@example.com", "admin123");
        open(home, name, id);
        View root = home.getWindow().getDecorView();
        // The button is polled for, since the detail screen loads after open returns.
        waitFor(() -> root.findViewById(R.id.audit_history_btn) != null);
        root.findViewById(R.id.audit_history_btn).performClick();
        waitFor(() -> row(root, audit, false) != null);
    }

    @Test
    public void depreciationHistoryListsTheBookValueByYear() {
        String name = "Depreciating " + System.nanoTime();
        String id = JsonParser.parseString(http("POST", "entities/1/objects", "{\"field_1\":\"" + name + "\",\"object_depreciation\":\"true\","
                + "\"original_cost\":\"1000\",\"date_placed_in_service\":\"2024-01-01\"}")).getAsJsonObject().get("id").getAsString();
        Activity home = login("admin@example.com", "admin123");
        open(home, name, id);
        View root = home.getWindow().getDecorView();
        // Both conditions must hold: the button is in the view tree and also visible on screen.
        waitFor(() -> find(root, "Depreciation history") != null && find(root, "Depreciation history").isShown());
        find(root, "Depreciation history").performClick();
        // The row is matched by its exact text, so the value must be shown in this format.
        waitFor(() -> row(root, "800.0", false) != null);
    }
}
