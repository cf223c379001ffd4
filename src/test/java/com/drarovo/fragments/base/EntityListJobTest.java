/*
 * Runs the list screens against the seeded server data. The tests cover browsing the locations and
 * assets lists from the side menu, searching from the search box, and sorting and the archived
 * choice in the filter dialog. They also cover a saved advanced filter, a scanned barcode, and
 * opening a record's details. Checks read the current list through rows, which renders each row
 * below the headers through the adapter and joins that row's visible texts with " | ".
 * openMenuEntry and click find a view by its text and click the nearest ancestor that has a click
 * listener. list reads HomeActivity's current fragment, so each check sees whichever screen is on
 * top.
 */
package com.drarovo.fragments.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.belritra.datacapture.barcode.data.Barcode;
import com.drarovo.R;
import com.drarovo.activities.HomeActivity;
import com.drarovo.activities.belritra.BelritraBarcodeScanActivity;
import com.drarovo.testing.RecordTestBase;
import com.drarovo.ui.filter.widgets.ListSortOptionWidget;
import com.drarovo.ui.ClearableEdittextNew;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 7 (browse a list), 8 (search), 9 (find by barcode), 10 (view a record's details). */
@RunWith(RobolectricTestRunner.class)
public class EntityListJobTest extends RecordTestBase {

    @Test
    public void browseSearchAndOpenARecord() {
        Activity home = login("admin@example.com", "admin123");
        View root = home.getWindow().getDecorView();

        // Job 7: the menu entry opens the locations list.
        openMenuEntry(root, "LOCATIONS");
        // The locations list counts as shown once location rows appear; no asset code may be among
        // them.
        waitFor(() -> rows(home).contains("Main Warehouse") && rows(home).contains("LOC-003"));
        assertFalse(rows(home).contains("AST-0001"));

        // Job 8: a search from the list's search box.
        openMenuEntry(root, "ASSETS");
        waitFor(() -> rows(home).contains("AST-0001"));
        ClearableEdittextNew search = find(root, ClearableEdittextNew.class);
        search.editText.setText("drill");
        // The search starts on the editor's search action.
        search.editText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The wait ends when an unmatched asset leaves the list, and the result must then be a
        // single row for the drill.
        waitFor(() -> !rows(home).contains("AST-0001"));
        String found = rows(home).trim();
        assertTrue(found, found.startsWith("Cordless drill | AST-0003") && !found.contains("\n"));

        // Job 10: a tap on the row opens its details.
        ListView list = list(home);
        // Builds the first row below the headers through the adapter and clicks the view holding
        // the drill's name.
        click(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), "Cordless drill");
        // The location's address comes by a call of its own, after the record.
        waitFor(() -> texts(root).contains("Battery does not charge") && texts(root).contains("22 Fixit Lane"));
        String detail = texts(root);
        // texts lists a label line followed by its value line, so each label and its value must
        // appear as adjacent lines.
        assertTrue(detail, detail.contains("TextView: Location\nTextView: Repair Shop") && detail.contains("22 Fixit Lane") && detail.contains("11-20-2024")
                && detail.contains("TextView: Custodian\nTextView: Uma User"));
    }

    @Test
    public void filterDialogSortsByAField() {
        Activity home = login("admin@example.com", "admin123");
        waitFor(() -> rows(home).contains("AST-0001"));

        // Job 8: the filter dialog, field "Name", descending.
        find(home.getWindow().getDecorView(), ClearableEdittextNew.class).filterButton.performClick();
        // The filter dialog's view is kept while the field picker opens over it, so its sort and
        // search buttons can still be clicked afterwards.
        View filter = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        filter.findViewById(R.id.filter_category_container_field).performClick();
        // Running the looper makes the field picker dialog exist before its Name entry is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Name");
        filter.findViewById(R.id.filter_category_sorting_descen).performClick();
        filter.findViewById(R.id.filter_dialog_search_btn).performClick();
        // Other tests add assets too: the seeded ones must come in this order among them.
        String seeded = "(?m)^(?!(Standing desk|Projector|iPhone 15|Dell Latitude 5440|Cordless drill) \\|).*\n";
        waitFor(() -> rows(home).replaceAll(seeded, "").startsWith("Standing desk"));
        // The " | ..." tail of each row is then cut, leaving only names; for example, "Projector |
        // AST-0005" becomes "Projector".
        String sorted = rows(home).replaceAll(seeded, "").replaceAll(" \\|[^\n]*", "");
        assertTrue(sorted, sorted.equals("Standing desk\nProjector\niPhone 15\nDell Latitude 5440\nCordless drill\n"));
        settle();

        // A record added meanwhile leads the list, sorted by name descending, once the user pulls it down.
        String top = "Zz refreshed " + System.nanoTime();
        // The name starts with Zz, so it leads this descending order ahead of the seeded names.
        createAsset(top);
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipeContainer);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        settle();
        String refreshed = rows(home);
        // The new record must come first, and the desk must appear only once, so the refresh
        // replaced the rows instead of appending to them.
        assertTrue(refreshed, refreshed.startsWith(top) && refreshed.indexOf("Standing desk") == refreshed.lastIndexOf("Standing desk"));
    }

    @Test
    public void archivedChoiceHoldsForTheNextSearch() {
        String own = "Archived lamp " + System.nanoTime();
        // The new asset is archived through the API before login.
        http("POST", "entities/1/objects/archive", "{\"object_ids\":\"" + createAsset(own) + "\"}");
        Activity home = login("admin@example.com", "admin123");
        waitFor(() -> rows(home).contains("AST-0001"));

        // Job 8: the filter dialog's "Archived" choice lists the archived records, and a search keeps to them.
        ClearableEdittextNew search = find(home.getWindow().getDecorView(), ClearableEdittextNew.class);
        search.filterButton.performClick();
        ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.subject_spinner)).setSelection(2);
        waitFor(() -> rows(home).contains(own) && rows(home).contains("AST-0006") && !rows(home).contains("AST-0001"));
        search.editText.setText("Label printer");
        search.editText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search stays within archived records, so the only result is the archived label
        // printer.
        waitFor(() -> !rows(home).contains(own));
        String found = rows(home).trim();
        assertTrue(found, found.startsWith("Label printer | AST-0006") && !found.contains("\n"));
    }

    @Test
    public void savedFilterNarrowsTheList() {
        Activity home = login("admin@example.com", "admin123");
        View root = home.getWindow().getDecorView();

        // Job 8: "Advanced filter options" saves a filter for Assets: Name = Projector.
        openMenuEntry(root, "ADVANCED FILTER OPTIONS");
        shadowOf(Looper.getMainLooper()).idle();
        ListSortOptionWidget assets = find(root, ListSortOptionWidget.class);
        assets.findViewById(R.id.add_new_filter_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Category") != null);
        ListView fields = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // Clicks each entry in the field list whose text is Name.
        for (int i = 0; i < fields.getCount(); i++) {
            if ("Name".equals(String.valueOf(fields.getItemAtPosition(i)))) {
                fields.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The value goes into the first EditText of the assets filter widget, and the header save
        // then stores the filter.
        find(assets, EditText.class).setText("Projector");
        home.findViewById(R.id.header_save).performClick();

        openMenuEntry(root, "ASSETS");
        waitFor(() -> rows(home).contains("AST-0005"));
        String found = rows(home).trim();
        assertTrue(found, found.startsWith("Projector | AST-0005") && !found.contains("\n"));
    }

    @Test
    public void scannedBarcodeFindsItsRecord() {
        Activity home = login("admin@example.com", "admin123");
        waitFor(() -> rows(home).contains("AST-0001"));

        // Job 9: the search box's scan button opens the scanner, which hands back the code.
        find(home.getWindow().getDecorView(), ClearableEdittextNew.class).scanButton.performClick();
        // The scan button starts the scanner for a result. Its intent is taken from the shadow
        // activity and used to build the scanner.
        Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
        BelritraBarcodeScanActivity scanner = Robolectric.buildActivity(BelritraBarcodeScanActivity.class, scan).setup().get();
        // Handing the scanner a barcode and running the looper must finish the scanner, after
        // which the list narrows to that code.
        scanner.showDialog(new Barcode("AST-0004"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanner.isFinishing());
        waitFor(() -> !rows(home).contains("AST-0001"));
        String found = rows(home).trim();
        assertTrue(found, found.startsWith("Standing desk | AST-0004") && !found.contains("\n"));
    }

    /** The list on the current screen. */
    private static ListView list(Activity home) {
        View screen = ((HomeActivity) home).getCurrentFragment().getView();
        // Returns null while the current fragment has no view yet; rows then gives an empty
        // string.
        return screen == null ? null : screen.findViewById(R.id.GeneralListView);
    }

    /** The list's rows below its headers, one per line, as the user scrolls through them. */
    private static String rows(Activity home) {
        ListView list = list(home);
        if (list == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        // The index runs from the header count to the count minus the footers, so only data rows
        // are rendered. Each row is a fresh view from getView, since no view is passed in for
        // reuse.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            out.append(String.join(" | ", allTexts(list.getAdapter().getView(i, null, list), new ArrayList<>()))).append('\n');
        }
        return out.toString();
    }

    private static List<String> allTexts(View view, List<String> out) {
        // A text view counts only when it is visible and non-empty, and a hidden group skips its
        // whole subtree. Texts are collected depth first, in child order.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                allTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** Clicks the side menu's entry with this label. */
    private static void openMenuEntry(View root, String label) {
        ExpandableListView list = find(root, ExpandableListView.class);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Walks every child of every group, building each child view through getChildView, and
        // clicks the first one holding the label. The views of the groups themselves are not
        // searched.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View child = adapter.getChildView(g, c, false, null, list);
                View entry = find(child, label);
                if (entry != null) {
                    click(child, label);
                    return;
                }
            }
        }
        // Fails with the missing label named in the message.
        throw new AssertionError("no menu entry " + label);
    }

    /** Clicks the view showing this text, or the nearest parent that takes clicks. */
    private static void click(View root, String text) {
        View view = find(root, text);
        // Climbs from the view holding the text to the first ancestor that has a click listener,
        // which may be the view itself.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
