package com.drarovo.fragments.base;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.drarovo.testing.RecordTestBase;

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
}
