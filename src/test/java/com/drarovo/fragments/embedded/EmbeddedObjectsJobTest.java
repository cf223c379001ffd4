package com.drarovo.fragments.embedded;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.drarovo.R;
import com.drarovo.activities.embedded.EmbeddableSearchActivity;
import com.drarovo.testing.RecordTestBase;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Embedded (child) objects: a location, whose entity embeds assets, opens in the embedded detail screen; its tab lists them,
 * embeds a new row of the list embed, finds it by the tab's search and opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class EmbeddedObjectsJobTest extends RecordTestBase {

    @Test
    public void locationListsEmbedsAndOpensStoredAssets() {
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

        // "Embed new" in this list embed: its form holds the embed's own field, Shelf.
        embeddedList(home).findViewById(R.id.embedded_group_float).performClick();
        Activity form = Robolectric.buildActivity(EmbeddableSearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        View fields = form.findViewById(R.id.embeddableDetailContainer);
        String shelf = "Shelf " + System.nanoTime();
        waitFor(() -> fields.findViewById(R.id.field_edit_text) != null);
        ((EditText) fields.findViewById(R.id.field_edit_text)).setText(shelf);
        form.findViewById(R.id.header_save).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Ok") != null);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Ok").performClick();
        waitFor(form::isFinishing);
        // The tab's search lists the new row; a tap opens it with its value.
        EditText search = embeddedList(home).findViewById(R.id.embedded_search);
        search.setText(shelf);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> texts(embeddedList(home).findViewById(R.id.embedded_group_list)).contains(shelf));
        embeddedList(home).findViewById(R.id.checked_text_view).performClick();
        waitForText(root, "TextView: Shelf\nEditText: " + shelf);
    }

    /** The tab's search cleared, then another screen at once: the delayed clear reloads the closed tab, which gets no context and so no network. */
    @Test
    public void tabLeftWithinItsDelayedClear() {
        Activity home = login("admin@example.com", "admin123");
        View root = home.getWindow().getDecorView();
        click(menuEntry(root, "LOCATIONS"));
        waitFor(() -> row(root, "Head Office", false) != null);
        row(root, "Head Office", false).findViewById(R.id.ItemParent).performClick();
        waitFor(() -> texts(root).contains("EditText: LOC-002"));
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(1).select();
        waitFor(() -> embeddedList(home) != null);
        EditText search = embeddedList(home).findViewById(R.id.embedded_search);
        search.setText("A");
        search.setText("");
        click(menuEntry(root, "LOCATIONS"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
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
