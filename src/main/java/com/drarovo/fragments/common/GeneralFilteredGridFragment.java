/*
 * Shows photo or video attachments as a grid of expandable folder sections with loose docs at the
 * root, drawn by a SectionedExpandableLayoutHelper that onCreateView builds. Loads go through
 * getAttachmentsWSCall. handleAttachments adds the local upload queue to documents and has the
 * helper build either the folder screen or a root-only screen. Expanding a folder either reuses
 * docs already held in the helper's map or fetches folder details, and that response reaches
 * updateExpandFolder through onLoadFolderDetailsDone. The option buttons act on the selection kept
 * in FolderFeatureSession.selectedListFromGridItems, and each folder change ends by reloading with
 * getAttachmentsWSCall(0, null). A chosen assigned-entity filter is stored so that later folder
 * expansions ask for that entity's docs.
 */
package com.drarovo.fragments.common;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.drarovo.R;
import com.drarovo.activities.DocumentsQueue;
import com.drarovo.activities.HomeActivity;
import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.data.model.Doc;
import com.drarovo.data.model.Docs;
import com.drarovo.fragments.AttachChooseCategoryFragment;
import com.drarovo.fragments.PhotosFragment;
import com.drarovo.fragments.gridfolder.FolderFeatureSession;
import com.drarovo.fragments.gridfolder.FolderSection;
import com.drarovo.fragments.gridfolder.ItemFolderClickListener;
import com.drarovo.fragments.gridfolder.SectionedExpandableLayoutHelper;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.fragments.navigation.SlidingFragmentNavigator;
import com.drarovo.mixpanel.MixpanelHelper;
import com.drarovo.permission.DocumentPermissionHelper;
import com.drarovo.presenters.CommonPresenter;
import com.drarovo.sdk.data.dao.ActionAttachement;
import com.drarovo.sdk.data.dao.Attachment;
import com.drarovo.sdk.data.dao.Attachments;
import com.drarovo.sdk.data.gson.GsonCreateFolder;
import com.drarovo.sdk.data.gson.GsonFolderMessageResponse;
import com.drarovo.sdk.data.gson.GsonFolders;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.EntityManager;
import com.drarovo.ui.widgets.FilterWidget;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.ui.widgets.MyToast;
import com.drarovo.ui.widgets.adapters.FilterWidgetEntityListAdapter;
import com.drarovo.utils.CollectionUtils;
import com.drarovo.utils.DialogFactory;
import com.drarovo.utils.PermissionUtil;
import com.drarovo.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

/**
 * Implements the folder-click and folder web-service callback interfaces so that the helper and
 * CommonPresenter report back to this fragment, which passes itself as the listener in each call.
 */
