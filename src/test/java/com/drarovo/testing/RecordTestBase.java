package com.drarovo.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.drarovo.R;
import com.drarovo.fragments.base.EntityDetailBaseFragment;
import com.drarovo.lists.adapters.ActionAdapter;
import com.drarovo.ui.ClearableEdittextNew;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Steps of the record jobs: records made and read on the server over plain HTTP as the admin, and
 * the list, detail screen and right menu driven as a user does.
 */
public abstract class RecordTestBase extends ServerTestBase {
    private static String token;

    /** Adds an asset on the server before the list loads, so the test owns its record. */
    protected static String createAsset(String name) {
        return JsonParser.parseString(http("POST", "entities/1/objects", "{\"field_1\":\"" + name + "\"}")).getAsJsonObject().get("id").getAsString();
    }

    protected static String http(String method, String path, String body) {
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

    protected static String call(String method, String path, String body, String bearer) throws IOException {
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

    protected static JsonObject record(String id) {
        return JsonParser.parseString(http("GET", "objects/" + id, null)).getAsJsonObject();
    }

    /** Taps the list row that shows name and waits for the detail screen to load that record. */
    protected static void open(Activity home, String name, String id) {
        View root = home.getWindow().getDecorView();
        // As a user in a long list, search for it: other tests' records push it off the first page.
        settle();
        ClearableEdittextNew search = find(root, ClearableEdittextNew.class);
        search.editText.setText(name);
        search.editText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> row(root, name, false) != null);
        row(root, name, false).findViewById(R.id.ItemParent).performClick();
        waitFor(() -> EntityDetailBaseFragment.entityObj != null && id.equals(EntityDetailBaseFragment.entityObj.getId())
                && find(root, "Action history") != null);
    }

    /** Taps an entry of the right menu once it is listed. */
    protected static void rightMenu(Activity home, String label) {
        View root = home.getWindow().getDecorView();
        waitFor(() -> row(root, label, true) != null);
        ((View) find(row(root, label, true), label).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row showing text of a list (the right menu's when menu is set, else an entity list, below its search box). */
    protected static View row(View view, String text, boolean menu) {
        if (view instanceof ListView && !(view instanceof ExpandableListView) && ((ListView) view).getAdapter() != null) {
            ListView list = (ListView) view;
            Object adapter = list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
            if ((adapter instanceof ActionAdapter) == menu) {
                for (int i = menu ? 0 : list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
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

    /** Presses the positive button of the latest question shown (a progress dialog may show after it). */
    protected static void confirm() {
        waitFor(() -> confirmation() != null);
        confirmation().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog confirmation() {
        AlertDialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                found = (AlertDialog) dialog;
            }
        }
        return found;
    }
}
