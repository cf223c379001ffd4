/*
 * Holds a folder's name and id and whether its section is expanded. The grid adapter flips
 * expandedStatus on each title tap and picks the open or closed folder image from it.
 */
package com.drarovo.fragments.gridfolder;

/**
 * Class for folder items
 */
public class FolderSection {

    private final String name;
    public boolean expandedStatus;
    private int folderId;

    public FolderSection(String name,
                         int folder_id) {
        this.name = name;
        this.folderId = folder_id;
    }

    public int getFolderId() {
        return folderId;
    }

    public String getName() {
        return name;
    }

    public boolean isExpandedStatus() {
        return expandedStatus;
    }

    public void setExpandedStatus(boolean expandedStatus) {
        this.expandedStatus = expandedStatus;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }
}
