/*
 * Feeds a RecyclerView with EmbeddedObjectItem rows, each shown as two-line text built from the
 * item's display name and secondary text in two gray colors. The list can be grown with add or
 * replaced whole with update, and both redraw every row. Binding gives each holder the shared
 * click listener, so a tap reports a row position that getItem maps back to its item.
 */
package com.drarovo.activities.embedded;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.drarovo.R;
import com.drarovo.activities.users.ItemClickListener;
import com.drarovo.fragments.embedded.EmbedUtil;
import com.drarovo.sdk.data.dto.EmbeddedObjectItem;

import java.util.ArrayList;

class EmbeddableListAdapter extends RecyclerView.Adapter {
    private final ItemClickListener itemClickListener;
    private ArrayList<EmbeddedObjectItem> embeddedObjectItems = new ArrayList<>();

    public EmbeddableListAdapter(ArrayList<EmbeddedObjectItem> embeddedObjectItems, ItemClickListener itemClickListener) {
        // Keeps the caller's list itself, not a copy, so add appends to that same list.
        this.embeddedObjectItems = embeddedObjectItems;
        this.itemClickListener = itemClickListener;
    }

    public void add(ArrayList<EmbeddedObjectItem> added) {
        this.embeddedObjectItems.addAll(added);

        // Notifies a full data change rather than ranged insertions, so every visible row is
        // rebound.
        this.notifyDataSetChanged();
    }

    public EmbeddedObjectItem getItem(int position) {
        return this.embeddedObjectItems.get(position);
    }

    @Override
    public int getItemCount() {
        return this.embeddedObjectItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Casts to the holder type that onCreateViewHolder returns, then delegates to the typed
        // overload below.
        onBindViewHolder((EmbeddableAdapterHolder) holder, position);
    }

    public void update(ArrayList<EmbeddedObjectItem> items) {
        if (items != null) {
            // A null list becomes an empty one, so getItemCount and binding always have a list to
            // read.
            this.embeddedObjectItems = items;
        } else {
            this.embeddedObjectItems = new ArrayList<>();
        }

        this.notifyDataSetChanged();
    }

    public void onBindViewHolder(EmbeddableAdapterHolder holder, int position) {

        EmbeddedObjectItem embeddedObjectItem = this.embeddedObjectItems.get(position);

        CharSequence twoLineTextViewContent = EmbedUtil.createTwoLineTextViewContent(
                embeddedObjectItem.getDisplayName(),
                embeddedObjectItem.getDisplayWithSecondary(),
                holder.nameTxt.getResources().getColor(R.color.gray_1),
                holder.nameTxt.getResources().getColor(R.color.gray_5));

        // The listener is attached on each bind because holders are recycled across positions.
        holder.nameTxt.setText(twoLineTextViewContent);

        // Set click listener
        holder.setItemClickListener(this.itemClickListener);
    }

    @Override
    public EmbeddableAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View embeddableItem = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.embeddable_list_item, parent, false);

        return new EmbeddableAdapterHolder(embeddableItem);
    }
}
