/*
 * Sets out the contract for document list adapters: loading a page by offset and limit, looking up
 * and replacing documents, and reading, setting and clearing the selection as a Docs value.
 * showFilename, add, remove and setEnableAllItemsSelection do nothing unless a subclass overrides
 * them.
 */
package com.drarovo.lists.adapters;

import android.widget.BaseAdapter;

import com.drarovo.data.model.Doc;
import com.drarovo.data.model.Docs;

import java.util.List;

public abstract class DocsAdapter extends BaseAdapter {

    public void showFilename(boolean show) {

    }

    public abstract void clearCache();

    public abstract Doc getItemForPosition(int position);

    public void add(Doc file) {

    }

    public abstract void init(int offset, int limit);

    public void remove(String uri) {

    }

    public abstract Docs getSelectedItems();

    public abstract void setSelectedDocuments(Docs selectedDocs);

    public abstract void clearSelectedItems();

    public void setEnableAllItemsSelection( boolean enabled ){}

    public abstract void update(List<Doc> docs);

}
