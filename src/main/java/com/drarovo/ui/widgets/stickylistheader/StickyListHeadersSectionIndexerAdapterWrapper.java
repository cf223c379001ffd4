package com.drarovo.ui.widgets.stickylistheader;

import android.content.Context;
import android.widget.SectionIndexer;

class StickyListHeadersSectionIndexerAdapterWrapper extends StickyListHeadersAdapterWrapper
        implements SectionIndexer {

    private final SectionIndexer delegate;

    StickyListHeadersSectionIndexerAdapterWrapper(Context context, StickyListHeadersAdapter delegate) {
        super(context, delegate);
        // The delegate must also implement SectionIndexer; otherwise construction fails here with
        // a ClassCastException.
        this.delegate = (SectionIndexer) delegate;
    }

    /**
     * List view positions and adapter positions differ, so each call is translated before or after
     * delegating.
     */
    @Override
    public int getPositionForSection(int section) {
        // The section indexer operates on adapter positions
        int adapterPosition = delegate
                .getPositionForSection(section);
        // We translate this into the listview positions
        int listViewPosition = translateAdapterPosition(adapterPosition);
        return listViewPosition;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The listview position is translated to adapter position
        int adapterPosition = translateListViewPosition(position);
        // And we delegate to get the section
        return delegate.getSectionForPosition(adapterPosition);
    }

    /**
     * Sections are returned from the delegate unchanged because they do not depend on position.
     */
    @Override
    public Object[] getSections() {
        return delegate.getSections();
    }

}
