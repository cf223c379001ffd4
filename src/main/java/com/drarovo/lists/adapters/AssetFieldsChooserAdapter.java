/*
 * Shows a list of field names with check marks, the initial checks coming from a comma-separated
 * string. The adapter keeps its own copy of the items and overrides getItem, getCount and insert,
 * so that copy, not ArrayAdapter's list, decides what is shown. toggleCheck and removePos change
 * it and redraw the list.
 */
package com.drarovo.lists.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.drarovo.R;

import java.util.ArrayList;

public class AssetFieldsChooserAdapter extends ArrayAdapter<String> {

    private final ArrayList<String> itemList = new ArrayList<>();
    private final ArrayList<String> checkedItems = new ArrayList<>();
    private final LayoutInflater inflater;

    public AssetFieldsChooserAdapter(Context context, int resource, ArrayList<String> items, LayoutInflater layoutInflater, String checked) {
        super(context, resource, items);
        this.itemList.addAll(items);
        this.inflater = layoutInflater;
        // checked must be non-null; each comma-separated token is trimmed and matched
        // case-insensitively, so "Name, price" with items [name, Price, Size] checks "name" and
        // "Price".
        checked = checked.trim();
        for (String checkItem : checked.split(",")) {
            for (String item : itemList) {
                if (item.equalsIgnoreCase(checkItem.trim())) {
                    checkedItems.add(item);
                }
            }
        }

    }

    /**
     * Returns the shown list narrowed to the checked entries in list order; the adapter's own list
     * is narrowed too, so unchecked rows disappear.
     */
    public ArrayList<String> getCheckedValues() {
        itemList.retainAll(checkedItems);
        return itemList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_checked_item_handle_right, parent, false);
        }
        CheckedTextView textView = (CheckedTextView) convertView.findViewById(R.id.text);
        textView.setText(itemList.get(position));
        textView.setChecked(checkedItems.contains(itemList.get(position)));

        return convertView;
    }

    /**
     * Removes only from the shown list; a checked entry keeps its place in checkedItems.
     */
    public void removePos(int position) {
        this.itemList.remove(position);
        notifyDataSetChanged();
    }


    /**
     * Flips the checked state of the entry at position and redraws.
     */
    public void toggleCheck(int position) {
        if (!checkedItems.remove(itemList.get(position))) {
            checkedItems.add(itemList.get(position));
        } else {
            checkedItems.remove(itemList.get(position));
        }

        notifyDataSetChanged();

    }

    @Override
    public String getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    /**
     * Inserts into the adapter's own list at index, which moves later rows down by one.
     */
    @Override
    public void insert(String item, int index) {
        itemList.add(index, item);
        notifyDataSetChanged();
    }

}
