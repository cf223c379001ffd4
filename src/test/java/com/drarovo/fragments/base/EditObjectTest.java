package com.drarovo.fragments.base;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.drarovo.R;
import com.drarovo.testing.RecordTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 12: Edit, change a field, Save: the server holds the new value. */
@RunWith(RobolectricTestRunner.class)
public class EditObjectTest extends RecordTestBase {
    @Test
    public void editedNameIsSaved() {
        String name = "Edit me " + System.nanoTime();
        String id = createAsset(name);
        Activity home = login("admin@example.com", "admin123");
        open(home, name, id);
        View root = home.getWindow().getDecorView();
        home.findViewById(R.id.header_edit).performClick();
        find((View) find(root, "* Name").getParent(), EditText.class).setText(name + " edited");
        home.findViewById(R.id.header_save).performClick();
        waitFor(() -> (name + " edited").equals(record(id).get("field_1").getAsString()));
    }
}
