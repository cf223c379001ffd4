/*
 * Lets the user tick and drag-reorder report fields taken from a serialized map in the fragment
 * arguments, where each key maps to a String array whose element 0 is the shown title.
 * onCreateView flattens the map into a title list for AssetFieldsChooserAdapter and a keys list
 * kept in the same order, so row i of the adapter always matches keys.get(i). The drop listener
 * moves an entry in both lists together to keep that pairing. Tapping a row toggles its check, and
 * the header's back and save buttons both pop the navigator, save first calling saveSorteList.
 */
package com.drarovo.ui.report.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.drarovo.R;
import com.drarovo.fragments.base.BaseFragment;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.fragments.navigation.SlidingFragmentNavigator;
import com.drarovo.lists.adapters.AssetFieldsChooserAdapter;
import com.drarovo.ui.widgets.HeaderMenu;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

public class ChooseCustomReportFieldsFragment extends BaseFragment {

  private static final String CHECKED_ITEMS_KEY = "checked_items";
  private static final String ALLFIELDS_ITEMS_KEY = "ALLFIELDS_ITEMS_KEY";
  private static final String TAG = "ChooseCustomReportFieldsFragment";
  /**
   * Parallel to the adapter rows: index i holds the map key of the title at row i.
   */
  private ArrayList<String> keys;

  private HashMap<String, String[]> fields;
  private DragSortController mController;
  private AssetFieldsChooserAdapter adapter;

  /**
   * Removes from both lists before inserting, so `to` is an index into the shortened list; with
   * keys [a, b, c], from 0 to 2 gives [b, c] and then [b, c, a]. A drop onto its own position
   * changes nothing.
   */
  private final DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
    @Override
    public void drop(int from, int to) {
      if (from != to) {
        String data = adapter.getItem(from);
        String key = keys.get(from);
        keys.remove(from);
        adapter.removePos(from);
        keys.add(to, key);
        adapter.insert(data, to);
      }
    }
  };

  private final DragSortListView.RemoveListener onRemove =
      new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
          adapter.remove(adapter.getItem(which));
        }
      };

  private DragSortController buildController(DragSortListView dslv) {

    DragSortController controller = new DragSortController(dslv);
    controller.setDragHandleId(R.id.drag_handle);
    controller.setClickRemoveId(R.id.click_remove);
    // Removal is off, so only drag sorting can change the rows; a drag starts on touch down on the
    // drag handle view.
    controller.setRemoveEnabled(false);
    controller.setSortEnabled(true);
    controller.setDragInitMode(DragSortController.ON_DOWN);
    controller.setRemoveMode(DragSortController.FLING_REMOVE);
    return controller;
  }

  /**
   * Output follows the order of items, not of the map; for each item every key whose title
   * (element 0) matches it ignoring case is added, so a duplicate title yields several keys and an
   * unmatched item yields none. With items ["name"] and fields {k1: ["Name", ...]} the result is
   * [k1].
   */
  private ArrayList<String> getKyes(ArrayList<String> items) {
    ArrayList<String> results = new ArrayList<String>();
    Set<String> keysSet = fields.keySet();
    for (String item : items) {

      for (String key : keysSet) {
        String title = fields.get(key)[1];
        if (fields.get(key)[0].equalsIgnoreCase(item)) {
          results.add(key);
        }
      }
    }
    return results;
  }

  public static ChooseCustomReportFieldsFragment newInstance() {
    return new ChooseCustomReportFieldsFragment();
  }

  /**
   * Both arrays must already have fields.size() slots; they are filled in the HashMap's key
   * iteration order, which is not sorted, and the same index pairs a title with its key.
   */
  private void prepareListItems(String[] items, String[] keys) {
    Set<String> keysSet = fields.keySet();

    int i = 0;
    for (String key : keysSet) {
      String title = fields.get(key)[0];
      items[i] = title;
      keys[i] = key;
      i++;
    }
  }

  /** Walks the checked values and their keys; nothing is persisted. */
  private void saveSorteList() {
    final ArrayList<String> chekedKeys = adapter.getCheckedValues();
    for (String s : chekedKeys) {
    }
    final ArrayList<String> orderKeys = getKyes(adapter.getCheckedValues());
    for (String s : orderKeys) {
    }

  }

  /** Controller getter. */
  public DragSortController getController() {
    return mController;
  }

  /**
   * The arguments must hold the field map, because it sizes the arrays below. The click and drop
   * listeners read the adapter field, which is set before the list is returned and can be touched.
   */
  @SuppressLint("ClickableViewAccessibility")
  @Override
  public View onCreateView(
      LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
    final View view = layoutInflater.inflate(R.layout.dslv_fragment_main, viewGroup, false);
    final DragSortListView dsListView = view.findViewById(R.id.sortlistview);
    dsListView.setOnItemClickListener(
        new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
            adapter.toggleCheck(position);
          }
        });

    // Passed unchanged to the adapter, which uses it for the initial check state.
    final String selectedItems = getArguments().getString(CHECKED_ITEMS_KEY);
    fields = (HashMap<String, String[]>) getArguments().getSerializable(ALLFIELDS_ITEMS_KEY);
    mController = buildController(dsListView);
    dsListView.setFloatViewManager(mController);
    dsListView.setOnTouchListener(mController);
    dsListView.setDragEnabled(true);
    dsListView.setDropListener(onDrop);
    dsListView.setRemoveListener(onRemove);

    final String[] items = new String[fields.size()];
    final String[] keys = new String[fields.size()];
    prepareListItems(items, keys);
    // Copied into ArrayLists because Arrays.asList is fixed-size, and the drop listener removes
    // and inserts entries in both lists.
    ArrayList<String> itemsList = new ArrayList<String>(Arrays.asList(items));
    this.keys = new ArrayList<String>();
    this.keys.addAll(Arrays.asList(keys));
    adapter =
        new AssetFieldsChooserAdapter(
            getActivity(), R.id.text, itemsList, layoutInflater, selectedItems);
    dsListView.setAdapter(adapter);
    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.header_back:
        ((SlidingFragmentNavigator) fragmentNavigator).processBackPressed();
        break;

      case R.id.header_save:
        saveSorteList();
        ((SlidingFragmentNavigator) fragmentNavigator).processBackPressed();
        break;
    }
  }

  @Override
  public void onFragmentResume() {
    super.onFragmentResume();
    ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText("Select " + " Fields");
    ((HeaderedFragmentNavigator) fragmentNavigator)
        .setHeaderConfiguration(HeaderMenu.Config_BackAndSave, this);
  }
}
