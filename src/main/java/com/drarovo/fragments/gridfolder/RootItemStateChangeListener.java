package com.drarovo.fragments.gridfolder;

/**
 * INTERFACE part of Listener Pattern for click listeners
 */
interface RootItemStateChangeListener {
    /**
     * Package-private, so only types in this package can implement it.
     */
    void onRootItemClicked(FolderSection section, boolean status);
}
