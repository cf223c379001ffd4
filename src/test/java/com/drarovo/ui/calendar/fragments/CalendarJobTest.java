package com.drarovo.ui.calendar.fragments;


import android.preference.PreferenceManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.drarovo.R;
import com.drarovo.activities.HomeActivity;
import com.drarovo.testing.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;

/** Job 30: the month view shows the action records due this month. */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobTest extends ServerTestBase {

    @Test
    public void todayShowsACheckOutDueNow() {
        HomeActivity home = (HomeActivity) login("admin@example.com", "admin123");
        String record = post("entities/1/objects", "{\"field_1\":\"Calendar projector\"}")
                .replaceAll("(?s).*?\"id\"\\s*:\\s*\"?(\\d+).*", "$1");
        post("objects/" + record + "/action_objects/1", "{\"action_fields\":{\"field_101\":\"10\",\"field_102\":\"" + Instant.now() + "\"}}");

        View root = home.getWindow().getDecorView();
        home.selectMenuItem("Calendar", root, null, false, true);
        waitForText(root, String.valueOf(LocalDate.now().getMonth()));
        RecyclerView days = home.findViewById(R.id.calendar_list);
        days.scrollToPosition(LocalDate.now().getDayOfMonth() - 1);
        waitForText(root, "Calendar projector");
    }

    /** The server's answer to an authorised POST, with the token the app stored at login. */
    private static String post(String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("Authorization", "Bearer " + PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("access_token", ""));
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
