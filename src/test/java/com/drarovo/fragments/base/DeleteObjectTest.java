package com.drarovo.fragments.base;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.drarovo.testing.RecordTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 14: right menu "delete", confirm: the record is gone from the server. */
@RunWith(RobolectricTestRunner.class)
public class DeleteObjectTest extends RecordTestBase {
    @Test
    public void deleteRemovesTheRecord() {
        String name = "Delete me " + System.nanoTime();
        String id = createAsset(name);
        Activity home = login("admin@example.com", "admin123");
        open(home, name, id);
        rightMenu(home, "DELETE");
        confirm();
        waitFor(() -> record(id).has("status"));
        assertEquals(404, record(id).get("status").getAsInt());
    }
}
