package com.drarovo.fragments.base;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.drarovo.R;
import com.drarovo.testing.RecordTestBase;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 15: right menu lock / unlock and archive / activate change the record on the server and the menu. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveLockObjectTest extends RecordTestBase {
    @Test
    public void lockUnlockArchiveActivate() {
        String name = "Lock me " + System.nanoTime();
        String id = createAsset(name);
        Activity home = login("admin@example.com", "admin123");
        open(home, name, id);
        rightMenu(home, "LOCK");
        waitFor(() -> record(id).get("is_locked").getAsBoolean());
        rightMenu(home, "UNLOCK");
        String question = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(question, question.contains("Are you sure you want to unlock " + name + " ?"));
        confirm();
        waitFor(() -> !record(id).get("is_locked").getAsBoolean());
        rightMenu(home, "ARCHIVE");
        confirm();
        waitFor(() -> record(id).get("is_archived").getAsBoolean());
        rightMenu(home, "ACTIVATE");
        confirm();
        waitFor(() -> !record(id).get("is_archived").getAsBoolean());
    }

    @Test
    public void lockAfterALinkedRecordLocksThisRecord() {
        // The detail screen of a linked employee opens over the asset's; back on the asset, the
        // menu acts on the asset again (it sent the employee's id, or showed the asset as new).
        String name = "Lock me " + System.nanoTime(), keeper = "Keeper " + System.nanoTime();
        String id = createAsset(name);
        String keeperId = JsonParser.parseString(http("POST", "entities/3/objects", "{\"field_15\":\"" + keeper + "\"}")).getAsJsonObject().get("id").getAsString();
        Activity home = login("admin@example.com", "admin123");
        open(home, name, id);
        View root = home.getWindow().getDecorView();
        find(root, "Employees - Assigned to").performClick();
        waitFor(() -> row(root, keeper, false) != null);
        row(root, keeper, false).findViewById(R.id.ItemParent).performClick();
        waitFor(() -> keeperId.equals(EntityDetailBaseFragment.entityObj.getId()));
        settle();
        // Leaving its edit with "That's ok" goes back to the linked list.
        home.findViewById(R.id.header_edit).performClick();
        home.findViewById(R.id.header_cancel).performClick();
        confirm();
        settle();
        home.findViewById(R.id.header_back).performClick();
        settle();
        rightMenu(home, "LOCK");
        waitFor(() -> record(id).get("is_locked").getAsBoolean());
    }
}
