/*
 * Shows video documents in a filtered grid. Tapping a video opens VideoPlayerFragment, and a
 * delete request returned from the player through onUpdate deletes that attachment. Folder
 * deletion and long clicks are left empty here. Two EventBus subscribers receive entity objects
 * picked elsewhere and attach documents to them. Registration happens in onCreate and is removed
 * in onDestroy.
 */
package com.drarovo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Pair;

import com.drarovo.R;
import com.drarovo.data.model.Doc;
import com.drarovo.fragments.common.GeneralFilteredFragment;
import com.drarovo.fragments.common.GeneralFilteredGridFragment;
import com.drarovo.fragments.gridfolder.FolderSection;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.utils.PermissionUtil;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideosFragment extends GeneralFilteredGridFragment {

    private static final String TAG = VideosFragment.class.getSimpleName();

    public VideosFragment() {
        // Required empty public constructor
    }

    @Override
    public Class getCurrentFragmentType() {
        return getClass();
    }

    @Override
    public void deleteFolder(FolderSection folder, int position) {

    }

    @Override
    public void itemLongClickInsideGrid(Doc doc, int position) {

    }

    @Override
    public void navigateTo(Bundle bundle) {
        // Adds the entity id to the bundle before opening the player.
        bundle.putString("entity", entityId);
        // The fourth flag is true only when GeneralFilteredFragment.MODE is 1.
        fragmentNavigator.navigateTo(VideoPlayerFragment.class, true, true, (GeneralFilteredFragment.MODE == 1 ? true : false), bundle);
    }

    @Override
    public String getType() {
        return getActivity().getString(R.string.type_video);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // entityObjectId is reset to null when the "entity_object" argument is missing, so a value
        // left from earlier is not reused.
        if (getArguments() != null && getArguments().containsKey("entity_object")) {
            entityObjectId = getArguments().getString("entity_object");
        } else {
            entityObjectId = null;
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);

        // optionsWidget may be null, so the folder buttons are only hidden when it exists.
        if (optionsWidget != null) {
            optionsWidget.hideFolderRelatedBtns();
        }

        // The adapter is fed only when documents exist; with an empty list only the empty-list
        // label is shown.
        if (documents.size() > 0) {
            updateAdapter(documents);
        }
        emptyListTxtView.setVisibility(documents.size() > 0 ? View.GONE : View.VISIBLE);
        refreshOptionsWidget(PermissionUtil.ATTACHEMENT_PERMISSION_TYPE.VIDEOS);
        return layout;

    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Doc doc) {
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText(getActivity().getString(R.string.header_text_videos));
        // The adapter is refreshed on every resume, after the header text is set.
        refreshAdapter();
    }

    @Override
    public void itemLongClickFolderTitle(FolderSection folder, int position) {

    }

    @Override
    public void onUpdate(Bundle data) {
        // getBoolean returns false when the key is absent, so only a bundle from
        // VideoPlayerFragment.doDelete triggers a delete.
        if (data != null && data.getBoolean("toDeleteVideo")) {
            callDelete(data.getString("attachmentId"));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Map.Entry<String[], ArrayList<EntityObject>> entry) {
        // The document ids from the key are stored in docsToAttach before the attach call.
        docsToAttach = entry.getKey();
        ArrayList<EntityObject> entityObjects = entry.getValue();
        ArrayList<String> toAtach = new ArrayList<>();
        for (EntityObject item : entityObjects) {
            toAtach.add(item.getId());
        }
        // Attach runs only when at least one entity object was received.
        if (!toAtach.isEmpty()) {
            callAttachToEntityObjects(toAtach);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Pair<String, ArrayList<EntityObject>> attachmentIdAndEntityObjects) {
        // Only the entity list's ids are collected here; the attachment id is taken from the
        // pair's first value.
        ArrayList<EntityObject> entityObjects = attachmentIdAndEntityObjects.second;
        ArrayList<String> toAtach = new ArrayList<>();
        for (EntityObject item : entityObjects) {
            toAtach.add(item.getId());
        }
        // Unlike the Map.Entry handler, this calls attach even when the list is empty, passing the
        // attachment id from the pair.
        callAttachToEntityObjects(attachmentIdAndEntityObjects.first, toAtach);
    }

}
