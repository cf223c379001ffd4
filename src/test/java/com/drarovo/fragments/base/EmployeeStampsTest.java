package com.drarovo.fragments.base;

import android.view.View;
import android.widget.EditText;

import com.drarovo.R;
import com.drarovo.activities.HomeActivity;
import com.drarovo.testing.RecordTestBase;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;

/** A new employee's details show the number, the creator's stamp and the created time the server gave it, and its hours, also after an edit. */
@RunWith(RobolectricTestRunner.class)
public class EmployeeStampsTest extends RecordTestBase {
    @Test
    public void newEmployeeShowsItsNumberStampAndCreatedTime() {
        // An employee made just before gives the id and the number the form's employee gets next.
        JsonObject probe = JsonParser.parseString(http("POST", "entities/3/objects", "{\"field_15\":\"Probe " + System.nanoTime() + "\"}")).getAsJsonObject();
        String id = String.valueOf(probe.get("id").getAsInt() + 1);
        HomeActivity home = (HomeActivity) login("admin@example.com", "admin123");
        View root = home.getWindow().getDecorView();
        home.selectMenuItem("Employees", root, null, false, true);
        waitFor(() -> find(root, "Add Employees") != null);
        find(root, "Add Employees").performClick();
        waitFor(() -> find(root, "* Name") != null && find(root, "Action history") == null);
        String name = "Hired " + System.nanoTime();
        find((View) find(root, "* Name").getParent(), EditText.class).setText(name);
        find((View) find(root, "Hours per week").getParent(), EditText.class).setText("32.5");
        home.findViewById(R.id.header_save).performClick();
        waitFor(() -> record(id).has("field_15"));
        open(home, name, id);
        // The settings' formats: %m-%d-%Y and %R.
        String created = new SimpleDateFormat("MM-dd-yyyy HH:mm").format(Date.from(Instant.parse(record(id).get("created_at").getAsString())));
        String stamps = "TextView: Employee number\nEditText: " + (probe.get("field_211").getAsInt() + 1) + "\nTextView: Created by\nEditText: admin@example.com\n"
                + "TextView: Created at\nTextView: " + created + "\nTextView: Hours per week\nEditText: ";
        waitForText(root, stamps + "32.50\n");
        // An edit of another field keeps the number and the stamp the server gave.
        home.findViewById(R.id.header_edit).performClick();
        find((View) find(root, "Hours per week").getParent(), EditText.class).setText("30");
        home.findViewById(R.id.header_save).performClick();
        waitFor(() -> "30".equals(record(id).get("field_214").getAsString()));
        open(home, name, id);
        waitForText(root, stamps + "30.00\n");
    }
}
