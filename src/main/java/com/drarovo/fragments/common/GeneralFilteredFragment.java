/*
 * Abstract base fragment that lists attachments of one type, given by getType(), and lets the user
 * search, filter, share, attach, detach and delete them. onCreate stores the arguments bundle, and
 * postCreate reads it to pick one of three set-ups: an entity object, an action object, or a new
 * entity that is not yet saved. Each request goes through AttachmentPresenter with this fragment
 * as the callback; onLoadAttachmentsDone filters the response into documents and passes it to the
 * subclass's updateAdapter. The static fields FLAG, MODE, IN_ACTION_ATTACHEMENTS_MODE and
 * selectedDocs are shared by every instance, and initView must run before any method that touches
 * the widgets.
 */
package com.drarovo.fragments.common;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.activities.HomeActivity;
import com.drarovo.activities.SessionGeneralClass;
import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.data.model.Doc;
import com.drarovo.data.model.Docs;
import com.drarovo.data.model.UploadCallback;
import com.drarovo.fragments.NotesFragment;
import com.drarovo.fragments.adapter.ActionGridAdapter;
import com.drarovo.fragments.base.BaseFragment;
import com.drarovo.fragments.base.EntityListBaseFragment;
import com.drarovo.fragments.gridfolder.FolderFeatureSession;
import com.drarovo.fragments.navigation.FragmentNavigationListener;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.fragments.navigation.SlidingFragmentNavigator;
import com.drarovo.presenters.AttachmentPresenter;
import com.drarovo.presenters.CommonPresenter;
import com.drarovo.sdk.data.dao.ActionAttachement;
import com.drarovo.sdk.data.dao.AttachedToObject;
import com.drarovo.sdk.data.dao.Attachment;
import com.drarovo.sdk.data.dao.Attachments;
import com.drarovo.sdk.data.dao.User;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.ClearableEdittextNew;
import com.drarovo.ui.UiTemplateData;
import com.drarovo.ui.widgets.FilterWidget;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.ui.widgets.OptionsWidget;
import com.drarovo.utils.ActionAttachementManager;
import com.drarovo.utils.CollectionUtils;
import com.drarovo.utils.DialogFactory;
import com.drarovo.utils.PermissionUtil;
import com.drarovo.utils.Util;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses supply the attachment type, the fragment class, adapter updates, the selected docs
 * and raw attachment handling; this class answers the widget, upload and presenter callbacks.
 */
public abstract class GeneralFilteredFragment extends BaseFragment implements FilterWidget.OnFilterListener, HeaderMenu.OnMultipleSelectionHandler, AdapterView.OnItemClickListener, UploadCallback, BaseFragment.RefreshUIInterface, CommonPresenter.OnAttachmentsWebserviceCallbacks, BaseFragment.OnBackPressed {

