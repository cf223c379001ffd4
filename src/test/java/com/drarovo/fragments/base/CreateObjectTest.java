/*
 * Exercises the add button on the assets list. The empty detail form it opens is filled and saved,
 * and the new record is then read from the server. A second test types a name into the new form
 * and delivers a field-changed push to the messaging service. It then checks that the rebuilt form
 * still shows that name. nameField finds the Name input as the EditText that shares a parent with
 * the form's label.
 */
package com.drarovo.fragments.base;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.drarovo.R;
import com.drarovo.firebase.MyFirebaseMessagingService;
import com.drarovo.testing.RecordTestBase;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 11: the list's add button opens the empty detail form; saving it adds the record on the server. */
@RunWith(RobolectricTestRunner.class)
public class CreateObjectTest extends RecordTestBase {
    @Test
    public void addButtonFormSavesANewRecord() {
        // A probe asset is created first so that its id predicts the id the saved form receives.
        // For example, a probe id of 41 means the new record is expected at 42.
        String probe = createAsset("Probe " + System.nanoTime());
        Activity home = login("admin@example.com", "admin123");
        View root = home.getWindow().getDecorView();
        waitFor(() -> find(root, "Add Assets") != null);
        find(root, "Add Assets").performClick();
        // The Name label appears on the forms for both new and existing records. The absence of
        // Action history tells the empty form apart, so this wait lasts until the new form is up.
        waitFor(() -> find(root, "* Name") != null && find(root, "Action history") == null);
        String name = "Created " + System.nanoTime();
        nameField(root).setText(name);
        home.findViewById(R.id.header_save).performClick();
        String id = String.valueOf(Integer.parseInt(probe) + 1);
        // field_1 holds the Name. The record is read until it has that field, then the value is
        // compared with the typed name.
        waitFor(() -> record(id).has("field_1"));
        assertEquals(name, record(id).get("field_1").getAsString());
    }

    /** A push that makes the app reload its fields rebuilds the new form with what was typed in it. */
    @Test
    public void nameTypedIntoTheNewFormOutlastsAFieldChangePush() {
        Activity home = login("admin@example.com", "admin123");
        View root = home.getWindow().getDecorView();
        waitFor(() -> find(root, "Add Assets") != null);
        find(root, "Add Assets").performClick();
        waitFor(() -> find(root, "* Name") != null && find(root, "Action history") == null);
        EditText typedInto = nameField(root);
        String name = "Created " + System.nanoTime();
        typedInto.setText(name);
        // The push is built from a Bundle of message keys and handed straight to the service's
        // onMessageReceived.
        Bundle data = new Bundle();
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "Fields changed");
        data.putString("type", "field_changed");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        // The screen refresh replaces the form's field views.
        waitFor(() -> find(root, "* Name") != null && nameField(root) != typedInto);
        // The replacement field view must show the name that was typed into the old one.
        assertEquals(name, nameField(root).getText().toString());
    }

    private static EditText nameField(View root) {
        // Takes the label's parent and the first EditText under it, so the label and its input
        // must sit under the same parent.
        return find((View) find(root, "* Name").getParent(), EditText.class);
    }
}
