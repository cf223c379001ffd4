/*
 * Callbacks that SectionedExpandableGridAdapter raises for folder headers and grid docs. Every
 * method gets the adapter position read when the event happened.
 */
package com.drarovo.fragments.gridfolder;

import com.drarovo.data.model.Doc;

/**
 * INTERFACE part of Listener Pattern for click listeners
 */
public interface ItemFolderClickListener {
    void folderTitleClicked(FolderSection section, boolean expandedStatus, int adapterPosition);

    void itemClickedInsideGrid(Doc doc, int position);

    void itemLongClickFolderTitle(FolderSection section, int position);

    void itemLongClickInsideGrid(Doc doc, int position);

    void deleteFolder(FolderSection section, int position);
}
