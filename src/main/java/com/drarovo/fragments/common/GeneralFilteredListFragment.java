/*
 * List screen for Doc items, built on GeneralFilteredFragment, that shows them through a
 * NotesAdapter and narrows them with a filter widget (all, linked, not linked). It fills the
 * documents list from the HomeActivity upload queue, picking notes or audio notes by comparing
 * getType() with string resources. While multiple selection is on, tapping a row toggles its
 * selection, changes its background and keeps selectedDocs in step with the adapter.
 * onFragmentResume uses MODE and the static IN_ACTION_ATTACHEMENTS_MODE flag to choose the header
 * layout and which widgets are shown.
 */
package com.drarovo.fragments.common;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drarovo.R;
import com.drarovo.activities.DocumentsQueue;
import com.drarovo.activities.HomeActivity;
import com.drarovo.data.model.Doc;
import com.drarovo.data.model.Docs;
import com.drarovo.fragments.AudioNotesFragment;
import com.drarovo.fragments.NotesFragment;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.fragments.navigation.SlidingFragmentNavigator;
import com.drarovo.lists.adapters.DocsAdapter;
import com.drarovo.lists.adapters.NotesAdapter;
import com.drarovo.mixpanel.MixpanelHelper;
import com.drarovo.sdk.data.dao.Attachments;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.widgets.FilterWidget;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.utils.CollectionUtils;

import java.util.List;

/**
 * Base class for all List, which supports filtering.
 */
public abstract class GeneralFilteredListFragment extends GeneralFilteredFragment {

    /**
     * Created in initList as a NotesAdapter over an empty Docs, so it is null until onCreateView
     * has run. All later content changes go through update().
     */
    protected DocsAdapter docsAdapter;
    protected ListView listView;
    private final String TAG = GeneralFilteredListFragment.class.getSimpleName();

