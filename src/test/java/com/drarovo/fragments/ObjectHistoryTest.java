package com.drarovo.fragments;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.drarovo.R;
import com.drarovo.fragments.base.EntityDetailBaseFragment;
import com.drarovo.lists.adapters.ActionAdapter;
import com.drarovo.testing.ServerTestBase;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Job 16: the detail's "Audit history" button opens AuditHistoryFragment, which lists the audits
 * that scanned the record. (No entity here keeps depreciation or appreciation, so those screens
 * are not reached from a detail.)
 */
@RunWith(RobolectricTestRunner.class)
public class ObjectHistoryTest extends ServerTestBase {
    private static String token;

    @Test
    public void auditHistoryListsTheAuditThatScannedTheRecord() {
        String name = "Audited " + System.nanoTime();
        String id = createAsset(name);
        String audit = "History audit " + System.nanoTime();
        String auditId = JsonParser.parseString(http("POST", "audits", "{\"template_id\":\"1\",\"name\":\"" + audit + "\"}"))
                .getAsJsonObject().get("id").getAsString();
        http("POST", "audits/" + auditId + "/entries", "{\"object_id\":\"" + id + "\"}");
        Activity home = login("admin@example.com", "admin123");
        open(home, name, id);
        View root = home.getWindow().getDecorView();
        waitFor(() -> root.findViewById(R.id.audit_history_btn) != null);
        root.findViewById(R.id.audit_history_btn).performClick();
        waitFor(() -> row(root, audit, false) != null);
    }

    /** Adds an asset on the server before the list loads, so the test owns its record. */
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

    /** Taps the list row that shows name and waits for the detail screen to load that record. */
    private static void open(Activity home, String name, String id) {
        View root = home.getWindow().getDecorView();
        waitFor(() -> row(root, name, false) != null);
        row(root, name, false).findViewById(R.id.ItemParent).performClick();
        waitFor(() -> EntityDetailBaseFragment.entityObj != null && id.equals(EntityDetailBaseFragment.entityObj.getId())
                && find(root, "Action history") != null);
    }

    /** The row showing text of a list (the right menu's when menu is set, else an entity list). */
    private static View row(View view, String text, boolean menu) {
        if (view instanceof ListView && !(view instanceof ExpandableListView) && ((ListView) view).getAdapter() != null) {
            ListView list = (ListView) view;
            Object adapter = list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
            if ((adapter instanceof ActionAdapter) == menu) {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    View row = list.getAdapter().getView(i, null, list);
                    if (row != null && find(row, text) != null) {
                        return row;
                    }
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text, menu);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
