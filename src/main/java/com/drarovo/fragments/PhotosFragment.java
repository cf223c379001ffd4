/*
 * Shows the image attachments of an entity or entity object as a folder grid, and lets the user
 * attach, rename or delete them. Clicks, long clicks and folder actions from the inherited grid
 * arrive through the overridden callbacks, which open dialogs or call the inherited web-service
 * helpers. Those helpers then refresh the shared `documents` list and its adapter. EventBus events
 * for new attachments, document updates and bulk attach requests change the same list, so
 * registration in `onCreate` must stay paired with unregistration in `onDestroy`. The inherited
 * `bundle`, together with `entityObjectId` and the static `GeneralFilteredFragment` flags, decides
 * which mode each callback runs in.
 */
package com.drarovo.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.drarovo.R;
import com.drarovo.data.interfaces.INewAssetPhotos;
import com.drarovo.data.model.Doc;
import com.drarovo.data.model.Docs;
import com.drarovo.data.model.DocumentAction;
import com.drarovo.fragments.base.EntityDetailBaseFragment;
import com.drarovo.fragments.common.GeneralFilteredFragment;
import com.drarovo.fragments.common.GeneralFilteredGridFragment;
import com.drarovo.fragments.gridfolder.FolderSection;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.permission.DocumentPermissionHelper;
import com.drarovo.sdk.ApiWebService;
import com.drarovo.sdk.data.dao.Attachment;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.webservice.calls.callback.Callback;
import com.drarovo.ui.tag.fragments.PhotoTagFragment;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.ui.widgets.MaterialProgressFactory;
import com.drarovo.utils.CollectionUtils;
import com.drarovo.utils.DialogFactory;
import com.drarovo.utils.PermissionUtil;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhotosFragment extends GeneralFilteredGridFragment {
    private static final String TAG = "PhotosFragment";
    public static final String ADD_QUICK_PHOTO_FROM_DRAROVO_GALLERY = "ADD_QUICK_PHOTO_FROM_DRAROVO_GALLERY";
    /**
     * Sends the rename request for one attachment and uses the hosting activity as the callback's
     * context. Once the call completes, `onLoadDone` reloads the attachment list so the grid picks
     * up the new name; it does this without checking `success`.
     */
    private void callUpdateAttachementName(final String newName, final Doc item)
    {
        ApiWebService.Attachments.executeRenameAttachment(true, item.getId(), newName, new Callback<Attachment>(){

            @Override
            public Context getApplicationContext()
            {
                return getActivity();
            }

            @Override
            public void onError(final String errorMessage, final int errorCode)
            {
                // Server errors appear as a dialog on the activity rather than as a toast.
                DialogFactory.showError(getApplicationContext(),errorMessage);
            }

            @Override
            public void showProgress(final boolean show)
            {
                if (show)
                {
                    MaterialProgressFactory.show(getApplicationContext(), "Renaming image...");
                }
                else
                {
                    MaterialProgressFactory.hide();
                }
            }

            @Override
            public void onLoadDone(final boolean success, final Attachment attachment)
            {
                // The list is fetched again from offset 0, and the changed item is not patched in
                // place.
                getAttachmentsWSCall(0,null );
            }
        });
    }

    /**
     * `getClass()` returns the runtime type, so a subclass reports itself and not
     * `PhotosFragment`.
     */
    @Override public Class<? extends Fragment> getCurrentFragmentType()
    {
        return getClass();
    }

    /**
     * Passes this fragment to the inherited delete call, which reports back through this fragment.
     */
    private void makeCallToDeleteFolderName(final int folderId)
    {
        deleteAttachmentsFolderWSCall(folderId, PhotosFragment.this);
    }

    private void makeCallToUpdateFolderName(final int folderId, final String name)
    {
        updateAttachmentsFolderWSCall(folderId, name, PhotosFragment.this);
    }

    /**
     * The folder is only deleted after the user confirms in the dialog. The section index is not
     * needed for this.
     */
    @Override public void deleteFolder(FolderSection folder, int section)
    {
        showDeleteFolderDialogue(folder);
    }

    @Override public String getType()
    {
        return getActivity().getString(R.string.type_image);
    }

    /**
     * Chooses the header menu of the tag screen by checking whether an `EntityDetailBaseFragment`
     * is registered under its simple class name. If one is, the menu is back plus make-default;
     * otherwise it is back plus add-tag. The tag screen opens view-only for a new entity or while
     * the static attachments-mode flag is set.
     */
    @Override public void navigateTo(Bundle bundle)
    {
        LogService.log(TAG, "navigateTo");
        Fragment detailFragment =
            getActivity().getSupportFragmentManager().findFragmentByTag(EntityDetailBaseFragment.class.getSimpleName());
        bundle.putInt("fm", detailFragment != null ? HeaderMenu.Config_BackAndMaKeDefault : HeaderMenu.Config_BackAndAddTag);
        bundle.putBoolean("MODE_NEW_ENTITY", callerIsNewEntity());
        bundle.putBoolean("MODE_ONLY_VIEW",
            callerIsNewEntity() || ALLOW_ATTACHEMENTS_ACTION_ATTACHEMENTS_MODE);
        bundle.putString("entity_object", entityObjectId);
        bundle.putString("entity", entityId);
        fragmentNavigator.navigateTo(PhotoTagFragment.class, true, true,
            GeneralFilteredFragment.MODE == 1, bundle);
    }
    /**
     * Used when the caller is still a new entity. The host, which must implement `INewAssetPhotos`
     * or this cast throws, records the id for attaching later. The first matching document is then
     * dropped from the grid.
     */
    private void prepareForAttach(final Doc item, int position)
    {
        ((INewAssetPhotos) getContext()).onFutureAttach(item.getId());
        for (Doc attachment : documents)
        {
            if (attachment != null && attachment.getId() != null && attachment.getId().equals(item.getId()))
            {
                documents.remove(attachment);
                updateAdapter(documents);
                // Leaving the loop right after the removal prevents the for-each iterator from
                // moving on over a modified list, which would throw
                // `ConcurrentModificationException`.
                break;
            }
        }
    }

    /**
     * Runs on the main thread when an `Attachment` is posted. It bumps the host's counter, then
     * removes the first local document with the same id; the early `break` protects the iterator
     * in the same way as in `prepareForAttach`.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) public void onEvent(Attachment attachment)
    {
        ((INewAssetPhotos) getActivity()).incCounter();
        for (Doc attachmentEntry : documents)
        {
            if (attachmentEntry.getId().equals(attachment.getId()))
            {
                documents.remove(attachmentEntry);
                refreshAdapter();
                break;
            }
        }
    }

    private void attachImage(Doc item)
    {
    }

    /**
     * While the shared `MODE` equals 3, a click attaches the image instead of taking the default
     * grid action. A new entity defers the attach through `prepareForAttach`. An existing entity
     * sends an attach request at once, with `entityObjectId` as a one-element target list.
     */
    @Override public void itemClickedInsideGrid(Doc item, int section)
    {
        LogService.log(TAG, "onItemClick  MODE : " + GeneralFilteredFragment.MODE);
        if (GeneralFilteredFragment.MODE == 3)
        {
            if (callerIsNewEntity())
            {
                prepareForAttach(item, section);
            }
            else
            {
                ArrayList<String> attachExistent = new ArrayList<String>();
                attachExistent.add(entityObjectId);
                callAttachToEntityObjects(item.getId(), attachExistent, fragmentNavigator);
            }
        }
        else
        {
            super.itemClickedInsideGrid(item, section);
        }
    }

    /**
     * A long press offers a rename only when all of these hold: the fragment is outside
     * attachment-action mode, the caller is not a new entity, the item is non-null, and
     * `DocumentPermissionHelper` allows editing that image for `entityId`.
     */
    @Override public void itemLongClickInsideGrid(Doc item, int itemPosition)
    {
        if (!GeneralFilteredFragment.IN_ACTION_ATTACHEMENTS_MODE && !callerIsNewEntity())
        {
            if (item != null)
            {
                if (DocumentPermissionHelper.canEditImage(item, entityId))
                {
                    showImageRenameDialogue(item);
                }
            }

        }
    }

    /**
     * Folder renaming is not available while the caller is still a new entity.
     */
    @Override public void itemLongClickFolderTitle(FolderSection folder, int section)
    {
        if (!callerIsNewEntity())
        {
            showFolderRenameDialogue(folder);
        }
    }

    /**
     * Picks one of two loading paths. For example, with `entity_object` "42" and the marker string
     * set exactly as compared below, the attachments of object "42" are fetched directly and the
     * base `postCreate` is skipped. Any other bundle falls through to `super.postCreate()`.
     */
    @Override protected void postCreate()
    {
        boolean hasDocs = true;
        if (bundle != null && !callerIsNewEntity())
        {
            entityObjectId = bundle.getString("entity_object");
            // `objectId` is "" when no object id is present, so the checks and the web call below
            // never receive null.
            String objectId = TextUtils.isEmpty(entityObjectId) ? "" : entityObjectId;
            // An entity object that already has images loads its attachments directly
            if (!TextUtils.isEmpty(objectId)
                && bundle.getString("entity_object_has_images_") != null)
            {
                // The match is exact and case-sensitive. A non-null marker with any other text
                // leaves `hasDocs` true.
                if (bundle.getString("entity_object_has_images_")
                    .equals("entity has images so follow another path"))
                {
                    getAttachmentsWSCallWithEntityObject(0,objectId, null);
                    hasDocs = false;
                }
            }
        }
        if (hasDocs)
        {
            super.postCreate();
        }
    }

    /**
     * The base class inflates the view first, because `documents`, `optionsWidget` and
     * `emptyListTxtView` are used just after. Documents that are already loaded are pushed to the
     * adapter straight away.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        refreshOptionsWidget(PermissionUtil.ATTACHEMENT_PERMISSION_TYPE.IMAGES);
        showImagesFromAnAction();
        if(documents.size() > 0)
        {
            updateAdapter(documents);
        }

        // The empty-list text shows only when `documents` has no entries. It is evaluated after
        // `showImagesFromAnAction`, which may have hidden it.
        emptyListTxtView.setVisibility(documents.size() > 0 ? View.GONE : View.VISIBLE);
        return view;
    }



    /**
     * Applies a delete or an update to a copy of the list. Every entry with the posted doc's id is
     * removed from the copy while the loop reads the original, so nothing is removed from the list
     * being iterated. An update then appends the new version at the end. For example, [a, b, c]
     * updated with b' becomes [a, c, b'], and a delete of b gives [a, c]. Other action types are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) public void onEvent(DocumentAction action)
    {
        if (action.action == DocumentAction.ACTION_DELETE_DOC || action.action == DocumentAction.ACTION_UPDATE_DOC)
        {
            LogService.log(TAG, "" + documents.size());
            Docs newSet = new Docs(documents);
            for (int i = 0; i < documents.size(); i++)
            {
                Doc doc = documents.get(i);
                if (doc.getId().equals(action.doc.getId()))
                {
                    newSet.remove(doc);
                }
            }
            if (action.action == DocumentAction.ACTION_UPDATE_DOC)
            {
                newSet.add(action.doc);
            }
            documents = newSet;
            // `documents` keeps the unfiltered set, and only the adapter receives the filtered
            // view.
            updateAdapter(filterDocs(newSet));
        }
    }

    /**
     * Cuts a display name at the first occurrence of ".jpeg", ".jpg" or ".png", checked in that
     * order. The match is case-sensitive. "cat.jpeg" becomes "cat", "a.jpg.png" becomes "a", and
     * "photo.JPG" is unchanged. If the cut leaves an empty string, as with ".png", or the input is
     * null or empty, the original text is returned.
     */
    private String processImageNameNoExtension(final String text){
        String filename = "";
        String ext = ".png";
        String ext2 = ".jpg";
        String ext3 = ".jpeg";
        if(!TextUtils.isEmpty(text))
        {
            if (text.contains(ext3))
            {
                filename = text.substring(0, text.indexOf(ext3));
            }
            else if (text.contains(ext2))
            {
                filename = text.substring(0, text.indexOf(ext2));
            }
            else    if (text.contains(ext))
            {
                filename = text.substring(0, text.indexOf(ext));
            }
        }
        return TextUtils.isEmpty(filename) ? text : filename;
    }

    /**
     * Sets the header text, then adopts any fragment arguments as `bundle`. When `backFromDelete`
     * is 1, the list is reloaded from offset 0. The footer is hidden before the base resume logic
     * runs.
     */
    @Override
    public void onFragmentResume()
    {
        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText(getActivity().getString(R.string.header_text_images));
        if (getArguments() != null)
        {
            bundle = getArguments();
        }
        if (bundle != null && bundle.containsKey("backFromDelete") && bundle.getInt("backFromDelete") == 1)
        {
            getAttachmentsWSCall(0,null );
        }
        fragmentNavigator.setFooterMenuVisibility(false);
        super.onFragmentResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (bundle != null && bundle.containsKey("entity_object"))
        {
            EntityDetailBaseFragment.REFRESH_ATTACHEMENTS = true;
            entityObjectId = bundle.getString("entity_object");
        }
        else
        {
            entityObjectId = null;
        }
        EventBus.getDefault().register(PhotosFragment.this);
    }

    @Override public void onDestroy()
    {
        EventBus.getDefault().unregister(PhotosFragment.this);
        super.onDestroy();
    }

    /**
     * A bundle carrying `backFromDelete` triggers deletion of the attachment named by
     * `attachmentId`. Other updates are only logged.
     */
    @Override
    public void onUpdate(final Bundle bundle)
    {
        LogService.log(TAG, "-- PhotosFragment.onUpdate()");
        if (bundle != null && bundle.containsKey("backFromDelete"))
        {
            String attachmentId = bundle.getString("attachmentId");
            callDelete(attachmentId);
        }
    }

    @Override
    public void onClick(final View v)
    {
        super.onClick(v);
    }

    /**
     * Handles a bulk attach request. The key holds the ids of the documents to attach and is kept
     * in `docsToAttach` for the inherited call. The value lists the target entity objects, and
     * their ids are collected. No request is sent when that list is empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) public void onEvent(Map.Entry<String[], ArrayList<EntityObject>> pair)
    {
        docsToAttach = pair.getKey();
        ArrayList<EntityObject> entityObjects = pair.getValue();
        ArrayList<String> entityObjectsIds = new ArrayList<String>();
        for (EntityObject entityObject : entityObjects)
        {
            entityObjectsIds.add(entityObject.getId());
        }
        if (!entityObjectsIds.isEmpty())
        {
            callAttachToEntityObjects(entityObjectsIds);
        }


    }

    /**
     * The dialog cannot be dismissed by tapping outside it, so only Delete or Cancel closes it.
     * Deletion runs only from the positive button.
     */
    private void showDeleteFolderDialogue(final FolderSection folder) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("Delete Folder");
        alert.setMessage("Are you sure you want to delete the folder?");
        alert.setCancelable(false);
        alert.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                makeCallToDeleteFolderName(folder.getFolderId());
            }
        });
        alert.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
        alert.show();
    }

    /**
     * Builds a rename dialog with a full-size `EditText` filled with the current folder name. An
     * empty entry sends no request and shows a toast.
     */
    private void showFolderRenameDialogue(final FolderSection folder) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("Update Folder name");
        alert.setMessage("Change the filename below and save");
        final EditText input = new EditText(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        input.setText(folder.getName());
        alert.setView(input);
        alert.setCancelable(false);
        alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String name = input.getText().toString();
                if(!TextUtils.isEmpty(name)) {
                    makeCallToUpdateFolderName(folder.getFolderId(), name);
                    dialog.cancel();
                } else {
                    LogService.toast(getActivity(), "Please enter a valid filename");
                }
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert.show();
    }

    /**
     * Works like the folder dialog, but the field is prefilled with the name minus its image
     * extension. Saving sends nothing when the document has no id or the entered name is empty.
     */
    private void showImageRenameDialogue(final Doc doc) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("Update photo name");
        alert.setMessage("Change the filename below and save");
        final EditText input = new EditText(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        String name = processImageNameNoExtension(doc.getName());
        input.setText(name);
        alert.setView(input);
        alert.setCancelable(false);
        alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (!TextUtils.isEmpty(doc.getId()))
                {
                    String name = input.getText().toString();
                    if(!TextUtils.isEmpty(name)) {
                        callUpdateAttachementName(name, doc);
                        dialog.cancel();
                    } else {
                        LogService.toast(getActivity(), "Please enter a valid filename");
                    }
                }
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert.show();
    }

    /**
     * Applies only when the arguments contain `ACTION_OBJECT_ID`. The two checks below are
     * mutually exclusive. With no related images, the options widget shows add, delete and share.
     * Otherwise those images are laid out as a single root section labelled "Assigned", and the
     * empty text is hidden.
     */
    private void showImagesFromAnAction()
    {
        if (getArguments() != null)
        {
            if (getArguments().containsKey("ACTION_OBJECT_ID"))
            {
                if (CollectionUtils.isNullOrEmpty(imagesRelatedToAction))
                {
                    optionsWidget.setVisibility(View.VISIBLE);
                    optionsWidget.displayAddDeleteAndShare();
                }
                if (!CollectionUtils.isNullOrEmpty(imagesRelatedToAction))
                {
                    // This step is skipped if the layout helper is not yet set, and the grid then
                    // keeps its current content.
                    if (sectionedExpandableLayoutHelper != null)
                    {
                        sectionedExpandableLayoutHelper.generateScreenWithRootOnly(imagesRelatedToAction, "Assigned");
                        emptyListTxtView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Refreshes once after a quick photo is added from the gallery. Removing the key stops later
     * resumes from repeating the refresh.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(bundle != null && bundle.containsKey(ADD_QUICK_PHOTO_FROM_DRAROVO_GALLERY)) {
            onFragmentRefresh();
            bundle.remove(ADD_QUICK_PHOTO_FROM_DRAROVO_GALLERY);
        }
    }



}
