/*
 * Drives a checkbox list of embedded users or groups and keeps a count label and a listener in
 * step with the selection. The selection lives in a SparseBooleanArray keyed by adapter position,
 * not in the items. The holder's click handler flips one entry, selectAll rewrites every entry,
 * and update clears it for a new list. After each change the label is reset from the same string
 * resource and onItemsSelected gets the same count, so both report one number. Tapping a row's
 * text instead of its checkbox goes to onItemClicked with that row's item.
 */
package com.drarovo.fragments.embedded.adapters;

import android.annotation.SuppressLint;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.drarovo.R;
import com.drarovo.fragments.embedded.EmbedUtil;
import com.drarovo.sdk.data.dto.EmbeddedObjectItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: Adapter for embedded users or groups selection.
 */

public class EmbeddedGroupListAdapter extends RecyclerView.Adapter<EmbeddedGroupListAdapter.EmbeddedGroupAdapterItemHolder> {

    /**
     * Host callback: onItemsSelected gets the number of checked rows after every selection change,
     * and onItemClicked gets the item whose text was tapped.
     */
    public interface ItemsSelectListener {
        void onItemsSelected(int selectedItems);
        void onItemClicked(EmbeddedObjectItem objectItem);
    }

    private ItemsSelectListener itemsSelectListener;
    private ArrayList<EmbeddedObjectItem> users;
    /**
     * Maps a row position to its checked state. An unchecked row stays in the array with the value
     * false, so counts must test each value rather than use size().
     */
    private final SparseBooleanArray itemStateArray = new SparseBooleanArray();
    /**
     * Count label, rewritten after every selection change.
     */
    private final AppCompatTextView nrOfSelectedItems;


    public EmbeddedGroupListAdapter(@NonNull ArrayList<EmbeddedObjectItem> users,
                                    @NonNull AppCompatTextView noSelectedView,
                                    boolean isSelectedAll,
                                    @NonNull ItemsSelectListener itemsSelectListener) {
        super();
        this.users = users;
        this.itemsSelectListener = itemsSelectListener;
        this.nrOfSelectedItems = noSelectedView;
        // Starts the label at zero to match the empty selection array.
        noSelectedView.setText(noSelectedView.getResources().getString(R.string.nr_of_items_selected, "0"));
    }


    private EmbeddedObjectItem getItem(int position) {
        return users.get(position);
    }


    /**
     * Counts only the true entries. Example: check rows 0 and 3, then uncheck row 0, giving
     * {0:false, 3:true}; size() is 2 but the sum is 1.
     */
    private int sumSelectedItems() {
        int sum = 0;
        for (int i = 0; i < itemStateArray.size(); i++) {

            if (itemStateArray.get(itemStateArray.keyAt(i))) {
                sum++;
            }
        }
        return sum;
    }


    @Override
    public int getItemCount() {
        return users.size();
    }


    /**
     * Returns the items at the positions marked true, in ascending position order because
     * SparseBooleanArray keeps its keys sorted. Positions index the current users list, and an
     * empty list yields an empty result.
     */
    public ArrayList<EmbeddedObjectItem> getSelectedItems() {
        ArrayList<EmbeddedObjectItem> selected = new ArrayList<>();
        if(users.size()>0) {
            for (int i = 0; i < itemStateArray.size(); i++) {
                if (itemStateArray.get(itemStateArray.keyAt(i))) {
                    selected.add(getItem(itemStateArray.keyAt(i)));
                }
            }
        }
        return selected;
    }

    /**
     * 1) clears selection.
     * 2) sets selection value to all items.
     * 3) sends signal to change UI.
     *
     * @param selectAllItems true - all items are selected. Otherwise - not.
     */
    public void selectAll(boolean selectAllItems) {
        // Clearing first drops keys at or beyond the current list size that may be left from
        // earlier selections.
        itemStateArray.clear();

        for (int i = 0; i < users.size(); i++) {
            EmbeddedObjectItem item = users.get(i);
            item.setChecked(selectAllItems);
            // With false, each position is stored as false rather than removed, which
            // sumSelectedItems counts the same as an absent key.
            itemStateArray.put(i, selectAllItems);
        }

        // Rebinds every row so each checkbox reads its new state from itemStateArray.
        notifyDataSetChanged();

        // update text of view with number of selected items
        nrOfSelectedItems.setText(nrOfSelectedItems.getResources().
                getString(R.string.nr_of_items_selected, selectAllItems ? users.size()+ "" : "0"));
        // inform view about item selection
        itemsSelectListener.onItemsSelected(selectAllItems ? users.size() : 0 );
    } // select all


