package com.drarovo.data.model;

import java.util.ArrayList;
import java.util.List;

/**
 * List of attachments shown or selected on an attachment screen.
 */
public class Docs extends ArrayList<Doc> {

    public Docs() {
    }

    public Docs(List<Doc> docs) {
        super(docs);
    }

    /**
     * Keeps only the Doc items of a mixed list, such as a grid holding folder sections and docs.
     */
    public Docs(ArrayList<Object> items) {
        for (Object item : items) {
            if (item instanceof Doc) {
                add((Doc) item);
            }
        }
    }

    /**
     * The server ids of the docs, in list order.
     */
    public String[] getIds() {
        String[] ids = new String[size()];
        for (int i = 0; i < size(); i++) {
            ids[i] = get(i).getId();
        }
        return ids;
    }

    /**
     * Whether a doc with the same server id is already in the list.
     */
    public boolean myContains(Doc doc) {
        for (Doc item : this) {
            if (item.getId() != null && item.getId().equals(doc.getId())) {
                return true;
            }
        }
        return false;
    }
}
