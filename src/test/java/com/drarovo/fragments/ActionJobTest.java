package com.drarovo.fragments;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.drarovo.R;
import com.drarovo.fragments.base.EntityDetailBaseFragment;
import com.drarovo.testing.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Perform an action on an object: the detail screen's right menu, ActionsFragment and its save. */
@RunWith(RobolectricTestRunner.class)
public class ActionJobTest extends ServerTestBase {

    @Test
    public void repairNoteIsSavedOnTheObject() throws Exception {
        Activity home = login("admin@example.com", "admin123");
        View root = home.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("AST-0001"));
        click(find(root, "AST-0001"));
        waitFor(() -> fragment(home, EntityDetailBaseFragment.class) != null && rightMenuRow(home, "REPAIR NOTE") != null);
        click(rightMenuRow(home, "REPAIR NOTE"));
        waitFor(() -> fragment(home, ActionsFragment.class) != null && fragment(home, ActionsFragment.class).getView() != null
                && find(fragment(home, ActionsFragment.class).getView(), "* Note") != null);
        View screen = fragment(home, ActionsFragment.class).getView();
        View label = find(screen, "* Note");
        EditText note = find((View) label.getParent(), EditText.class);
        note.setText("Fan replaced");
        screen.findViewById(R.id.fab_save_img).performClick();
        waitFor(() -> get("objects/1/action_objects").contains("Fan replaced"));
    }

    private static <F extends Fragment> F fragment(Activity home, Class<F> type) {
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The row of the right-hand actions menu that shows the text. */
    private static View rightMenuRow(Activity home, String text) {
        ListView list = home.findViewById(R.id.actions_list);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            View found = find(row, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the nearest view at or above v that reacts to clicks. */
    private static void click(View v) {
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The server's answer to an authorised GET, as the admin. */
    private static String get(String path) {
        try {
            String token = post("oauth/token", "{\"grant_type\":\"password\",\"email\":\"admin@example.com\",\"password\":\"admin123\"}");
            token = token.replaceAll("(?s).*\"access_token\"\\s*:\\s*\"([^\"]+)\".*", "$1");
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            c.setRequestProperty("Authorization", "Bearer " + token);
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