    /**
     * Copies the list, so later changes to the caller's list do not reach the adapter. The
     * selection state is cleared, since it is keyed by the old positions.
     */
    public void update(@NonNull List<EmbeddedObjectItem> users) {
        this.users = new ArrayList<>(users);
        itemStateArray.clear();
        notifyDataSetChanged();
        nrOfSelectedItems.setText(nrOfSelectedItems.getResources().getString(R.string.nr_of_items_selected, "0"));
        // Reports zero to match the cleared array and the reset label.
        itemsSelectListener.onItemsSelected(0);
    }



    @Override
    public void onBindViewHolder(EmbeddedGroupAdapterItemHolder adapterUserItemHolder, int i) {
        adapterUserItemHolder.bind(i);
    }


    @Override
    public EmbeddedGroupAdapterItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.embedded_group_item, viewGroup, false);
        return new EmbeddedGroupAdapterItemHolder(view);
    }


    public class EmbeddedGroupAdapterItemHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private final AppCompatCheckBox embeddedCheckBox;
        private final TextView mCheckedTextView;

        @SuppressLint("SetTextI18n")
        EmbeddedGroupAdapterItemHolder(final View itemView) {
            super(itemView);
            mCheckedTextView = itemView.findViewById(R.id.checked_text_view);
            embeddedCheckBox = itemView.findViewById(R.id.embeddedCheckbox);
            embeddedCheckBox.setVisibility(View.VISIBLE);
            embeddedCheckBox.setOnClickListener(this);
        }


        /**
         * The checkbox state comes only from itemStateArray, and a missing position defaults to
         * false. Both branches set it because recycled holders keep the previous row's check.
         */
        void bind(int position) {
            if (!itemStateArray.get(position, false)) {
                embeddedCheckBox.setChecked(false);
            } else {
                embeddedCheckBox.setChecked(true);
            }

            final EmbeddedObjectItem item = users.get(position);
            // The listener captures this row's item and is replaced on every bind, so a recycled
            // holder reports its current item.
            mCheckedTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemsSelectListener.onItemClicked(item);
                }
            });

            // set value to text view
            CharSequence htmlText = EmbedUtil.createTwoLineTextViewContent(
                    item.getDisplayName(), item.getDisplayWithSecondary(),
                    mCheckedTextView.getResources().getColor(R.color.gray_1),
                    mCheckedTextView.getResources().getColor(R.color.gray_5));
            // The text is two lines built from the display name and the secondary text, in two
            // gray colours.
            mCheckedTextView.setText(htmlText);
        }


        @SuppressLint("SetTextI18n")
        @Override
        public void onClick(View view) {

            // The position is read at click time because rows may have shifted since bind.
            int adapterPosition = getAdapterPosition();

            // Toggles the entry: absent or false becomes true, and true becomes false. The
            // checkbox is set directly because no rebind follows.
            if (!itemStateArray.get(adapterPosition, false)) {
                embeddedCheckBox.setChecked(true);
                itemStateArray.put(adapterPosition, true);
            } else {
                embeddedCheckBox.setChecked(false);
                itemStateArray.put(adapterPosition, false);
            }

            // set status to text view and invoke listener to containing activity
            int selectedItems = sumSelectedItems();

            nrOfSelectedItems.setText(nrOfSelectedItems.getResources().getString(R.string.nr_of_items_selected, selectedItems+""));
            itemsSelectListener.onItemsSelected(selectedItems);
        }

        /**
         * Changes only the view. itemStateArray is untouched, so the next bind restores the stored
         * state.
         */
        public void setChecked(boolean isChecked){
            embeddedCheckBox.setChecked(isChecked);
        }
    }
}
