/*
 * Shows attachment notes as rows with a type icon, a name and a rounded background chosen by
 * position and selection. The selection lives in the static selectedDocs, shared by every
 * NotesAdapter instance and replaced through setSelectedDocuments or setEnableAllItemsSelection.
 * getView compares each row against it by id, ignoring case. The docs list is replaced by update
 * and removeDoc and changed in place by add and remove, and each of these redraws afterwards.
 */
package com.drarovo.lists.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.data.model.Doc;
import com.drarovo.data.model.Docs;
import com.drarovo.fragments.common.GeneralFilteredFragment;
import com.drarovo.lists.adapters.common.GeneralViewHolder;
import com.drarovo.sdk.util.LogService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The Class NotesAdapter handle adapter for attachment notes.
 */
public class NotesAdapter extends DocsAdapter {

    /**
     * The docs.
     */
    private List<Doc> docs;

    private final LayoutInflater inflater;

    /**
     * Static, so a selection made through one adapter is seen by every instance until it is
     * replaced.
     */
    private static Docs selectedDocs = new Docs();

    /**
     * Instantiates a new notes adapter.
     *
     * @param listener the listener
     * @param docs     the documents
     */
    public NotesAdapter(GeneralFilteredFragment listener, List<Doc> docs) {
        // The list is kept by reference, so add and remove also change the caller's list.
        this.docs = docs;
        inflater = LayoutInflater.from(listener.getActivity());
    }

    /**
     * Scans the whole list and matches ids ignoring case; a null or empty list or a null item
     * gives false. Each list entry and the item need a non-null id.
     */
    private boolean checkIfListContainsItem(List<Doc> list, Doc item) {
        boolean found = false;

        if (list == null || list.size() == 0 || item == null)
            return found;

        for (Doc doc : list) {
            if (doc.getId().equalsIgnoreCase(item.getId()))
                found = true;
        }
        return found;
    }

    @Override
    public void add(Doc doc) {
        // Created on demand so that an adapter built with a null list can still accept items.
        if (docs == null) {
            docs = new ArrayList<Doc>();
        }
        docs.add(doc);
        notifyDataSetChanged();
    }

    @Override
    public void clearSelectedItems() {
        // Leaves selectedDocs unchanged; it only redraws the rows.
        notifyDataSetChanged();
    }

    @Override
    public void clearCache() {
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return this.docs.size();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Doc getItem(int position) {
        return docs.get(position);
    }

    @Override
    public Doc getItemForPosition(int position) {
        return getItem(position);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {

        try {
            // Uses the doc's id as the row id when it parses as a long. Any failure falls back to
            // the position, including a null id, which the concatenation turns into "null". For
            // example, id "42" gives 42, while id "a1" at position 3 gives 3.
            return Long.parseLong(getItem(position).getId() + "");
        } catch (Exception e) {
            return Long.parseLong("" + position);
        }
    }

    @Override
    public Docs getSelectedItems() {
        return selectedDocs;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Doc item = getItem(position);
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.notes_row, parent, false);
        }

        TextView tv = GeneralViewHolder.get(view, R.id.audioName);
        ImageView iv = GeneralViewHolder.get(view, R.id.NoteIcon);

        // The VoiceNote type, in any letter case, gets the recording icon; any other type, or
        // null, gets the text-note icon.
        if (item.getType() != null && item.getType().equalsIgnoreCase("VoiceNote"))
            iv.setImageResource(R.drawable.selector_listitem_audio_recording);
        else
            iv.setImageResource(R.drawable.selector_listitem_textnote);

        // Docs attached to at least one object get a leading "* ", so "Minutes" shows as "*
        // Minutes".
        boolean isAttached = item.getAttachedToObjectList() != null && item.getAttachedToObjectList().size() > 0;

        tv.setText((isAttached ? "* " : "") + item.getName());

        // The corners follow position: a single row is fully rounded, the first of several rounds
        // its top, the last rounds its bottom, and middle rows are square. Selected rows get fixed
        // selected shapes, while unselected rows get state selectors. With three rows this gives
        // top, plain and bottom.
        if (checkIfListContainsItem(selectedDocs, item)) {
            if (position == 0) {
                if (getCount() == 1) {
                    view.setBackgroundResource(R.drawable.shape_white_box_rounded_selected);
                } else {
                    view.setBackgroundResource(R.drawable.shape_white_box_rounded_corners_on_top_selected);
                }
            } else if (position == getCount() - 1) {
                view.setBackgroundResource(R.drawable.shape_white_box_rounded_corners_on_bottom_selected);

            } else {
                view.setBackgroundResource(R.drawable.shape_white_box_selected);
            }
        } else {

            if (position == 0) {
                if (getCount() == 1) {
                    view.setBackgroundResource(R.drawable.selector_shape_white_box_rounded);
                } else {
                    view.setBackgroundResource(R.drawable.selector_shape_white_box_rounded_top);
                }
            } else if (position == getCount() - 1) {
                view.setBackgroundResource(R.drawable.selector_shape_white_box_rounded_bottom);

            } else {
                view.setBackgroundResource(R.drawable.selector_shape_white_box);
            }
        }

        return view;
    }

    @Override
    public void init(int first, int second) {
    }

    @Override
    public void remove(String docRemoteId) {
        if (docs == null) {
            return;
        }
        // Removes only the first doc whose id matches ignoring case; the break right after
        // docs.remove stops the iterator from advancing over the changed list. Docs with a null id
        // are skipped.
        Iterator<Doc> iter = docs.iterator();

        while (iter.hasNext()) {
            Doc doc = iter.next();
            if (doc != null && doc.getId() != null) {
                if (doc.getId().equalsIgnoreCase(docRemoteId)) {
                    docs.remove(doc);
                    break;
                }
            }
        }

        notifyDataSetChanged();
    }

    public void removeDoc(Doc doc) {
        // Removes from a copy while reading the original, and scans backward so removing index i
        // never shifts an index still to be visited. Every match is removed, and the copy then
        // replaces docs, leaving the caller's list untouched.
        List<Doc> newList = new ArrayList<Doc>(docs);
        for (int i = docs.size() - 1; i >= 0; i--) {
            Doc tempDoc = docs.get(i);
            if (tempDoc.getId().equalsIgnoreCase(doc.getId())) {
                newList.remove(i);
            }
        }
        docs = newList;
        notifyDataSetChanged();
    }

    @Override
    public void setEnableAllItemsSelection(boolean enable) {
        // Sets every doc's own flag, then replaces the shared selection with a Docs built from all
        // current docs, or with an empty one.
        Iterator<Doc> iter = docs.iterator();
        while (iter.hasNext()) {
            Doc item = iter.next();
            item.isSelected = enable;
        }

        if (enable) {
            selectedDocs = new Docs(docs);
        } else {
            selectedDocs = new Docs();
        }

        notifyDataSetChanged();

    }

    @Override
    public void setSelectedDocuments(Docs selectedDocs) {
        // Replaces the shared selection without redrawing, so rows show it only after the next
        // notifyDataSetChanged.
        NotesAdapter.selectedDocs = selectedDocs;
    }

    @Override
    public void update(List<Doc> docs) {
        // Kept by reference; the list must be non-null because its size is logged on the next
        // line.
        this.docs = docs;
        LogService.log("", "----docs.size : " + this.docs.size());
        notifyDataSetChanged();
    }

}