    /**
     * In action-attachments mode this only delegates and returns. Otherwise it appends queued
     * items to documents without clearing the list first, unlike displayDocumentsFromQueue, which
     * rebuilds it from scratch.
     */
    private void addLocalAttachments() {
        if (GeneralFilteredFragment.IN_ACTION_ATTACHEMENTS_MODE) {
            addLocalActionAttachements();
            return;
        }
        final DocumentsQueue documentsToUploadQueue = ((HomeActivity) getActivity()).getDocumentsToUploadQueue();

        if (getType().equals(getActivity().getString(R.string.type_document)) && documentsToUploadQueue.getNotes() != null) {
            documents.addAll(documentsToUploadQueue.getNotes());
        }

        if (getType().equals(getActivity().getString(R.string.type_voice_note)) && documentsToUploadQueue.getAudioNotes() != null) {
            documents.addAll(documentsToUploadQueue.getAudioNotes());
        }

        // The empty-list message is visible only when documents holds zero entries.
        emptyListTxtView.setVisibility(documents.size() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Sorts each Doc into linked or not linked in one pass, then picks a result by mode. ALL, and
     * any mode not listed, returns the input object itself rather than a copy. Example: for [A
     * with one attached object, B with a null list, C with an empty list], ASSIGNED gives [A] and
     * UNASSIGNED gives [B, C]. A null input skips the loop, so ASSIGNED and UNASSIGNED return an
     * empty Docs and ALL returns null.
     */
    private Docs filterDoc(Docs docs, int mode) {
        Docs notlinkedDocs = new Docs();
        Docs linkedDocs = new Docs();

        if (docs != null && docs.size() > 0) {

            for (int i = 0; i < docs.size(); i++) {
                Doc d = docs.get(i);
                boolean isLinked = false;
                // A null attachment list and an empty one are treated the same, as not linked.
                if (d.getAttachedToObjectList() != null && d.getAttachedToObjectList().size() > 0) {
                    isLinked = true;
                }
                if (isLinked) {
                    linkedDocs.add(d);
                } else {
                    notlinkedDocs.add(d);
                }
            }
        }

        //0 - all, 1 - linked, 2 - not linked.

        switch (mode) {
            case FilterWidget.ALL: {
                return docs;
            }
            case FilterWidget.ASSIGNED: {
                return linkedDocs;
            }
            case FilterWidget.UNASSIGNED: {
                return notlinkedDocs;
            }
        }

        return docs;
    }

    @Override
    public void OnFiltered(int type) {
        LogService.log("", "GeneralFilteredFragment.OnFiltered() type : " + this.documents);
        // Both split lists are built even for ALL. For ALL the adapter gets the unfiltered list,
        // and only when it is not null. Any other type leaves the adapter as it was. The selection
        // is cleared in every case, so no selection carries over to the new filter result.
        Docs filteredItems = filterDoc(this.documents, type);
        switch (type) {
            case FilterWidget.ALL:
                if (this.documents != null) {
                    docsAdapter.update(this.documents);
                }
                break;
            case FilterWidget.ASSIGNED:
            case FilterWidget.UNASSIGNED:
                docsAdapter.update(filteredItems);
                break;
        }
        clearSelectedDocuments();
    }

    @Override
    protected final void clearSelectedDocuments() {
        super.clearSelectedDocuments();
        docsAdapter.setSelectedDocuments(selectedDocs);
        docsAdapter.clearSelectedItems();
    }

    @Override
    protected void displayDocumentsFromQueue() {
        // Returns early when the fragment is detached, because the HomeActivity cast below needs
        // an activity.
        if (getActivity() == null) return;
        // Clearing first means repeated calls rebuild the list instead of adding to it.
        documents.clear();
        final DocumentsQueue documentsToUploadQueue = ((HomeActivity) getActivity()).getDocumentsToUploadQueue();
        if (getType().equals(getActivity().getString(R.string.type_document)) && documentsToUploadQueue.getNotes() != null) {
            documents.addAll(documentsToUploadQueue.getNotes());
        }
        if (getType().equals(getActivity().getString(R.string.type_voice_note)) && documentsToUploadQueue.getAudioNotes() != null) {
            documents.addAll(documentsToUploadQueue.getAudioNotes());
        }
        if (emptyListTxtView != null) {
            emptyListTxtView.setVisibility(documents.size() > 0 ? View.GONE : View.VISIBLE);
        }
        docsAdapter.update(documents);
    }

    @Override
    List<Doc> getSelectedDocs() {
        if (docsAdapter != null && !CollectionUtils.isNullOrEmpty(docsAdapter.getSelectedItems())) {
            selectedDocs = docsAdapter.getSelectedItems();
        }
        return selectedDocs;
    }

    @Override
    protected void handleAttachments(Attachments attachments, String strAttachments) {
        addLocalAttachments();
        docsAdapter.update(documents);
    }

    /**
     * Identity hook that subclasses can override; nothing in this class calls it.
     */
    protected Docs filterDocs(Docs items) {
        return items;
    }

    /**
     * Uses filterWidget and optionsWidget straight after super.initView(rootView). Multiple
     * selection in the options widget starts turned off.
     */
    protected void initList(final View rootView) {
        super.initView(rootView);
        listView = (ListView) rootView.findViewById(R.id.audioFilteredList);
        docsAdapter = new NotesAdapter(this, new Docs());
        listView.setAdapter(docsAdapter);
        listView.setOnItemClickListener(this);
        // A BitmapDrawable with no bitmap draws nothing, so the list shows no built-in tap
        // highlight. Selection is shown only through the row backgrounds that onItemClick sets.
        listView.setSelector(new BitmapDrawable(getResources()));
        filterWidget.setListener(this);
        optionsWidget.setClickListener(this);
        optionsWidget.isMultipleSelectionEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_checkmark_none: {
                docsAdapter.setEnableAllItemsSelection(false);
                break;
            }
            case R.id.header_checkmark_all: {
                docsAdapter.setEnableAllItemsSelection(true);
                break;
            }
            case R.id.header_cancel: {
                HeaderedFragmentNavigator headerNavigator = (HeaderedFragmentNavigator) fragmentNavigator;
                headerNavigator.setHeaderConfiguration(HeaderMenu.Config_OpenMenuAndEmpty, this);
                headerNavigator.setHeaderConfiguration(HeaderMenu.Config_OpenMenuAndMultipleSelection, this);
                // Unselects every item, then turns selection mode off. toggleSelection(false) also
                // clears the selected documents and sends the "Multiple select Off" event.
                docsAdapter.setEnableAllItemsSelection(false);
                toggleSelection(false);

                break;
            }
            case R.id.header_home: {
                SlidingFragmentNavigator slidingFragmentNavigator = (SlidingFragmentNavigator) fragmentNavigator;
                slidingFragmentNavigator.toggleSlidingMenu();
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list_filter_layout, container, false);

        // initList must run first because it creates docsAdapter. onListInitialised and update run
        // again after postCreate, so the adapter reflects any change postCreate makes to
        // documents.
        initList(rootView);
        onListInitialised();
        docsAdapter.update(documents);
        setSearcBarStuff(rootView);

        // The search header is made visible only outside action-attachments mode.
        if (!GeneralFilteredFragment.IN_ACTION_ATTACHEMENTS_MODE) {
            searchHeader.setVisibility(View.VISIBLE);
        }

        postCreate();
        onListInitialised();
        docsAdapter.update(documents);
        return rootView;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

        // Every MODE registers this fragment as the multiple-selection listener. MODE 1 shows the
        // filter and option widget 4. MODE 3 depends on the gallery flag, and only in gallery mode
        // does it set a title and fetch attachments. MODE 2 and 11 hide the filter widget. Any
        // other MODE sets only the listener and the header override below.
        LogService.log("", "GeneralFilteredListFragment.onFragmentResume()" + MODE + "; entityObjectId = [" + entityObjectId + "]; IN_ACTION_ATTACHEMENTS_MODE = " + GeneralFilteredFragment.IN_ACTION_ATTACHEMENTS_MODE);

        ((HeaderedFragmentNavigator) fragmentNavigator).setOnMultipleSelectionListener(this);

        switch (MODE) {
            case 1:
                ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_OpenMenuAndMultipleSelection, this);
                showFilterWidget();
                showOptionWidget4();
                break;
            case 3:
                if (AudioNotesFragment.MODE_ATTACH_NEW_AUDIO_FROM_ASSET_PANDA_GALLERY) {
                    ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText("Asset Panda Gallery");
                    showFilterWidget();
                    showOptionWidget3();
                    getAttachmentsWSCall(0, null);
                } else {
                    ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_OpenMenuAndMultipleSelection, this);
                    hideFilterWidget();
                    showOptionWidget3();
                }
                break;
            case 2:
            case 11:
                ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_EmptyAndCancel, this);
                // For audio-note and note screens a second header configuration follows the first,
                // and the option widget stays visible.
                if (this instanceof AudioNotesFragment || this instanceof NotesFragment) {
                    ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_BackAndMultipleSelection, this);
                    showOptionWidget3();
                } else {
                    hideOptionWidget();
                }
                hideFilterWidget();
                break;
        }

        // Action-attachments mode takes priority over the switch above: with an entityObjectId it
        // shows Back, and without one it shows Back with multiple selection. MODE 11 outside that
        // mode also ends with Back with multiple selection.
        if (entityObjectId != null && GeneralFilteredFragment.IN_ACTION_ATTACHEMENTS_MODE) {
            ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_Back, this);
        } else if (GeneralFilteredFragment.IN_ACTION_ATTACHEMENTS_MODE) {
            ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_BackAndMultipleSelection, this);
        } else if (MODE == 11) {
            ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_BackAndMultipleSelection, this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int size = docsAdapter.getCount();
        if (isMultipleSelectionOn) {
            if (!docsAdapter.getItemForPosition(position).isSelected) {
                docsAdapter.getItemForPosition(position).isSelected = true;
                int res;
                if (position == 0) {
                    if (size == 1) {
                        res = R.drawable.shape_white_box_rounded_selected;
                    } else {
                        res = R.drawable.shape_white_box_rounded_corners_on_top_selected;
                    }
                } else if (position == size - 1) {
                    res = R.drawable.shape_white_box_rounded_corners_on_bottom_selected;
                } else {
                    res = R.drawable.shape_white_box_selected;
                }
                view.setBackgroundResource(res);
                selectedDocs.add(docsAdapter.getItemForPosition(position));
            } else {
                // Deselecting restores the selector_ backgrounds for the same positions and
                // removes the item from selectedDocs, looked up with getItem(position).
                docsAdapter.getItemForPosition(position).isSelected = false;
                int res;
                if (position == 0) {
                    if (size == 1) {
                        res = R.drawable.selector_shape_white_box_rounded;
                    } else {
                        res = R.drawable.selector_shape_white_box_rounded_top;
                    }
                } else if (position == size - 1) {
                    res = R.drawable.selector_shape_white_box_rounded_bottom;
                } else {
                    res = R.drawable.selector_shape_white_box;
                }
                view.setBackgroundResource(res);
                selectedDocs.remove(docsAdapter.getItem(position));
            }
            // Runs after both branches, so the adapter always holds the updated selection list.
            docsAdapter.setSelectedDocuments(selectedDocs);
        }

    }

    @Override
    protected void refreshAdapter() {
        this.docsAdapter.notifyDataSetChanged();
    }

    /**
     * Removes the given docs from the queue list that matches getType(). displayDocumentsFromQueue
     * then rebuilds documents and the adapter from what remains.
     */
    protected void removeDocumentsFromQueue(Docs docs) {
        final DocumentsQueue documentsToUploadQueue = ((HomeActivity) getActivity()).getDocumentsToUploadQueue();
        if (getType().equals(getActivity().getString(R.string.type_document))) {
            documentsToUploadQueue.getNotes().removeAll(docs);
        }

        if (getType().equals(getActivity().getString(R.string.type_voice_note))) {
            documentsToUploadQueue.getAudioNotes().removeAll(docs);
        }

        displayDocumentsFromQueue();
    }

    @Override
    public void toggleSelectAll(boolean isSelectAllSelected) {

    }

    @Override
    public void toggleSelection(boolean isMultipleSelectionOn) {
        if (isMultipleSelectionOn) {
            MixpanelHelper.sendEvent(getContext(), this.getType() + "s: Multiple select On");
        } else {
            MixpanelHelper.sendEvent(getContext(), this.getType() + "s: Multiple select Off");
        }
        this.isMultipleSelectionOn = isMultipleSelectionOn;
        optionsWidget.isMultipleSelectionEnabled(isMultipleSelectionOn);
        if (!isMultipleSelectionOn) {
            clearSelectedDocuments();
        }
    }

    @Override
    protected void updateAdapter(Docs items) {
        docsAdapter.update(items);
    }
}
