package com.drarovo.fragments.base;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.drarovo.R;
import com.drarovo.testing.ServerTestBase;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Job 11: the list's add button opens the empty detail form; saving it adds the record on the server. */
@RunWith(RobolectricTestRunner.class)
public class CreateObjectTest extends ServerTestBase {
    private static String token;

    @Test
    public void addButtonFormSavesANewRecord() {
        String probe = createAsset("Probe " + System.nanoTime());
        Activity home = login("admin@example.com", "admin123");
        View root = home.getWindow().getDecorView();
        waitFor(() -> find(root, "Add Assets") != null);
        find(root, "Add Assets").performClick();
        waitFor(() -> find(root, "* Name") != null && find(root, "Action history") == null);
        String name = "Created " + System.nanoTime();
        nameField(root).setText(name);
        home.findViewById(R.id.header_save).performClick();
        String id = String.valueOf(Integer.parseInt(probe) + 1);
        waitFor(() -> record(id).has("field_1"));
        assertEquals(name, record(id).get("field_1").getAsString());
    }

    private static EditText nameField(View root) {
        return find((View) find(root, "* Name").getParent(), EditText.class);
    }

    /** Adds an asset on the server; the record saved next gets the following id. */
    private static String createAsset(String name) {
        return JsonParser.parseString(http("POST", "entities/1/objects", "{\"field_1\":\"" + name + "\"}")).getAsJsonObject().get("id").getAsString();
    }

    private static String http(String method, String path, String body) {
        try {
            if (token == null) {
                token = JsonParser.parseString(call("POST", "oauth/token", "{\"email\":\"admin@example.com\",\"password\":\"admin123\"}", null))
                        .getAsJsonObject().get("access_token").getAsString();
            }
            return call(method, path, body, token);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String call(String method, String path, String body, String bearer) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        if (bearer != null) {
            c.setRequestProperty("Authorization", "Bearer " + bearer);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() >= 400) {
            return "{\"status\":" + c.getResponseCode() + "}";
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static JsonObject record(String id) {
        return JsonParser.parseString(http("GET", "objects/" + id, null)).getAsJsonObject();
    }
}