    /**
     * Values for the static MODE; of these, only MODE_ADD_TO_NEW_ENTITY_DOCS is tested here, and
     * it stops the search listener from making a request.
     */
    public static final int MODE_ALL_DOCS = 1;
    public static final int MODE_VIEW_ENTITY_DOCS = 2;
    public static final int MODE_CHOOSE_FROM_ASSET_GALLERY = 3;
    public static final int MODE_ATTACH_NEW_PHOTO_FROM_ASSET_PANDA_GALLERY = 8;
    public static final int MODE_ADD_TO_NEW_ENTITY_DOCS = 11;
    /**
     * Values for the static FLAG; filterByEntityObject tests only the assigned and not-assigned
     * values, and only when entityObjectId is set.
     */
    public static final String FLAG_ALL = "allAttachments";
    public static final String FLAG_ASSIGNED_TO = "assignedToAttachments";
    public static final String FLAG_NOT_ASSIGNED_TO = "notAssignedToAttachments";
    /**
     * Static, so a selection made in one instance is visible to every other until
     * clearSelectedDocuments runs.
     */
    protected static Docs selectedDocs = new Docs();
    public static String FLAG = FLAG_ALL;
    /**
     * Set true by postCreate when the bundle has ACTION_OBJECT_ID; onDestroy resets it only in the
     * instance that holds an actionObjectId. While true, the search header stays hidden and the
     * option widgets are held back.
     */
    public static boolean IN_ACTION_ATTACHEMENTS_MODE = false;
    public static int MODE;
    /**
     * Read from the bundle's ALLOW_NEW_ATTACHEMENT, which defaults to false; it lets the option
     * widgets show even in action mode.
     */
    protected boolean ALLOW_ATTACHEMENTS_ACTION_ATTACHEMENTS_MODE = false;
    public static final String ATTACHMENT_ID = "attachmentId";
    public static final String ATTACHMENT_IDS = "attachmentIds";
    ClearableEdittextNew searchHeader;
    /**
     * Non-null only in action mode; together with entityObjectId it picks the header layout in
     * onFragmentResume.
     */
    protected String actionObjectId;
    protected OptionsWidget optionsWidget;
    protected FilterWidget filterWidget;
    protected boolean isMultipleSelectionOn;
    protected String entityId;
    protected TextView emptyListTxtView;
    /**
     * Ids used by callAttachToEntityObjects(ArrayList), so it must be set before that call;
     * onAttachDone sets it back to null.
     */
    protected String[] docsToAttach;
    /**
     * Null means the list is not tied to one entity object; an empty bundle value is stored as "",
     * which still counts as set for filtering and for refreshOptionsWidget.
     */
    protected String entityObjectId;
    /**
     * The last full response, kept before any filtering.
     */
    protected Attachments allUnfilteredAttachements;
    /**
     * Docs passed in with an action; when it holds any, postCreate skips its final fetch.
     */
    protected Docs imagesRelatedToAction;
    /**
     * The working list handed to updateAdapter. Some methods replace this instance with a new
     * Docs, while filterByEntityObject and filterTempAttachments (on an empty id list) empty it in
     * place, so a reference held elsewhere can go stale.
     */
    protected Docs documents = new Docs();
    /**
     * Arguments captured in onCreate; postCreate, callerIsNewEntity and allowQueryAttachments read
     * it.
     */
    protected Bundle bundle = null;
    public static final String DOC_POSITION = "DOC_POSITION";
    public static boolean MAKE_WS_CALL = true;
    private GridView actionScreenGridView;
    /**
     * Copy of entityObjectId taken in postCreate; the NotesFragment branch at the end of
     * postCreate uses it.
     */
    private String entityObjectIdTemp;

    public String getEntityObjectId() {
        return entityObjectId;
    }

    public void setEntityObjectId(String entityObjectId) {
        this.entityObjectId = entityObjectId;
    }

