package com.drarovo.fragments.gridfolder;

/**
 * An item of a folder section, as SectionedExpandableLayoutHelper.removeItem takes it.
 */
public class Item {
}
