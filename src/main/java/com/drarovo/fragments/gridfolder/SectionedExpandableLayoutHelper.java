/*
 * Turns folder sections and their documents into the flat list that a grid RecyclerView adapter
 * displays, where each entry is either a FolderSection or a Doc. The section-to-docs and
 * name-to-section maps live in static fields of FolderFeatureSession, chosen by scope, so helper
 * instances share them. generateScreen and generateScreenWithRootOnly clear the scope's maps, add
 * the sections, and then rebuild the list. The update methods rebuild the same list from a map
 * passed in, either collapsing every folder or showing one expanded folder's docs. folderArrayList
 * is handed to the adapter at construction and is cleared and refilled in place before
 * notifyDataSetChanged.
 */
package com.drarovo.fragments.gridfolder;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarovo.data.model.Doc;
import com.drarovo.fragments.common.GeneralFilteredGridFragment;
import com.drarovo.sdk.data.gson.GsonFolders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SectionedExpandableLayoutHelper implements RootItemStateChangeListener{

	/**
	 * Name of the root section, and the only section that addFolderSectionElements creates already
	 * expanded.
	 */
	public static final String ROOT_FOLDER_ELEMENT = "Main Images";
	/**
	 * Per-instance section data used only by addItem, removeItem and removeSection, separate from
	 * the scope maps in FolderFeatureSession.
	 */
	private final LinkedHashMap<FolderSection, List<Doc>> mSectionDataMap = new LinkedHashMap<FolderSection, List<Doc>>();
	/**
	 * Mixed list of FolderSection and Doc entries in display order, rebuilt by clear-and-refill on
	 * every change.
	 */
	private final ArrayList<Object> folderArrayList = new ArrayList<>();
	/**
	 * Looks up a section by tag so mSectionDataMap can be reached by name.
	 */
	private final HashMap<String, FolderSection> mSectionMap = new HashMap<>();

	/**
	 * Can be replaced through the setter, and each rebuild notifies whichever adapter is set at
	 * that moment.
	 */
	public SectionedExpandableGridAdapter mSectionedExpandableGridAdapter;
	public final RecyclerView mRecyclerView;

	/**
	 * Builds a grid with mNumCols columns, gives the adapter the same layout manager and the
	 * shared folderArrayList, and passes this helper to the adapter.
	 */
	public SectionedExpandableLayoutHelper(Context context, RecyclerView groupRecyclerView, int mNumCols, ItemFolderClickListener clickListener, GeneralFilteredGridFragment fragment){
		final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, mNumCols);
		groupRecyclerView.setLayoutManager(gridLayoutManager);

		mSectionedExpandableGridAdapter = new SectionedExpandableGridAdapter(context, fragment,
				folderArrayList, gridLayoutManager, clickListener, this);

		groupRecyclerView.setAdapter(mSectionedExpandableGridAdapter);
		mRecyclerView = groupRecyclerView;
	}


	/**
	 * Registers one section in both scope maps, keyed by name and by section. A name equal to
	 * ROOT_FOLDER_ELEMENT starts expanded and every other name starts collapsed.
	 */
	private void addFolderSectionElements( String folderName, int id, List<Doc> values, String scope) {
		final FolderSection folderSection = new FolderSection( folderName, id);
		folderSection.setExpandedStatus(false);
		if (folderName.contentEquals(ROOT_FOLDER_ELEMENT)){
			folderSection.setExpandedStatus(true);
		}

		getCurrentMapStringToFolder(scope).put(folderSection.getName(), folderSection);
		getCurrentMapDataFolderToDoc(scope).put(folderSection, values);
	}

	/**
	 * Every folder gets an entry. Its docs follow it only when it is flagged expanded and its name
	 * equals the selected folder's name, and every other folder is forced collapsed. For example,
	 * with A expanded and "Main Images" expanded and "Main Images" selected, the result is [A,
	 * Main Images, its docs], and A ends up collapsed. This method does not notify the adapter, so
	 * callers must.
	 */
	private void generateFolderListWithExpandedFolder(Map<FolderSection, List<Doc>> mapDataFolderToDoc,FolderSection selectedFolder) {
		folderArrayList.clear();
		//add all elements one by one
		for (Map.Entry<FolderSection, List<Doc>> folders : mapDataFolderToDoc.entrySet()) {
			//add folder first
			final FolderSection folder = folders.getKey();
			final List<Doc> files = folders.getValue();

			folderArrayList.add(folder);
			// Both tests must pass, so a folder whose name matches but which is collapsed shows no
			// docs.
			if(folder.isExpandedStatus()==true && folder.getName().contentEquals(selectedFolder.getName())){
				//add all files of the selected expanded folder
				folderArrayList.addAll(files);
			}else{
				//every other folder gets closed
				folder.setExpandedStatus(false);
			}
		}
	}

	/**
	 * Unlike generateFolderListWithExpandedFolder, an expanded section adds no entry for itself.
	 * With folders X and Y plus a root holding d1 and d2, the list becomes [X, Y, d1, d2].
	 */
	private void regenerateFolderListDataForAdapter(String scope) {
		folderArrayList.clear();
		//add all elements one by one
		for (Map.Entry<FolderSection, List<Doc>> folders : getCurrentMapDataFolderToDoc(scope).entrySet()) {
			final FolderSection folder = folders.getKey();
			final List<Doc> files = folders.getValue();

			//an expanded folder contributes its files, a closed one only itself
			if(folder.isExpandedStatus()==true){
				//add all files
				folderArrayList.addAll(files);
			} else{
				folderArrayList.add(folder);
			}
		}
		mSectionedExpandableGridAdapter.notifyDataSetChanged();
	}

	/**
	 * An unknown tag yields a null list from the lookup, and calling add on it throws
	 * NullPointerException.
	 */
	public void addItem(String sectionTag, Doc item) {
		mSectionDataMap.get(mSectionMap.get(sectionTag)).add(item);
	}

	public void generateScreen(List<GsonFolders> folders, List<Doc> mainImages, String scope){
		// Publishes the scope in the shared static field before the maps for that scope are
		// rebuilt.
		FolderFeatureSession.globalScope=scope;
		getCurrentMapStringToFolder(scope).clear();
		getCurrentMapDataFolderToDoc(scope).clear();
		// Ordinary folders start with a shared immutable empty list. Their docs arrive later when
		// the map value is replaced, as updateExpandFolder does.
		final List<Doc> emptyList = Collections.emptyList();
		for (GsonFolders folder : folders) {
			addFolderSectionElements(folder.getName(), folder.getId(), emptyList, scope);
		}
		// The root gets id 0 and the caller's docs, and it is added after all the other folders.
		addFolderSectionElements(ROOT_FOLDER_ELEMENT , 0, mainImages, scope );

		regenerateFolderListDataForAdapter(scope);
	}

	public void generateScreenWithRootOnly(List<Doc> mainImages, String scope){
		FolderFeatureSession.globalScope=scope;
		getCurrentMapStringToFolder(scope).clear();
		getCurrentMapDataFolderToDoc(scope).clear();

		addFolderSectionElements(ROOT_FOLDER_ELEMENT , 0, mainImages, scope );

		regenerateFolderListDataForAdapter(scope);
	}

	/**
	 * A null scope selects the menu-item map, while "Assigned" and "Unassigned" select their own
	 * maps. Any other scope gets an immutable empty map, so reads find nothing and put throws
	 * UnsupportedOperationException.
	 */
	public  Map<FolderSection, List<Doc>> getCurrentMapDataFolderToDoc(String scope){
		if(scope!=null) {
			if (scope.contentEquals("Assigned")) {
				return FolderFeatureSession.mapDataFolderToDocAssigned;
			} else if (scope.contentEquals("Unassigned")) {
				return FolderFeatureSession.mapDataFolderToDocUnassigned;
			} else{
				return Collections.emptyMap();
			}
		}else{
			return FolderFeatureSession.mapDataFolderToDocMenuItem;
		}
	}

	/**
	 * Uses the same scope-to-map choice as getCurrentMapDataFolderToDoc, but for the
	 * name-to-section maps.
	 */
	public  Map<String, FolderSection> getCurrentMapStringToFolder(String scope){
		if(scope!=null) {
			if (scope.contentEquals("Assigned")) {
				return FolderFeatureSession.mapStringToFolderAssigned;
			} else if (scope.contentEquals("Unassigned")) {
				return FolderFeatureSession.mapStringToFolderUnassigned;
			} else{
				return Collections.emptyMap();
			}
		}else{
			return FolderFeatureSession.mapStringToFolderMenuItem;
		}
	}

	public SectionedExpandableGridAdapter getmSectionedExpandableGridAdapter() {
		return mSectionedExpandableGridAdapter;
	}

	public void removeItem(String sectionTag, Item item) {
		mSectionDataMap.get(mSectionMap.get(sectionTag)).remove(item);
	}

	/**
	 * The data entry is removed first, because the tag lookup it relies on disappears once the tag
	 * itself is removed.
	 */
	public void removeSection(String sectionTag) {
		mSectionDataMap.remove(mSectionMap.get(sectionTag));
		mSectionMap.remove(sectionTag);
	}

	public void setmSectionedExpandableGridAdapter(
			SectionedExpandableGridAdapter mSectionedExpandableGridAdapter) {
		this.mSectionedExpandableGridAdapter = mSectionedExpandableGridAdapter;
	}

	@Override
	public void onRootItemClicked(FolderSection folder, boolean isLongTap) {
	}

	/**
	 * Clears the expanded flag on each section object in the map and lists only the folders, so
	 * none of their docs show.
	 */
	public void updateCloseFolder(LinkedHashMap<FolderSection, List<Doc>> currentMap) {

		folderArrayList.clear();

		//add all elements one by one
		for (Map.Entry<FolderSection, List<Doc>> folders : currentMap.entrySet()) {
			final FolderSection folder = folders.getKey();

			folder.setExpandedStatus(false);
			folderArrayList.add(folder);
		}
		mSectionedExpandableGridAdapter.notifyDataSetChanged();
	}


	/**
	 * Replaces the docs stored for rootMainFolder, then rebuilds the list. The docs appear only if
	 * the caller has already flagged that folder expanded.
	 */
	public void updateExpandFolder(String scope, List<Doc> mainFolderAssets, FolderSection rootMainFolder, Map<String, FolderSection> mapStringToFolder, Map<FolderSection, List<Doc>> mapDataFolderToDoc) {

		mapDataFolderToDoc.put(rootMainFolder, mainFolderAssets);

		generateFolderListWithExpandedFolder(mapDataFolderToDoc, rootMainFolder);
		mSectionedExpandableGridAdapter.notifyDataSetChanged();

	}

	/**
	 * Rebuilds the list using the docs already stored in the map, without changing them.
	 */
	public void updateExpandFolderLocal(FolderSection rootMainFolder, Map<FolderSection, List<Doc>> mapDataFolderToDoc) {
		generateFolderListWithExpandedFolder(mapDataFolderToDoc, rootMainFolder);
		mSectionedExpandableGridAdapter.notifyDataSetChanged();
	}
}