    /**
     * Runs a search request with the typed text when the keyboard's search action fires, unless
     * MODE is MODE_ADD_TO_NEW_ENTITY_DOCS. It returns true to consume the search action and false
     * for every other action.
     */
    private final TextView.OnEditorActionListener search_listener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(final TextView v, final int actionId,
                                      final KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (MODE != MODE_ADD_TO_NEW_ENTITY_DOCS)
                    getAttachmentsWSCall(searchHeader.editText.getText().toString());

                return true;
            }
            return false;
        }
    };

    /**
     * Configures the search header. The scan and filter buttons are hidden, and the header shows
     * only outside action mode and when the caller is not a new entity. The clear button empties
     * the text and reloads the full list.
     */
    protected void setSearcBarStuff(final View view) {
        searchHeader = (ClearableEdittextNew) view.findViewById(R.id.searchWidget);

        // Zeroing both the maximum width and the layout width means the invisible scan button
        // takes no room in the row.
        searchHeader.scanButton.setMaxWidth(0);

        searchHeader.scanButton.getLayoutParams().width = 0;
        searchHeader.scanButton.setVisibility(View.INVISIBLE);

        searchHeader.filterButton.setVisibility(View.GONE);
        searchHeader.setVisibility(View.GONE);
        if (!IN_ACTION_ATTACHEMENTS_MODE && !callerIsNewEntity())
            searchHeader.setVisibility(View.VISIBLE);

        searchHeader.editText.setImeActionLabel(getString(R.string.search),
                EditorInfo.IME_ACTION_SEARCH);
        searchHeader.setOnEditorActionListener(search_listener);

        searchHeader.clearEdtBtn.setOnClickListener(v -> {
            // The clear button acts only while the header is visible; for a new entity it clears
            // the text without sending a request.
            if (searchHeader.visible) {
                searchHeader.editText.setText("");
                if (!callerIsNewEntity()) getAttachmentsWSCall(0, null);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // postCreate depends on this bundle, so onCreate must run before it.
        bundle = getArguments();
    }

    /**
     * Binds the widgets and gives the filter widget the subclass type. Until this runs those
     * fields are null, so the filter, empty-message and grid methods below depend on it.
     */
    void initView(View view) {
        optionsWidget = (OptionsWidget) view.findViewById(R.id.OptionsWidget);
        filterWidget = (FilterWidget) view.findViewById(R.id.FilterWidget);
        filterWidget.setType(getType());
        emptyListTxtView = (TextView) view.findViewById(R.id.empty_list_message);
        actionScreenGridView = (GridView) view.findViewById(R.id.gridview_actions);
    }

    /**
     * Type string compared against each attachment's type: case-insensitively in most places, but
     * with exact case in filterAttachementsNotAttachedToEntityObject.
     */
    protected abstract String getType();

    void hideFilterWidget() {
        filterWidget.setVisibility(View.GONE);
    }

    /**
     * Only the header home button is handled, and it opens or closes the sliding menu; this
     * assumes the navigator is a SlidingFragmentNavigator.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_home:
                ((SlidingFragmentNavigator) fragmentNavigator).toggleSlidingMenu();
                break;
        }
    }


    void hideOptionWidget() {
        optionsWidget.setVisibility(View.GONE);
    }

    void showFilterWidget() {
        filterWidget.setVisibility(View.VISIBLE);
    }

    /**
     * In action mode the buttons appear only when the bundle allowed new attachments; otherwise
     * the widget is left as it was.
     */
    void showOptionWidget3() {
        if (IN_ACTION_ATTACHEMENTS_MODE && !ALLOW_ATTACHEMENTS_ACTION_ATTACHEMENTS_MODE) return;
        optionsWidget.setVisibility(View.VISIBLE);
        optionsWidget.display3Buttons();
    }

    void showOptionWidget4() {
        if (IN_ACTION_ATTACHEMENTS_MODE && !ALLOW_ATTACHEMENTS_ACTION_ATTACHEMENTS_MODE) return;
        optionsWidget.setVisibility(View.VISIBLE);
        optionsWidget.display4Buttons();
    }

    /**
     * Back toggles the sliding menu instead of leaving the fragment.
     */
    @Override
    public void onBackPressed() {
        ((SlidingFragmentNavigator) fragmentNavigator).toggleSlidingMenu();
    }


    public abstract Class getCurrentFragmentType();

    /**
     * Hides the filter and shows the empty message only when documents holds nothing.
     */
    protected void onListInitialised() {
        filterWidget.setVisibility(View.GONE);
        emptyListTxtView.setVisibility(documents.size() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * An attachment of this fragment's type becomes a local Doc using its local URL for both image
     * sizes and is shown at once. Attachments of any type are still added to the action grid.
     */
    protected void handleDocFromEventbus(ActionAttachement attachement) {
        if (getType().equalsIgnoreCase(attachement.getType())) {
            Doc doc = new Doc();
            doc.setLarge(String.valueOf(Uri.parse(attachement.getLocalUrl())));
            doc.setThumb(String.valueOf(Uri.parse(attachement.getLocalUrl())));
            doc.setType(getType());

            documents.add(doc);
            refreshAdapter();
            emptyListTxtView.setVisibility(documents.size() > 0 ? View.GONE : View.VISIBLE);

        }
        setupActionGridView(attachement);
    }

    /**
     * Appends to the shared session list, then builds a fresh adapter from the de-duplicated copy
     * each time, so the grid always reflects the whole list.
     */
    private void setupActionGridView(ActionAttachement attachement) {
        SessionGeneralClass.actionAttachementsImg.add(attachement);
        actionScreenGridView.setVisibility(View.VISIBLE);
        ActionGridAdapter actionGridAdapter = new ActionGridAdapter(getContext(), SessionGeneralClass.actionAttachementsNoDuplicate());
        actionScreenGridView.setAdapter(actionGridAdapter);

    }

    protected abstract void handleAttachments(final Attachments attachments, final String tag);

    /**
     * With neither an entity object nor an action object the header offers the menu; otherwise it
     * offers back. Both layouts keep multiple selection.
     */
    @Override
    public void onFragmentResume() {
        if (entityObjectId == null && actionObjectId == null)
            ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_OpenMenuAndMultipleSelection, this);
        else
            ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_BackAndMultipleSelection, this);

        // The sliding menu is locked while in action mode; onDestroy unlocks it again.
        if (IN_ACTION_ATTACHEMENTS_MODE)
            ((SlidingFragmentNavigator) fragmentNavigator).setSlidingMenuEnabled(false);

    }

    /**
     * Restores the sliding menu, then resets the shared action flag only if this instance set it
     * through an action object.
     */
    @Override
    public void onDestroy() {
        if (IN_ACTION_ATTACHEMENTS_MODE)
            ((SlidingFragmentNavigator) fragmentNavigator).setSlidingMenuEnabled(true);
        if (actionObjectId != null)
            IN_ACTION_ATTACHEMENTS_MODE = false;
        super.onDestroy();
        // Emptying the shared list means the next fragment's action grid starts empty.
        SessionGeneralClass.actionAttachementsImg.clear();
    }

    /**
     * EventBus delivers on the main thread, which the view updates in handleDocFromEventbus need.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActionAttachement attachement) {
        handleDocFromEventbus(attachement);
    }

    /**
     * Appends a doc whose large and thumb images are both the given path, with the fixed type
     * "Image".
     */
    private void addScannedImage(String path) {
        Doc doc = new Doc();
        doc.setLarge(path);
        doc.setThumb(path);
        doc.setType("Image");
        documents.add(doc);
    }

    /**
     * Keeps only the docs whose id is in HomeActivity's need-to-attach ids, in documents order and
     * without repeats. Example: documents [a, b, c] and ids [c, a, a] give [a, c]; the second "a"
     * is rejected by myContains.
     */
    private void filterTempAttachments() {
        ArrayList<String> needToAttachIds = ((HomeActivity) getActivity()).getNeedToAttachIds();

        Docs _docs = new Docs();

        if (needToAttachIds.isEmpty()) {
            // With no ids to keep, the list is emptied in place instead of being replaced.
            documents.clear();
        } else {
            for (int a = 0; a < documents.size(); a++) {
                for (int b = 0; b < needToAttachIds.size(); b++) {
                    if (needToAttachIds.get(b).equals(documents.get(a).getId()))
                        if (!_docs.myContains(documents.get(a)))
                            _docs.add(documents.get(a));
                }
            }
            documents = _docs;
        }
    }

    @Override
    public void onScreenRefresh() {
    }

    /**
     * Rebuilds documents from a response, keeping only attachments of this type compared
     * case-insensitively. With no entity object every match is added; otherwise FLAG decides.
     * Example: with entity E and links [X, E], the assigned filter adds the doc.
     */
    protected void filterByEntityObject(Attachments attachments) {
        this.allUnfilteredAttachements = attachments;
        boolean isAdded = false;
        // Removing the list from itself empties the same instance in place.
        documents.removeAll(documents);
        for (Attachment dao : attachments.getAttachmentList()) {
            Doc doc = new Doc(dao);
            if (dao.getType().equalsIgnoreCase(getType())) {
                if (entityObjectId != null) {
                    if (FLAG.equals(FLAG_ASSIGNED_TO)) {
                        // isAdded is declared outside the loop, so it is reset for each
                        // attachment.
                        isAdded = false;
                        // A null link list leaves isAdded false, so the doc is skipped under the
                        // assigned filter.
                        if (dao.getAttachedToObjectList() != null)
                        for (AttachedToObject attObj : dao.getAttachedToObjectList()) { // Inner loop
                            if (attObj.getId().equals(entityObjectId) && !isAdded) {
                                isAdded = true;
                            }
                        }
                        if (isAdded && !documents.contains(doc)) {
                            documents.add(doc);
                        }
                    } else if (FLAG.equals(FLAG_NOT_ASSIGNED_TO)) {
                        // An attachment is added if it has no links, or if no link points to the
                        // entity object. A doc linked to [E, X] with entityObjectId E is not
                        // added.
                        if (dao.getAttachedToObjectList() != null && dao.getAttachedToObjectList().size() > 0) {
                            isAdded = true;
                            for (AttachedToObject attObj : dao.getAttachedToObjectList()) { // Inner loop
                                if (attObj.getId().equals(entityObjectId)) {
                                    isAdded = false;
                                }
                            }
                            if (isAdded && !documents.contains(doc)) {
                                documents.add(doc);
                            }
                        } else {
                            if (!documents.contains(doc)) {
                                documents.add(doc);
                            }

                        }
                    }
                } else {
                    // Without an entity object there is no duplicate check, so a repeated
                    // attachment appears twice.
                    documents.add(doc);
                }
            }
        }
        // Kept in step with the list just built.
        emptyListTxtView.setVisibility(documents.size() > 0 ? View.GONE : View.VISIBLE);

    }

    /**
     * Builds a new list of exact-type attachments that are not linked to entityObjectId. Unlinked
     * attachments are always added. A linked one is added only if none of its links is the entity
     * and an equal doc is not already present. Example: with entity E, links [X] add the doc and
     * [E] skip it.
     */
    protected void filterAttachementsNotAttachedToEntityObject(Attachments attachments) {
        this.allUnfilteredAttachements = attachments;
        boolean isAdded = false;
        documents = new Docs();

        for (Attachment dao : attachments.getAttachmentList()) {
            Doc doc = new Doc(dao);
            if (dao.getType().equals(getType())) {
                if (dao.getAttachedToObjectList() != null && dao.getAttachedToObjectList().size() != 0) {
                    if (dao.getAttachedToObjectList() != null && dao.getAttachedToObjectList().size() > 0) {
                        isAdded = true;
                        for (AttachedToObject attObj : dao.getAttachedToObjectList()) { // Inner loop
                            // The duplicate check runs inside the loop, so a doc already in the
                            // list is rejected even when no link matches.
                            if ((attObj.getId().equals(entityObjectId)) || documents.contains(doc)) {
                                isAdded = false;
                            }
                        }
                        if (isAdded)
                            documents.add(doc);
                    }
                } else {
                    documents.add(doc);
                }
            }
        }
    }

    /**
     * Adds the locally stored action attachments of this type, marked as local. The local URL
     * fills the url, local URL, large and thumb fields, and the name and id are kept; a null or
     * empty store adds nothing.
     */
    void addLocalActionAttachements() {
        List<ActionAttachement> list = ActionAttachementManager.getLocalAttachements();

        if (list != null)
            if (list.size() > 0)
                for (ActionAttachement attachement : list) {

                    if (getType().equalsIgnoreCase(attachement.getType())) {

                        Doc doc = new Doc();
                        doc.setUrl(String.valueOf(Uri.parse(attachement.getLocalUrl())));
                        doc.setLocalUrl(String.valueOf(Uri.parse(attachement.getLocalUrl())));
                        doc.setLarge(String.valueOf(Uri.parse(attachement.getLocalUrl())));
                        doc.setThumb(String.valueOf(Uri.parse(attachement.getLocalUrl())));
                        doc.setLocal(true);
                        doc.setName(attachement.getName());
                        doc.setId(attachement.getId());
                        doc.setType(getType());
                        documents.add(doc);
                    }
                }
    }

    /* ------------------ Selected documents handling ------------------- */
    void clearSelectedDocuments() {
        // Empties the static selection shared by all instances.
        selectedDocs.clear();
    }

    @Override
    public void toggleSelectAll(boolean selecetd) {
    }

    /**
     * Chooses the set-up from the bundle. An entity object fetches at once, through the
     * entity-specific call for NotesFragment. An action object loads local and passed-in
     * attachments. A new entity shows its upload queue. The closing block may fetch again.
     */
    protected void postCreate() {
        entityId = bundle != null ? bundle.getString("entity") : null;

        if (bundle != null && bundle.getString("entity_object") != null) {
            // An empty bundle value becomes "", so entityObjectId is non-null here either way.
            entityObjectId = !TextUtils.isEmpty(bundle.getString("entity_object")) ? bundle.getString("entity_object") : "";
            entityObjectIdTemp = entityObjectId;
            if (this instanceof NotesFragment) {
                getAttachmentsWSCallWithEntityObject(1, entityObjectId, null);
            } else
                getAttachmentsWSCall(1, null);

        } else if (bundle != null && bundle.containsKey("ACTION_OBJECT_ID")) {
            // The static flag is set before any widget set-up that reads it.
            IN_ACTION_ATTACHEMENTS_MODE = true;
            disableSlidingMenu();

            actionObjectId = bundle.getString("ACTION_OBJECT_ID");
            ALLOW_ATTACHEMENTS_ACTION_ATTACHEMENTS_MODE = bundle.getBoolean("ALLOW_NEW_ATTACHEMENT");
            if (bundle.getSerializable("actions_attachements") != null) {
                Attachments attachments = (Attachments) bundle.getSerializable("actions_attachements");
                documents = new Docs();
                imagesRelatedToAction = new Docs();

                // Local attachments are added first, so they come before the passed-in ones in
                // documents.
                addLocalActionAttachements();

                // Returning here also skips the final fetch block, so an action with no passed-in
                // attachments shows only the local ones.
                if (attachments == null || attachments.getAttachmentList() == null || attachments.getAttachmentList().size() == 0)
                    return;

                for (Attachment attachment : attachments.getAttachmentList()) {
                    Doc doc = new Doc(attachment);
                    documents.add(doc);
                    imagesRelatedToAction.add(doc);
                }

            }
        } else if (callerIsNewEntity()) {
            documents = new Docs();
            displayDocumentsFromQueue();
        }

        // A new entity fetches only when DO_QUERY_ATTACHMENTS is set; any case fetches only if no
        // action images were loaded. In the entity-object case this is a second request after the
        // mode-1 one above.
        if (!callerIsNewEntity() || allowQueryAttachments())
            if (CollectionUtils.isNullOrEmpty(imagesRelatedToAction))
            if (this instanceof NotesFragment) {
                getAttachmentsWSCallWithEntityObject(1, entityObjectIdTemp, null);
            } else {
                getAttachmentsWSCall(0, null);
            }

    }

    private void disableSlidingMenu() {
    }

    /**
     * Search request carrying the typed query, with this fragment as the callback.
     */
    private void getAttachmentsWSCall(String query) {
        AttachmentPresenter.getAttachments(getContext(), getType(), query, this);
    }

    /**
     * False when there is no bundle or the key is absent.
     */
    private boolean allowQueryAttachments() {
        return bundle != null && bundle.getBoolean("DO_QUERY_ATTACHMENTS", false);
    }

    /**
     * Reads isNewAsset, which defaults to false, and also returns false when there is no bundle.
     */
    protected boolean callerIsNewEntity() {
        return bundle != null && bundle.getBoolean("isNewAsset", false);
    }

    protected void callAttachToEntityObject(String entityObjectId, String type) {
        AttachmentPresenter.attachToEntityObject(getContext(), entityObjectId, type);
    }

    /**
     * Sends the ids in docsToAttach rather than taking them as a parameter.
     */
    protected void callAttachToEntityObjects(ArrayList<String> listOfEntityObjects) {
        AttachmentPresenter.attachToEntityObjects(getContext(), listOfEntityObjects, docsToAttach, getType(), this);
    }

    protected final void callDelete(String entityObjectId) {
        AttachmentPresenter.callDelete(getContext(), new String[]{entityObjectId}, getType(), this);
    }

    /**
     * Collects the ids, removes the docs from the local list and from the manager's selection,
     * sends one delete request for all of them, then clears the shared selection. The adapter is
     * redrawn later in onDeleteAttachmentsDone.
     */
    protected final void callDeleteMultiple(Docs docs) {
        EntityListBaseFragment.MAKE_WS_CALL = true;

        List<String> ids = new ArrayList<String>();

        for (int i = 0; i < docs.size(); i++) {
            ids.add(docs.get(i).getId());
        }

        // The local list shrinks before the request is sent, so the removal is shown whatever the
        // server replies.
        documents.removeAll(docs); // locally removes items from adapter
        ActionAttachementManager.clearSelectedActionAttachments(docs);
        String[] stringArray = ids.toArray(new String[0]);

        AttachmentPresenter.callDelete(getContext(), stringArray, getType(), this);

        clearSelectedDocuments();
    }

    protected void callDetachMultiple(String entityId, Docs docs) {

        AttachmentPresenter.callDetachMultiple(getContext(), entityId, docs, getType(), this);
    }

    protected void callAttachToEntityObjects(String attachmentId, ArrayList<String> entityObjectIds) {

        AttachmentPresenter.attachToEntityObjects(getContext(), attachmentId, entityObjectIds, getType(), this);

    }

    protected void callAttachToEntityObjects(String attachmentId, ArrayList<String> entityObjectIds, FragmentNavigationListener navigator) {

        AttachmentPresenter.attachToEntityObjects(navigator, getContext(), attachmentId, entityObjectIds, getType(), this);

    }

    /************* Folders Web Services ************************/
    /**
     * Gets the details of an attachments folder
     */
    void getAttachmentsFolderDetailsWSCall(String attachType, int id, CommonPresenter.OnFolderDetailsWSCallbacks callback, String sort) {
        AttachmentPresenter.getAttachmentsFoldersDetails(getContext(), attachType, id, getType(), callback, sort);
    }

    /**
     * Updates the attachments folder
     */
    protected void updateAttachmentsFolderWSCall(int id, String newName, CommonPresenter.OnFolderTransactionsWebserviceCallbacks callback) {
        AttachmentPresenter.updateAttachmentsFolder(getContext(), getType(), id, newName, callback);
    }

    /**
     * Creates an attachments folder
     */
    void createAttachmentsFolderWSCall(String name, String attachmentType, CommonPresenter.OnFolderTransactionsWebserviceCallbacks callback) {
        AttachmentPresenter.createAttachmentsFolder(getContext(), name, attachmentType, callback);
    }

    /**
     * Adds attachments to another folder
     */
    void addAttachmentsToFolderWSCall(int folderId, String attachmentIds, CommonPresenter.OnFolderTransactionsWebserviceCallbacks callback) {
        AttachmentPresenter.addAttachmentsToFolder(getContext(), getType(), folderId, attachmentIds, callback);
    }

    /**
     * Deletes the attachments folder
     */
    protected void deleteAttachmentsFolderWSCall(int id, CommonPresenter.OnFolderTransactionsWebserviceCallbacks callback) {
        AttachmentPresenter.deleteAttachmentsFolder(getContext(), getType(), id, callback);
    }

    /**
     * Fetches attachments of this type with this fragment as the callback; mode and page are
     * passed through unchanged.
     */
    public void getAttachmentsWSCall(int mode, String page) {
        AttachmentPresenter.getAttachments(getContext(), getType(), this, page, mode);
    }

    /**
     * Gets the attachments of the current type for the specified entity object ID
     */
    public void getAttachmentsWSCallWithEntityObject(int mode, String entityObjectId, String page) {
        AttachmentPresenter.getAttachmentsWithEntityObject(getContext(), getType(), entityObjectId, this, page, mode);
    }

    /**
     * Requests the attachments of this type that the given entity object holds, using the
     * "Assigned" filter with mode 0.
     */
    void getAttachmentsWSCallAssignedByEntity(String entityObjectId) {
        AttachmentPresenter.getAttachmentsByEntity(getContext(), getType(), this, "Assigned", 0, entityObjectId);
    }

    @Override
    public void onUpdateCompleted() {
    }

    protected abstract void updateAdapter(final Docs docs);

    protected abstract void refreshAdapter();

    protected abstract void displayDocumentsFromQueue();

    /**
     * A new entity has no server list yet, so it redisplays its upload queue; otherwise the list
     * is fetched again.
     */
    @Override
    public void onUploadCompleted(final String filePath) {
        if (callerIsNewEntity()) {
            displayDocumentsFromQueue();
        } else {
            getAttachmentsWSCall(0, null);
        }
    }

    @Override
    public void onUploadFailed() {
    }

    /**
     * Clears the folder multi-selection, then filters the response into documents. A new entity
     * with showOwnPhotos keeps only the ids to attach and appends a scanned image, whose path is
     * stored under isScanned. The subclass then sees the raw response, and the adapter gets the
     * filtered list.
     */
    @Override
    public void onLoadAttachmentsDone(final Attachments attachments, final String action) {
        FolderFeatureSession.canChooseMultiple = false;
        FolderFeatureSession.selectedListFromGridItems.clear();
        filterByEntityObject(attachments);

        // This local copy hides the field and reads the current arguments again.
        final Bundle bundle = getArguments();

        if (bundle != null && bundle.containsKey("isNewAsset") && bundle.getBoolean("isNewAsset")) {
            if (bundle.getBoolean("showOwnPhotos")) {
                filterTempAttachments();
                if (bundle.containsKey("isScanned"))
                    addScannedImage(bundle.getString("isScanned"));
            }
        }

        handleAttachments(attachments, action);
        updateAdapter(documents);
        // Set again on every load, since the new-asset filter and the scanned image can change
        // the list after filterByEntityObject().
        emptyListTxtView.setVisibility(documents.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onAttachDone() {
        // The ids have been sent, so the next attach starts empty.
        docsToAttach = null;
    }

    /**
     * Closes the button menu, disables the header's right button and redraws the list, which
     * callDeleteMultiple already pruned; the success flag is not read.
     */
    @Override
    public void onDeleteAttachmentsDone(final Boolean success) {
        optionsWidget.dismissFabMenu();
        ((HeaderedFragmentNavigator) fragmentNavigator).setRightBtnEnabled(false);
        updateAdapter(documents);
    }

    /********************* Sharing functions ***********************/
    abstract List<Doc> getSelectedDocs();


    /**
     * Picks the add label for the type; any other type leaves it null. With an entity object, each
     * permission is true when entityId is null and otherwise comes from PermissionUtil. The three
     * add flags all check CAN_ADD, so they always agree. Without an entity object six fixed labels
     * are set.
     */
    protected void refreshOptionsWidget(PermissionUtil.ATTACHEMENT_PERMISSION_TYPE type) {

        String addNew = null;

        switch (type) {
            case DOCUMENTS:
                addNew = "add new note";
                break;

            case IMAGES:
                addNew = "add new photo";
                break;

            case VIDEOS:
                addNew = "add new video";
                break;

            case VOICE_NOTES:
                addNew = "add new recording";
                break;

            default:
                break;
        }

        if (entityObjectId != null) {

            boolean delete;
            if (entityId == null) {
                delete = true;
            } else {

                delete = PermissionUtil.getAttachementPermission(entityId, type, PermissionUtil.EntityAction.CAN_DELETE);
            }

            boolean edit;
            if (entityId == null) {
                edit = true;
            } else {

                edit = PermissionUtil.getAttachementPermission(entityId, type, PermissionUtil.EntityAction.CAN_EDIT);
            }

            boolean newAttachements;
            if (entityId == null) {
                newAttachements = true;
            } else {

                newAttachements = PermissionUtil.getAttachementPermission(entityId, type, PermissionUtil.EntityAction.CAN_ADD);
            }


            boolean takeNew;
            if (entityId == null) {
                takeNew = true;
            } else {

                takeNew = PermissionUtil.getAttachementPermission(entityId, type, PermissionUtil.EntityAction.CAN_ADD);
            }


            boolean addNewAtt;
            if (entityId == null) {
                addNewAtt = true;
            } else {

                addNewAtt = PermissionUtil.getAttachementPermission(entityId, type, PermissionUtil.EntityAction.CAN_ADD);
            }

            // Example: for IMAGES with an entityId where CAN_ADD is false, both add buttons are
            // off and the label passed is null.
            optionsWidget.setDefaultButtons(addNewAtt, takeNew, newAttachements ? addNew : null, true, edit, delete);

        } else {
            optionsWidget.setButtonTexts(addNew, "share", "add to", "delete", "move to new folder", "new folder");
        }
    }

    /**
     * Shares the selected docs by email only if every one has a non-empty share URL. An empty
     * selection shows a toast, and a missing URL shows an error dialog naming the type.
     */
    protected void shareAttachments() {
        boolean canShare = true;
        List<Doc> shareList = getSelectedDocs();
        if (CollectionUtils.isNullOrEmpty(shareList)) {
            LogService.toast(getActivity(), "Nothing to share");
            return;
        } else {
            for (Doc doc : shareList) {
                if (doc.getShareUrl() == null || doc.getShareUrl().length() < 1)
                    canShare = false;
            }
        }


        if (canShare) {
            try {
                User user = UiTemplateData.getUser();
                ArrayList<String> shareListUrls = new ArrayList<>();
                for (int i = 0; i < shareList.size(); i++) {
                    shareListUrls.add(shareList.get(i).getShareUrl());
                }

                // The sender shown is the session user's first and last name; a session error
                // instead logs the user out.
                Util.shareInEmail(getActivity(), user.getFirstName() + " " + user.getLastName(), shareListUrls, getType());
            } catch (InvalidUserSessionException e) {
                fragmentNavigator.logoutUser();
            }
        } else {
            String shareErrorMessage = getActivity().getString(R.string.share_error_message, getType());
            String shareErrorTitle = getActivity().getString(R.string.share_error_title);
            DialogFactory.showError(getActivity(), shareErrorMessage, shareErrorTitle);
        }

    }

    /********************* Sharing functions ***********************/

    @Override
    public void onRefreshCountBubble() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the footer; when HomeActivity.fromShield is set, the list is reloaded once and the
        // flag is cleared so later resumes do not reload.
        fragmentNavigator.setFooterMenuVisibility(false);
        if (HomeActivity.fromShield) {
            getAttachmentsWSCall(0, null);
            HomeActivity.fromShield = false;
        }


    }


}
