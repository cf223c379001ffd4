package com.drarovo.fragments.embedded;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.drarovo.testing.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Embedded (child) objects: a location, whose entity embeds assets, opens in the embedded detail screen. */
@RunWith(RobolectricTestRunner.class)
public class EmbeddedObjectsJobTest extends ServerTestBase {

    @Test
    public void locationOpensWithItsEmbedTab() {
        Activity home = login("admin@example.com", "admin123");
        View root = home.getWindow().getDecorView();
        click(menuEntry(root, "LOCATIONS"));
        waitFor(() -> texts(root).contains("Main Warehouse"));
        click(find(root, "Main Warehouse"));
        waitFor(() -> texts(root).contains("Stored assets") && texts(root).contains("EditText: LOC-001"));
    }

    /** The side menu's entry that shows the text. */
    private static View menuEntry(View root, String text) {
        ExpandableListView list = find(root, ExpandableListView.class);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, c == adapter.getChildrenCount(g) - 1, null, list);
                if (find(row, text) != null) {
                    return find(row, text);
                }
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
}
