/*
 * Shows a list of GeneralUserItem rows, each with a name, an optional checkbox and a rounded
 * background that depends on where the row sits in the list. The owning fragment calls init to set
 * the flags and the starting checked ids. It calls update to put in a new list, which is sorted by
 * name before the list view is told to redraw. getView builds each row from that state and wires
 * its clicks. A checkbox click goes either to this adapter, which keeps selectedIds in step, or to
 * the fragment. Row clicks and long clicks go to the fragment unless the flags set them otherwise.
 */
package com.drarovo.lists.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.data.model.GeneralUserItem;
import com.drarovo.fragments.common.GeneralListFragment;
import com.drarovo.sdk.util.LogService;
import com.drarovo.utils.CustomOnClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class UserItemAdapter<T> extends BaseAdapter implements CustomOnClickListener.OnCustomClickListener {

    private static final String TAG = UserItemAdapter.class.toString();
    public static final String KEY_IS_EDITABLE = "editable";
    public static final String KEY_ARE_ALL_CB_EDITABLE = "all cb editable";
    public static final String KEY_SHOW_CHECKBOXES = "show checkboxes";
    public static final String KEY_LOCATION = "location";
    public static final String KEY_HEADER_CONFIG = "config";
    public static final String KEY_SELECTED_ITEMS = "selected items";
    private final LayoutInflater inflater;
    /**
     * Defaults to true until init is called; it decides in getView who handles a click on the row.
     */
    private boolean isEditableItem = true;
    private boolean areAllCheckboxesEditable;
    private boolean showCheckboxes;
    /**
     * Ids of checked items. It is null until init, which makes it a fresh list. getView reads it
     * to tick rows, and OnCustomClick changes it only while areAllCheckboxesEditable sends
     * checkbox clicks here.
     */
    private ArrayList<Integer> selectedIds;
    private boolean canLongClick = true;
    private List<GeneralUserItem> items;
    private final GeneralListFragment<?> fragment;

    public UserItemAdapter(GeneralListFragment<?> fragment) {
        inflater = LayoutInflater.from(fragment.getActivity());
        this.fragment = fragment;
    }

    public void removeLongClick() {
        canLongClick = false;
    }

    public void addLongClick() {
        canLongClick = true;
    }

    /**
     * The passed list is stored and sorted in place, not copied, so the caller's list is reordered
     * too. The unchecked cast assumes every element is a GeneralUserItem.
     */
    public void update(List<T> newList) {
        LogService.log("", "---- serItemAdapter.update() [" + newList.size() + "] items");
        this.items = (List<GeneralUserItem>) newList;
        Collections.sort(this.items, new GeneralComparator());

        notifyDataSetChanged();
    }

    public interface OnItemSelectedInterface extends Serializable {
        <GeneralUserItem> void onItemSelected(GeneralUserItem item);
    }

    class AreaViewholder {
        TextView area;
        CheckBox cb;
        View parent;
    }

    /**
     * Picks a background by position so the rows read as one rounded block. A single row gets all
     * corners rounded, the first of several rows the top corners, the last the bottom corners, and
     * middle rows none. Inactive items get the disabled variant, and null counts as active. For a
     * count of 3, positions 0, 1 and 2 get top, plain and bottom.
     */
    private void setBg(int position, UserItemAdapter<T>.AreaViewholder holder, Boolean is_active, boolean isEnabled) {
        int res = 0;
        if (is_active == null) {
            is_active = true;
        }
        int count = getCount();

        if (count == 1) {
            res = is_active ? R.drawable.selector_shape_white_box_rounded : R.drawable.selector_shape_white_box_rounded_disabled;
        } else if (count > 1) {
            if (position == 0) {
                res = is_active ? R.drawable.selector_shape_white_box_rounded_top : R.drawable.selector_shape_white_box_rounded_top_disabled;
            } else if (position == count - 1) {
                res = is_active ? R.drawable.selector_shape_white_box_rounded_bottom : R.drawable.selector_shape_white_box_rounded_bottom_disabled;
            } else {
                res = is_active ? R.drawable.selector_shape_white_box : R.drawable.selector_shape_white_box_disabled;
            }
        }
        holder.parent.setBackgroundResource(res);
    }


    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public GeneralUserItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public List<Integer> getSelectedIds() {
        return selectedIds;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AreaViewholder holder;
        if (convertView == null) {
            // Checkbox visibility is applied only when a row is inflated, so a recycled row keeps
            // the visibility it was created with.
            convertView = inflater.inflate(R.layout.simple_list_row, parent, false);
            holder = new AreaViewholder();
            holder.area = (TextView) convertView.findViewById(R.id.Text);
            holder.cb = (CheckBox) convertView.findViewById(R.id.SelectedLocation);
            holder.cb.setVisibility(showCheckboxes ? View.VISIBLE : View.GONE);
            holder.parent = convertView.findViewById(R.id.ItemParent);
            convertView.setTag(holder);
        } else {
            holder = (AreaViewholder) convertView.getTag();
        }

        final GeneralUserItem item = getItem(position);
        try {
            if (item.is_active == null) {
                item.is_active = true;
            }
            // When all checkboxes are editable, even inactive items can be ticked; otherwise only
            // active ones can.
            holder.cb.setEnabled(areAllCheckboxesEditable ? true : item.is_active);
            boolean checked;
            // The checked state is read from selectedIds on every bind, so a recycled row never
            // carries over the previous item's tick.
            checked = selectedIds != null && selectedIds.contains(item.id);
            LogService.log("adapter", " Item [" + item.name + "] is checked [" + checked + "]");
            holder.cb.setChecked(checked);

            // With areAllCheckboxesEditable set, this adapter handles the click and updates
            // selectedIds. Otherwise the fragment gets the click and selectedIds is not changed
            // here.
            holder.cb.setOnClickListener(new CustomOnClickListener(areAllCheckboxesEditable ? this : fragment, item));

            // When items aren't editable, a row click toggles its checkbox.
            holder.parent.setOnClickListener(isEditableItem ? new CustomOnClickListener(fragment, item) : new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    holder.cb.performClick();
                }
            });

            // Long click on an item is passed on to the fragment.
            if (canLongClick) {
                holder.parent.setOnLongClickListener(new CustomOnClickListener(fragment, item));
            } else {
                // The listener is cleared because the row view may be recycled from a row that had
                // a long click set.
                holder.parent.setOnLongClickListener(null);
            }

            holder.area.setText(item.name);
        } catch (Exception e) {
            LogService.err(getClass().getSimpleName(), e.getMessage(), e);
        }
        // Runs outside the try so the background is set even if binding failed; is_active was
        // defaulted to true above.
        setBg(position, holder, item.is_active, isEditableItem);

        return convertView;
    }

    /**
     * selectedIds is copied into a new list, so later ticks don't change the caller's list, and
     * null gives an empty selection. Flags set here take effect on rows bound afterwards.
     */
    public void init(boolean showCheckboxes, boolean isEditableItem, boolean areAllCheckboxesEditable, ArrayList<Integer> selectedIds) {
        this.areAllCheckboxesEditable = areAllCheckboxesEditable;
        this.isEditableItem = isEditableItem;
        this.showCheckboxes = showCheckboxes;

        this.selectedIds = new ArrayList<>();
        if (selectedIds != null) {
            this.selectedIds.addAll(selectedIds);
        }

        LogService.log("init adapter", "== Multiple checkable items : [" + areAllCheckboxesEditable + "]");
        LogService.log("init adapter", "== Can edit list item : [" + isEditableItem + "]");
        LogService.log("init adapter", "== Is chowing checkboxes : [" + showCheckboxes + "]");
        LogService.log("init adapter", "== Set checked items : [" + selectedIds + "]");
    }

    public boolean isShowCheckboxes() {
        return showCheckboxes;
    }

    @Override
    public <T> void OnCustomClick(View v, int position, T element) {
        // Does nothing before init, while selectedIds is null. An id is added only when absent, so
        // each id appears at most once.
        if (v instanceof CheckBox && selectedIds != null) {
            CheckBox cb = (CheckBox) v;
            Integer id = ((GeneralUserItem) element).id;
            if (cb.isChecked()) {
                if (!selectedIds.contains(id)) {
                    selectedIds.add(id);
                }
            } else {
                // id is an Integer, so this calls remove(Object): it drops the value, not the
                // element at that index.
                selectedIds.remove(id);
            }
        }
    }

    @Override
    public <T> void OnCustomLongClick(View v, int position, T element) {
    }

    /**
     * Orders by name ignoring case in the default locale. For example "bob" comes before "Carl",
     * where a plain compareTo would put "Carl" first because uppercase letters sort before
     * lowercase.
     */
    private static class GeneralComparator implements Comparator<GeneralUserItem> {
        @Override
        public int compare(GeneralUserItem first, GeneralUserItem second) {
            return first.name.toLowerCase(Locale.getDefault()).compareTo(second.name.toLowerCase(Locale.getDefault()));
        }
    }
}
