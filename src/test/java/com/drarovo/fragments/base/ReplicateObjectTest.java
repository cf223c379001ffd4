/*
 * Creates an asset, replicates it once through the detail screen's right menu, saves, and reads
 * the copy back from the server.
 */
package com.drarovo.fragments.base;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.drarovo.R;
import com.drarovo.testing.RecordTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 13: right menu "replicate", one copy, save: the server holds a copy of the record. */
@RunWith(RobolectricTestRunner.class)
public class ReplicateObjectTest extends RecordTestBase {
    @Test
    public void replicateOnceAddsACopy() {
        String name = "Replicate me " + System.nanoTime();
        String id = createAsset(name);
        Activity home = login("admin@example.com", "admin123");
        open(home, name, id);
        rightMenu(home, "REPLICATE");
        // The replication dialog's first EditText takes the number of copies.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("1");
        confirm();
        home.findViewById(R.id.header_edit).performClick();
        home.findViewById(R.id.header_save).performClick();
        // The copy is looked up at the next numeric id, so this relies on the back end numbering
        // the copy right after the original, e.g. 41 then 42.
        String copy = String.valueOf(Integer.parseInt(id) + 1);
        waitFor(() -> record(copy).has("field_1"));
        assertEquals(name, record(copy).get("field_1").getAsString());
    }
}
