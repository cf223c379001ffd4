package com.drarovo.fragments.embedded;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.drarovo.R;
import com.drarovo.testing.RecordTestBase;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Embedded (child) objects: a location, whose entity embeds assets, opens in the embedded detail screen and its tab lists them. */
@RunWith(RobolectricTestRunner.class)
public class EmbeddedObjectsJobTest extends RecordTestBase {

    @Test
    public void locationListsItsStoredAssets() {
        Activity home = login("admin@example.com", "admin123");
        View root = home.getWindow().getDecorView();
        click(menuEntry(root, "LOCATIONS"));
        waitFor(() -> texts(root).contains("Main Warehouse"));
        click(find(root, "Main Warehouse"));
        waitFor(() -> texts(root).contains("Stored assets") && texts(root).contains("EditText: LOC-001"));
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(1).select();
        // The seed stores asset 5 in this location; its row shows the asset's name as the server holds it.
        waitFor(() -> embeddedList(home) != null && texts(embeddedList(home)).startsWith("TextView: "));
        String name = texts(embeddedList(home)).split("\n")[0].substring("TextView: ".length());
        assertTrue(name, record("5").toString().contains("\"" + name + "\""));
    }

    /** The view of the embedded list on the selected tab. */
    private static View embeddedList(Activity home) {
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (f instanceof EmbeddedGroupListFragment) {
                return f.getView();
            }
        }
        return null;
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
