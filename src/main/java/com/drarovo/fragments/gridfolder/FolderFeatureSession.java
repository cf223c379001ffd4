/*
 * Holds static state for the folder grid feature, shared by every class that reads it, so values
 * last until reassigned or cleared. The state comes in three parallel sets, for the menu item, the
 * assigned filter and the unassigned filter. Each set has a name-to-section map, a section-to-docs
 * map, a list of root docs and a folder structure list. SectionedExpandableGridAdapter reads
 * canChooseMultiple and edits selectedListFromGridItems, and when that list is empty it draws
 * every doc unselected.
 */
package com.drarovo.fragments.gridfolder;

import com.drarovo.data.model.Doc;
import com.drarovo.data.model.Docs;
import com.drarovo.sdk.data.gson.GsonFolders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class FolderFeatureSession {
    //Map String to  FolderSection Classes
    public static final HashMap<String, FolderSection> mapStringToFolderMenuItem = new HashMap<>();
    public static final HashMap<String, FolderSection> mapStringToFolderAssigned = new HashMap<>();
    public static final HashMap<String, FolderSection> mapStringToFolderUnassigned = new HashMap<>();

    /**
     * LinkedHashMap keeps insertion order, so iterating yields sections in the order they were
     * added.
     */
    public static final LinkedHashMap<FolderSection, List<Doc>> mapDataFolderToDocMenuItem = new LinkedHashMap<>();
    public static final LinkedHashMap<FolderSection, List<Doc>> mapDataFolderToDocAssigned = new LinkedHashMap<>();
    public static final LinkedHashMap<FolderSection, List<Doc>> mapDataFolderToDocUnassigned = new LinkedHashMap<>();

    //Classes used when Applying FIlters
    public static List<Doc> menuItemDataRootImages = new ArrayList<>();
    public static List<Doc> filterAssignedDataRootImages = new ArrayList<>();
    public static List<Doc> filterUnassignedDataRootImages = new ArrayList<>();
    //Restful Params
    public static List<GsonFolders> menuItemFolderStructure = new ArrayList<>();
    public static List<GsonFolders> filterAssignedFolderStructure = new ArrayList<>();
    public static List<GsonFolders> filterUnassignedFolderStructure = new ArrayList<>();
    public static String globalScope = "default";
    public static Docs selectedListFromGridItems = new Docs();
    public static boolean canChooseMultiple = false;

}