public abstract class GeneralFilteredGridFragment extends GeneralFilteredFragment implements ItemFolderClickListener,
        CommonPresenter.OnFolderDetailsWSCallbacks,
        CommonPresenter.OnFolderTransactionsWebserviceCallbacks {


    /**
     * Created in initFolderGridRecycler during onCreateView; most methods below dereference it
     * without a null check, so they expect the view to exist already.
     */
    protected SectionedExpandableLayoutHelper sectionedExpandableLayoutHelper;
    private final String TAG = GeneralFilteredGridFragment.class.getSimpleName();
    /**
     * Set together with the flag below when an entity is picked in the assigned popup; an empty id
     * means no entity filter, and the flag is then false.
     */
    private String assignedFilterentityId = "";
    private boolean checkIfEntityAssignedFilterPresent = false;
    /**
     * Last folder whose title was clicked; onLoadFolderDetailsDone hands it to updateExpandFolder,
     * so it must be set before the folder-details response arrives.
     */
    private FolderSection selectedFolderSection;
    /**
     * The helper's list of folder headers and docs, and the folders and scope of the last load
     * (no folders on the root-only path), with which updateAdapter rebuilds that list.
     */
    private ArrayList<Object> sections;
    private List<GsonFolders> folders = new ArrayList<>();
    private String scope;

    public static int filterActive;
    /**
     * Static, so the value is shared by every instance; when true, onFragmentRefresh shows option
     * widget 4, sets FLAG to "notAssignedToAttachments" and reloads.
     */
    public static boolean MODE_ATTACH_NEW_PHOTO_FROM_ASSET_PANDA_GALLERY;

    /**
     * Receives a bundle holding the tapped Doc under the key Doc.class.getCanonicalName(); see
     * itemClickedInsideGrid.
     */
    protected abstract void navigateTo(Bundle bundle);

    private void initList(View fragmentView) {
        // The parent's initView runs first because it sets up optionsWidget and filterWidget,
        // which the next lines dereference; the grid starts in single selection.
        super.initView(fragmentView);
        optionsWidget.isMultipleSelectionEnabled(false);
        filterWidget.setListener(this);
        optionsWidget.setClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.grid_filter_layout, container, false);
        // Order matters: the widgets must exist before the grid helper is built, and postCreate
        // runs last, once the helper exists. The search header is shown only outside
        // action-attachments mode.
        initList(rootView);
        initFolderGridRecycler(rootView);
        setSearcBarStuff(rootView);
        if (!GeneralFilteredFragment.IN_ACTION_ATTACHEMENTS_MODE) {
            searchHeader.setVisibility(View.VISIBLE);
        }
        postCreate();
        return rootView;
    }

    private void customizeGrid() {
        // Shows the empty-list text only when documents holds no items; does nothing while
        // documents is null.
        if (documents != null) {
            emptyListTxtView.setVisibility(documents.size() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    private void deleteSelectedDocs(boolean isPhoto) {
        // Only photos go through the per-item permission check; videos go straight to
        // callDeleteMultiple.
        if (isPhoto && !checkIfSelectedDocsCanBeDeleted()) {
            DialogFactory.showError(getActivity(), "You don't have permission to delete some of the attachments.", "Delete");
        } else {
            callDeleteMultiple(selectedDocs);
        }
    }

    /**
     * Returns docs unchanged; the only side effect is refreshing the empty-list text.
     */
    protected Docs filterDocs(Docs docs) {
        customizeGrid();
        return docs;
    }

    private boolean checkIfSelectedDocsCanBeDeleted() {
        // Returns true at once when the account has image delete permission or nothing is
        // selected. Otherwise every selected doc must pass canDeleteImage: with three docs where
        // the second fails, it returns false and the third is never checked.
        if (!PermissionUtil.accountHasDeletePermissions(PermissionUtil.ATTACHEMENT_PERMISSION_TYPE.IMAGES) && selectedDocs != null && !selectedDocs.isEmpty()) {
            for (Doc doc : selectedDocs) {
                if (!DocumentPermissionHelper.canDeleteImage(doc, null)) {
                    return false;
                }
            }
        }
        return true;
    }

    private void showDialogCreateFolder() {
        // Builds a non-cancelable dialog whose only content is a full-width EditText for the new
        // folder name.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Create new Folder");
        builder.setMessage("Enter folder name");
        final EditText input = new EditText(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        builder.setView(input);
        builder.setCancelable(false);
        builder.setPositiveButton("Add", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String newFilename = input.getText().toString();
                // An empty name only shows a toast and makes no call; a non-empty name creates a
                // folder of the fragment's current type.
                if (!TextUtils.isEmpty(newFilename)) {
                    makeCallCreateFolder(newFilename, getType());
                    dialog.cancel();
                } else {
                    LogService.toast(getActivity(), "Please enter a valid filename");
                }
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    private void makeCallCreateFolder(String nameFolder, String type) {
        // Passes this as the callback, so onCreateFolderDone reloads the grid once the server has
        // created the folder.
        this.createAttachmentsFolderWSCall(nameFolder, type, this);
    }

    @Override
    public void onCreateFolderDone(GsonCreateFolder folder) {
        // Reloads with the same call the ALL filter uses, so the new folder shows up whatever
        // filter was active.
        getAttachmentsWSCall(0, null);
    }

    private void showDialogWithFolders() {
        // Lists the names of the helper's global-scope folders. A tap resolves the name back to a
        // folder id and adds the current session selection to that folder.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.folder_dialog_selection, null);
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(v).setCancelable(true).create();
        final ListView listOfFolders = (ListView) v.findViewById(R.id.list_of_folders);
        listOfFolders.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, android.R.id.text1, arrayFoldersNamesFromMap()));
        listOfFolders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String folderName = (String) listOfFolders.getItemAtPosition(i);
                makeCallAddAttachmentsToFolder(folderName, getImagesSelected());
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Anchors the popup to the filter widget's getAssignedButton() button when there is one, otherwise to a
     * new detached Button.
     */
    private void showEntityAssignedMenu() {
        Button attachButton = (filterWidget != null) ? ((filterWidget.getAssignedButton() != null) ? filterWidget.getAssignedButton() : new Button(getContext())) : new Button(getContext());
        PopupWindow newPopup = DialogFactory.showAssetsListAssigned(getActivity(), attachButton);
        newPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

        // The popup's content view holds the search field, the entity list and a button that
        // clears the search text.
        final EditText tagSearchEdt = (EditText) newPopup.getContentView().findViewById(R.id.searchAssetsEdt);
        final ListView assetsList = (ListView) newPopup.getContentView().findViewById(R.id.assetsList);
        assetsList.setTextFilterEnabled(true);
        final Button cleanEditext = (Button) newPopup.getContentView().findViewById(R.id.deleteEdtContent);

        FilterWidgetEntityListAdapter finalEntitiesListAdapter = null;
        // If the session is invalid, shows a toast, closes the popup and returns before any
        // listener is attached.
        try {
            finalEntitiesListAdapter = new FilterWidgetEntityListAdapter(this, EntityManager.getImageFilteredEntities());
        } catch (InvalidUserSessionException e) {
            MyToast.show(getActivity(), "User not logged in.", Toast.LENGTH_SHORT);
            newPopup.dismiss();
            return;
        }


        assetsList.setAdapter(finalEntitiesListAdapter);
        // Copied into a final local so that the anonymous TextWatcher can capture it.
        final FilterWidgetEntityListAdapter finalEntitiesListAdapter1 = finalEntitiesListAdapter;
        tagSearchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Re-filters the entity list on every keystroke; the clear button is visible only
                // while the field holds text.
                finalEntitiesListAdapter1.getFilter().filter(charSequence);
                if (tagSearchEdt.getText().length() > 0) {
                    cleanEditext.setVisibility(View.VISIBLE);
                } else {
                    cleanEditext.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        cleanEditext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, which resets the filter and hides this
                // button.
                tagSearchEdt.setText("");
            }
        });

        assetsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                newPopup.dismiss();
                // Reads the item through the list's own adapter at the clicked position, then
                // stores its id as the active entity filter.
                FilterWidgetEntityListAdapter selectedFilteredAdap = (FilterWidgetEntityListAdapter) adapterView.getAdapter();
                assignedFilterentityId = selectedFilteredAdap.getItem(i).getId();
                // An empty id means no entity: the flag is cleared and the plain filter icon comes
                // back; any other id sets the flag and turns the icon red.
                if (assignedFilterentityId.contentEquals("")) {
                    checkIfEntityAssignedFilterPresent = false;
                    searchHeader.filterButton.setImageResource(R.drawable.header_filter_selector);
                } else {
                    checkIfEntityAssignedFilterPresent = true;
                    searchHeader.filterButton.setImageResource(R.drawable.header_filter_selector_red);
                }
                // Passes the stored id, or "" when it is empty, to reload the attachments assigned
                // to that entity.
                getAttachmentsWSCallAssignedByEntity((!TextUtils.isEmpty(assignedFilterentityId)) ? assignedFilterentityId : "");
            }
        });
    }

    private void makeCallAddAttachmentsToFolder(String folderName, String imagesSelected) {
        // Its callback, onAddAttachmentsToFolderDone, reloads the grid so that the moved docs
        // appear inside the folder.
        addAttachmentsToFolderWSCall(getSelectedFolderIdByName(folderName), imagesSelected, this);
    }

    private int getSelectedFolderIdByName(String folderName) {
        // Scans the global-scope folders in key-set order, and the first name that matches wins,
        // so with duplicate names the earlier folder is used. Returns -99 when no folder matches.
        List<FolderSection> currentList = new ArrayList<>(sectionedExpandableLayoutHelper.getCurrentMapDataFolderToDoc(FolderFeatureSession.globalScope).keySet());
        for (FolderSection fs : currentList) {
            if (fs.getName().contentEquals(folderName)) {
                return fs.getFolderId();
            }
        }
        return -99;
    }

    private String getImagesSelected() {
        // Writes a comma after every id, including the last: ids 5 and 9 give "5,9,", and an empty
        // selection gives "".
        StringBuilder builderIds = new StringBuilder();
        for (Doc doc : FolderFeatureSession.selectedListFromGridItems) {
            builderIds.append(doc.getId());
            builderIds.append(",");
        }
        return builderIds.toString();
    }

    private String[] arrayFoldersNamesFromMap() {
        // Uses the same key order as getSelectedFolderIdByName, so each name shown in the dialog
        // resolves back to its folder when names are unique.
        List<FolderSection> currentList = new ArrayList<>(sectionedExpandableLayoutHelper.getCurrentMapDataFolderToDoc(FolderFeatureSession.globalScope).keySet());
        List<String> toFill = new ArrayList<>(currentList.size());
        for (FolderSection fs : currentList) {
            toFill.add(fs.getName());
        }
        return toFill.toArray(new String[toFill.size()]);
    }

    @Override
    public void OnFiltered(int filterType) {
        LogService.log("", "GeneralFilteredFragment.OnFiltered() type : " + documents);

        // 0 = all, 1 = assigned, 2 = unassigned
        switch (filterType) {
            case FilterWidget.ALL:
                searchHeader.filterButton.setVisibility(View.GONE);
                getAttachmentsWSCall(0, null);
                break;
            case FilterWidget.ASSIGNED:
                getAttachmentsWSCall(0, "Assigned");
                searchHeader.filterButton.setVisibility(View.VISIBLE);
                searchHeader.filterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showEntityAssignedMenu();
                    }
                });
                break;
            case FilterWidget.UNASSIGNED:
                searchHeader.filterButton.setVisibility(View.GONE);
                getAttachmentsWSCall(0, "Unassigned");
                break;
        }
    }

    @Override
    protected void displayDocumentsFromQueue() {

        if (getActivity() != null) {
            documents.clear();

            DocumentsQueue aQueue = ((HomeActivity) getActivity()).getDocumentsToUploadQueue();

            if (getType().equals(getActivity().getString(R.string.type_image))) {
                documents.addAll(aQueue.getPhotos());
            }

            if (getType().equals(getActivity().getString(R.string.type_video))) {
                documents.addAll(aQueue.getVideos());
            }
            if (emptyListTxtView != null)
                emptyListTxtView.setVisibility(documents.size() > 0 ? View.GONE : View.VISIBLE);

            // An empty queue keeps the grid visible only when the caller is a new entity;
            // otherwise the grid is hidden. Every branch hides the folder buttons, because queued
            // docs have no folders.
            if (documents.size() == 0) {
                if (callerIsNewEntity()) {
                    sectionedExpandableLayoutHelper.mRecyclerView.setVisibility(View.VISIBLE);
                    optionsWidget.hideFolderRelatedBtns();
                } else {
                    sectionedExpandableLayoutHelper.mRecyclerView.setVisibility(View.GONE);
                    optionsWidget.hideFolderRelatedBtns();
                }
            } else {
                sectionedExpandableLayoutHelper.mRecyclerView.setVisibility(View.VISIBLE);
                // Draws the queued docs at the root with a null scope.
                sectionedExpandableLayoutHelper.generateScreenWithRootOnly(documents, null);
                optionsWidget.hideFolderRelatedBtns();
            }
        }
    }

    @Override
    public void onClick(final View view) {

        final boolean isPhotoFragment = getCurrentFragmentType().equals(PhotosFragment.class);
        // Re-read on every click, so each option below acts on the current grid selection held in
        // the session.
        selectedDocs = FolderFeatureSession.selectedListFromGridItems;

        switch (view.getId()) {
            case R.id.header_home:
                ((SlidingFragmentNavigator) fragmentNavigator).toggleSlidingMenu();
                break;
            case R.id.header_back:
            case R.id.header_done:
                // Switches MODE 3 to 11 before going back, so a later onFragmentResume that reads
                // MODE takes the case 11 header branch.
                if (MODE == 3) {
                    MODE = 11;
                }
                ((SlidingFragmentNavigator) fragmentNavigator).processBackPressed();
                break;
            case R.id.header_cancel:
                ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_OpenMenuAndEmpty, this);
                ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_OpenMenuAndMultipleSelection, this);
                sectionedExpandableLayoutHelper.mSectionedExpandableGridAdapter.setEnableAllItemsSelection(false);
                toggleSelection(false);
                break;
            case R.id.header_checkmark_all:
                sectionedExpandableLayoutHelper.mSectionedExpandableGridAdapter.setEnableAllItemsSelection(true);
                break;
            case R.id.header_checkmark_none:
                sectionedExpandableLayoutHelper.mSectionedExpandableGridAdapter.setEnableAllItemsSelection(false);
                break;
            case R.id.option_1:
                Util.ignoreFileError();
                // Returns without adding anything when either the camera or the storage permission
                // check fails.
                if (!getPermissionHelper().checkCameraPermission(getView())) {
                    return;
                }
                if (!getPermissionHelper().checkStoragePermission(getView())) {
                    return;
                }
                MixpanelHelper.sendEvent(getActivity(), getType() + "s: : Add");
                // A new-entity caller opens the add dialogs directly. Otherwise the request goes
                // through the sliding menu: in action-attachments mode with no entity id and
                // false, otherwise with entityObjectId and true; the last argument is true only in
                // MODE 1.
                if (callerIsNewEntity()) {
                    if (isPhotoFragment) {
                        addPhotoToNewEntity(optionsWidget.getoption_1View());
                    } else {
                        addVideoToNewEntity(optionsWidget.getoption_1View());
                    }
                } else {
                    if (IN_ACTION_ATTACHEMENTS_MODE) {
                        ((SlidingFragmentNavigator) fragmentNavigator).selectMenuItem(isPhotoFragment ? "add a quick photo" : "add a quick video", optionsWidget.getoption_1View(), null, false, (MODE == 1));
                    } else {
                        ((SlidingFragmentNavigator) fragmentNavigator).selectMenuItem(isPhotoFragment ? "add a quick photo" : "add a quick video", optionsWidget.getoption_1View(), entityObjectId, true, (MODE == 1));
                    }
                }
                break;
            case R.id.option_2:
                MixpanelHelper.sendEvent(getActivity(), getType() + "s: : Share");
                if (selectedDocs.size() > 0) {
                    shareAttachments();
                } else {
                    DialogFactory.showError(getActivity(), "Please select the items you want to share", "Share");
                }
                break;
            case R.id.option_3:

                MixpanelHelper.sendEvent(getActivity(), getType() + "s: : Attach to");
                if (selectedDocs.size() > 0) {
                    Bundle data = new Bundle();
                    data.putString("attachmentType", getType());
                    // The selected ids travel to AttachChooseCategoryFragment together with the
                    // attachment type.
                    data.putSerializable("attachmentIds", selectedDocs.getIds());
                    fragmentNavigator.navigateTo(AttachChooseCategoryFragment.class, true, true, true, data);
                } else {
                    DialogFactory.showError(getActivity(), "Please select the items you want to attach", "Add To");
                }
                break;
            case R.id.option_4:
                MixpanelHelper.sendEvent(getActivity(), getType() + "s: : Delete");

                if (selectedDocs.size() > 0) {
                    // With an entity, the dialog offers two actions: the first listener detaches
                    // the docs from the entity, the second deletes them. With one selected photo
                    // the message reads "...delete 1 image"; with three it reads "...delete 3
                    // images".
                    if (entityObjectId != null) {
                        // A final local copy, so the listener captures the entity id as it was
                        // when the dialog opened.
                        final String entityObjectId = this.entityObjectId;

                        DialogFactory.showDetachOrDelete(getActivity(), "Delete", "Are you sure you want to delete "
                                + selectedDocs.size() + (selectedDocs.size() > 1 ? (isPhotoFragment ? " images" : " videos") : (isPhotoFragment ? " image" : " video")), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_OpenMenuAndMultipleSelection, GeneralFilteredGridFragment.this);
                                optionsWidget.isMultipleSelectionEnabled(false);
                                callDetachMultiple(entityObjectId, selectedDocs);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_BackAndMultipleSelection, GeneralFilteredGridFragment.this);
                                optionsWidget.isMultipleSelectionEnabled(false);
                                deleteSelectedDocs(isPhotoFragment);
                            }
                        });

                    } else {
                        DialogFactory.showQuestionWarning(getActivity(), "Delete", "Are you sure you want to delete "
                                + selectedDocs.size() + (selectedDocs.size() > 1 ? (isPhotoFragment ? " images" : " videos") : (isPhotoFragment ? " image" : " video")), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                optionsWidget.isMultipleSelectionEnabled(false);
                                // Without an entity, a new-entity caller only drops the docs from
                                // the local upload queue; any other caller deletes them on the
                                // server.
                                if (GeneralFilteredGridFragment.this.callerIsNewEntity()) {
                                    removeDocumentsFromQueue(selectedDocs);
                                } else {
                                    optionsWidget.isMultipleSelectionEnabled(false);
                                    deleteSelectedDocs(isPhotoFragment);
                                }
                            }
                        });
                    }
                } else {
                    DialogFactory.showError(getActivity(), "There are no attachments selected", "Delete");
                }
                break;
            case R.id.option_5:
                // Checks the session list directly, since only selected docs can be moved into a
                // folder.
                if (FolderFeatureSession.selectedListFromGridItems.size() > 0) {
                    showDialogWithFolders();
                } else {
                    DialogFactory.showError(getActivity(), "No items were selected", "New Folder");
                }
                break;
            case R.id.option_6:
                showDialogCreateFolder();
                break;
        }
    }

    @Override
    public void toggleSelection(boolean canChooseMultiple) {
        // Keeps the session flag, the fragment flag and the widget in step. Turning selection off
        // also clears both selection lists and redraws, so no checkmarks remain.
        FolderFeatureSession.canChooseMultiple = canChooseMultiple;
        isMultipleSelectionOn = canChooseMultiple;
        optionsWidget.isMultipleSelectionEnabled(canChooseMultiple);
        if (!canChooseMultiple) {
            clearSelectedDocuments();
            FolderFeatureSession.selectedListFromGridItems.clear();
            sectionedExpandableLayoutHelper.getmSectionedExpandableGridAdapter().notifyDataSetChanged();
        }
    }


    @Override
    public void onFragmentRefresh() {
        // Does nothing unless the static attach-from-gallery flag is set.
        if (MODE_ATTACH_NEW_PHOTO_FROM_ASSET_PANDA_GALLERY) {
            showOptionWidget4();
            FLAG = "notAssignedToAttachments";
            getAttachmentsWSCall(0, null);
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        ((HeaderedFragmentNavigator) fragmentNavigator).setOnMultipleSelectionListener(this);
        // Picks the header and widgets by MODE; values other than 1, 2, 3 and 11 leave them as
        // they were.
        switch (MODE) {
            case 2:
                ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_OpenMenuAndMultipleSelection, this);
                hideFilterWidget();
                showOptionWidget3();
                break;

            case 1:
                ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_OpenMenuAndMultipleSelection, this);
                showFilterWidget();
                showOptionWidget4();
                break;

            case 3:
                ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_Done, this);
                ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText("Inventory Gallery");
                if (IN_ACTION_ATTACHEMENTS_MODE) {
                    showOptionWidget3();
                    hideFilterWidget();
                } else {
                    showFilterWidget();
                    hideOptionWidget();
                }
                break;
            case 11:
                ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_BackAndMultipleSelection, this);
                hideFilterWidget();
                showOptionWidget3();
                break;
        }

        // Runs after the switch, so an entity or action id always ends with the
        // back-and-multiple-selection header, whatever the MODE.
        if (entityObjectId != null || actionObjectId != null) {
            ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_BackAndMultipleSelection, this);
        }
    }

    private void initFolderGridRecycler(View layout) {
        RecyclerView rw = (RecyclerView) layout.findViewById(R.id.folder_rw);
        sectionedExpandableLayoutHelper = new SectionedExpandableLayoutHelper(getContext(), rw, 3, this, this);
        // Captured right after the helper is built, before anything else can replace the adapter's
        // list.
        sections = sectionedExpandableLayoutHelper.mSectionedExpandableGridAdapter.getmDataArrayList();
    }

    @Override
    protected void handleAttachments(Attachments attachments, String scope) {
        // Queued local docs are added to documents first, so both screen builds below include
        // them.
        addLocalAttachments();
        this.scope = scope;
        if (sectionedExpandableLayoutHelper != null) {
            // Only that exact argument string selects the root-only path, which ignores the
            // folders in the response; a missing argument leads to the folder screen.
            String hasImages = getArguments() != null ? getArguments().getString("entity_object_has_images_") : "";
            if (hasImages != null && hasImages.contentEquals("entity has images so follow another path")) {
                if (documents.size() == 0) {
                    sectionedExpandableLayoutHelper.mRecyclerView.setVisibility(View.GONE);
                } else {
                    sectionedExpandableLayoutHelper.generateScreenWithRootOnly(documents, scope);
                }
                optionsWidget.hideFolderRelatedBtns();
            } else {
                // Stored so that updateAdapter can later rebuild the same folders with new docs.
                folders = attachments.getFolders();
                sectionedExpandableLayoutHelper.generateScreen(attachments.getFolders(), documents, scope);
            }
            // Runs only when the helper exists; the scope above is stored even when it doesn't.
            emptyListTxtView.setVisibility(documents.size() > 0 ? View.GONE : View.VISIBLE);
        }
    }


    @Override
    public void itemClickedInsideGrid(Doc doc, int position) {
        // Hands the tapped doc to the subclass under its class-name key, and the subclass decides
        // where to go.
        Bundle data = new Bundle();
        data.putSerializable(Doc.class.getCanonicalName(), doc);
        navigateTo(data);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }


    private void removeDocumentsFromQueue(Docs aDocsCollection) {

        if (getActivity() != null) {
            DocumentsQueue aQueue = ((HomeActivity) getActivity()).getDocumentsToUploadQueue();

            if (getType().equals(getActivity().getString(R.string.type_image))) {
                aQueue.getPhotos().removeAll(aDocsCollection);
            }

            if (getType().equals(getActivity().getString(R.string.type_video))) {
                aQueue.getVideos().removeAll(aDocsCollection);
            }

            displayDocumentsFromQueue();
        }
    }


    private void addPhotoToNewEntity(final View photo) {
        // The empty click listener and the new-asset option are passed to the quick-photo dialog.
        Bundle options = new Bundle();
        options.putBoolean("isNewAsset", true);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
        Util.ignoreFileError();

        if (!getPermissionHelper().checkCameraPermission(getView())) {
            return;
        }

        if (!getPermissionHelper().checkStoragePermission(getView())) {
            return;
        }
        ((HomeActivity) getActivity()).setUploadCallback(this);

        DialogFactory.showAddAQuickPhoto(getActivity(), (HomeActivity) getActivity(), photo, entityId, entityObjectId, true,
                true, true, false, false, onClickListener);
    }


    private void addVideoToNewEntity(View video) {

        ((HomeActivity) getActivity()).setUploadCallback(this);
        MixpanelHelper.sendEvent(getActivity(), "Favorites : Add quick video");
        DialogFactory.showAddAVideo(getActivity(), true, this, entityObjectId, video);
    }

    @Override
    public void folderTitleClicked(FolderSection folderSection, boolean isExpanded, int pos) {
        this.selectedFolderSection = folderSection;
        if (!isExpanded) {
            // A collapse is redrawn only when mRecyclerView.isComputingLayout() returns false.
            if (!sectionedExpandableLayoutHelper.mRecyclerView.isComputingLayout()) {
                sectionedExpandableLayoutHelper.updateCloseFolder((LinkedHashMap<FolderSection, List<Doc>>) sectionedExpandableLayoutHelper.getCurrentMapDataFolderToDoc(FolderFeatureSession.globalScope));
            }
        } else {
            LinkedHashMap<FolderSection, List<Doc>> oldMapDataFolderToDoc = (LinkedHashMap<FolderSection, List<Doc>>) sectionedExpandableLayoutHelper.getCurrentMapDataFolderToDoc(FolderFeatureSession.globalScope);
            HashMap<String, FolderSection> mapDataStringToFolder = (HashMap<String, FolderSection>) sectionedExpandableLayoutHelper.getCurrentMapStringToFolder(FolderFeatureSession.globalScope);
            if (!CollectionUtils.isNullOrEmpty(oldMapDataFolderToDoc.get(folderSection))) {
                sectionedExpandableLayoutHelper.updateExpandFolderLocal(folderSection, oldMapDataFolderToDoc);
            } else {
                if (checkIfEntityAssignedFilterPresent) {
                    getAttachmentsFolderDetailsWSCall(assignedFilterentityId, folderSection.getFolderId(), this, "Assigned");
                } else {
                    getAttachmentsFolderDetailsWSCall("", folderSection.getFolderId(), this, FolderFeatureSession.globalScope);
                }
            }
        }
    }

    private void addLocalAttachments() {
        // In action-attachments mode the local docs come from the action attachments; otherwise
        // the photos or videos of the upload queue are added, depending on the type.
        if (IN_ACTION_ATTACHEMENTS_MODE) {
            addLocalActionAttachements();
        } else {

            final HomeActivity homeActivity = (HomeActivity) getActivity();
            final DocumentsQueue aQueue = homeActivity.getDocumentsToUploadQueue();

            if (getType().equals(getActivity().getString(R.string.type_image))) {
                documents.addAll(aQueue.getPhotos());
            }

            if (getType().equals(getActivity().getString(R.string.type_video))) {
                documents.addAll(aQueue.getVideos());
            }

            emptyListTxtView.setVisibility(documents.size() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void refreshAdapter() {
        // Redraws with the data the adapter already holds; it builds nothing new.
        if (sectionedExpandableLayoutHelper.mSectionedExpandableGridAdapter != null) {
            sectionedExpandableLayoutHelper.mSectionedExpandableGridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only ever makes the grid visible, never hides it, and only for a non-empty list. The adapter
     * gets the helper's list back (another grid's adapter may have replaced the shared list), with
     * the last load's folders, closed, and the given docs at the root.
     */
    @Override
    protected void updateAdapter(Docs attachments) {
        if (sectionedExpandableLayoutHelper.mSectionedExpandableGridAdapter != null) {
            if (sectionedExpandableLayoutHelper.mRecyclerView.getVisibility() == View.GONE) {
                if (!attachments.isEmpty()) {
                    sectionedExpandableLayoutHelper.mRecyclerView.setVisibility(View.VISIBLE);
                }
            }
            sectionedExpandableLayoutHelper.mSectionedExpandableGridAdapter.setmDataArrayList(sections);
            sectionedExpandableLayoutHelper.generateScreen(folders, attachments, scope);
            sectionedExpandableLayoutHelper.mSectionedExpandableGridAdapter.notifyDataSetChanged();
        }
    }

    private List<Doc> generateDocsFromAttachment(Attachments a) {
        // Makes one Doc per attachment, in the same order as the attachment list.
        List<Doc> docs = new ArrayList<>();
        for (Attachment attachment : a.getAttachmentList()) {
            docs.add(new Doc(attachment));
        }
        return docs;
    }

    @Override
    List<Doc> getSelectedDocs() {
        selectedDocs = FolderFeatureSession.selectedListFromGridItems;
        return selectedDocs;
    }


    @Override
    public void onRemoveAttachmentsFromFolderDone(GsonFolderMessageResponse response) {

    }

    @Override
    public void onUpdateAttachmentFolderDone(GsonCreateFolder folder) {
        // Renaming or updating a folder reloads the unfiltered grid so the change shows up.
        getAttachmentsWSCall(0, null);
    }

    @Override
    public void onDeleteFolderDone(GsonCreateFolder folder) {
        getAttachmentsWSCall(0, null);
    }

    @Override
    public void onAddAttachmentsToFolderDone(GsonFolderMessageResponse response) {
        getAttachmentsWSCall(0, null);
    }


    /**
     * EventBus delivers this on the main thread; it rebuilds documents from the action attachments
     * and redraws through updateAdapter, which brings back the stored folders.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEvent(ActionAttachement attachement) {
        documents.clear();
        addLocalActionAttachements();
        emptyListTxtView.setVisibility(documents.size() > 0 ? View.GONE : View.VISIBLE);
        updateAdapter(documents);
    }

    @Override
    public void onLoadFolderDetailsDone(final Attachments attachment, String folder) {
        // Returns the grid to single selection, converts the fetched attachments to Docs and
        // expands the folder saved by folderTitleClicked, using the helper's current global-scope
        // maps.
        FolderFeatureSession.canChooseMultiple = false;
        LinkedHashMap<FolderSection, List<Doc>> oldMapDataFolderToDoc = (LinkedHashMap<FolderSection, List<Doc>>) sectionedExpandableLayoutHelper.getCurrentMapDataFolderToDoc(FolderFeatureSession.globalScope);
        HashMap<String, FolderSection> mapDataStringToFolder = (HashMap<String, FolderSection>) sectionedExpandableLayoutHelper.getCurrentMapStringToFolder(FolderFeatureSession.globalScope);
        sectionedExpandableLayoutHelper.updateExpandFolder(folder, generateDocsFromAttachment(attachment), selectedFolderSection, mapDataStringToFolder, oldMapDataFolderToDoc);
    }

    @Override
    public void onUpdateCompleted() {
        super.onUpdateCompleted();
    }

    @Override
    public void onUploadCompleted(String uploadName) {
        super.onUploadCompleted(uploadName);
    }
}
