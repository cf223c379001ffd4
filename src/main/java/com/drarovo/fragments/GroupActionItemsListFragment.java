/*
 * Shows a fixed set of entity objects chosen for a group action, lets the user remove items from
 * it, and runs a group action over the items that remain. The selection comes in the fragment
 * arguments and is held in selectedObjects, which feeds the list adapter, the id lists sent to the
 * presenters and the bundles handed to later screens. The header actions button fetches the
 * allowed actions and opens a chooser. onUpdate reacts to a SELECTED_ACTION_ITEM result by locking
 * or unlocking the items, opening the blanket-field screen, or opening
 * ApplyGroupActionFieldsFragment. The blanket path continues through two EventBus events: the
 * first opens the variable-field screen, and the second turns the floating button into a submit
 * that posts the combined request and navigates back with ACTION_SUCCESS.
 */
package com.drarovo.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.Toast;

import com.drarovo.R;
import com.drarovo.fragments.common.GeneralListFragment;
import com.drarovo.fragments.navigation.ApplyGroupActionFieldsFragment;
import com.drarovo.fragments.navigation.BlanketFieldsDataEntity;
import com.drarovo.fragments.navigation.GroupScanFragment;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.fragments.navigation.ShowBlanketFieldFragment;
import com.drarovo.fragments.navigation.ShowVariableFieldFragment;
import com.drarovo.fragments.navigation.VariableFieldsDataEntity;
import com.drarovo.fragments.session.VariableActionSessionNew;
import com.drarovo.lists.adapters.EntityListAdapter;
import com.drarovo.presenters.ActionPresenter;
import com.drarovo.presenters.CommonPresenter;
import com.drarovo.presenters.EntityDetailPresenter;
import com.drarovo.presenters.EntityListPresenter;
import com.drarovo.sdk.constants.CategoryFieldTypes;
import com.drarovo.sdk.data.dao.Action;
import com.drarovo.sdk.data.dao.ActionField;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.data.gson.GsonGroupActionItem;
import com.drarovo.sdk.data.gson.GsonGroupActionList;
import com.drarovo.sdk.data.gson.GsonGroupActionRestrictiveMessage;
import com.drarovo.sdk.data.gson.GsonGroupActionRestrictiveMessageObject;
import com.drarovo.sdk.data.gson.VariableRequestData;
import com.drarovo.sdk.data.gson.VariableValues;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.webservice.calls.requestparams.MultipleVariableParams;
import com.drarovo.ui.ActionManager;
import com.drarovo.ui.UiTemplateData;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.ui.widgets.MyToast;
import com.drarovo.utils.DialogFactory;
import com.drarovo.utils.Util;
import com.drarovo.utils.interfaces.IActionLockData;
import com.google.gson.Gson;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List fragment over EntityObject. The scroll listener callbacks are empty, and among the list
 * callbacks only deletion changes the selection.
 */
public class GroupActionItemsListFragment extends GeneralListFragment<EntityObject> implements AbsListView.OnScrollListener {
    private static final String TAG = "GroupActionItemsListFragment";
    public static final String PATH = "GroupActionItemsListFragment";
    /**
     * ENTITY_EMBED_ID and PARENT_OBJECT_ID are read from the arguments in onCreate. ENTITY_ID and
     * ENTITY_EMBED_ID are written into the bundle for SelectGroupActionFragment.
     */
    public static final String ENTITY_ID = "ENTITY_ID";
    public static final String ENTITY_EMBED_ID = "ENTITY_EMBED_ID";
    public static final String PARENT_OBJECT_ID = "PARENT_OBJECT_ID";
    /**
     * Its value is the same literal that onCreate reads the return flag from, so the flag leaves
     * this fragment under the key it arrived with.
     */
    public static final String ACTION_TYPE = "ACTION_TYPE";

    /**
     * Key under which the fetched GsonGroupActionList is handed to SelectGroupActionFragment. It
     * is package-private, so other classes in this package can use it.
     */
    static final String AVAILABLE_ACTIONS_KEY = "AVAILABLE_ACTIONS_KEY";

    /**
     * The items the group action applies to. onCreate replaces this list with the one from the
     * arguments, deletions shrink it, and its objects and ids go into every later request and
     * bundle. It is left null if the arguments hold no list under the expected key, so the action
     * paths check it for null and empty before use.
     */
    private ArrayList<EntityObject> selectedObjects = new ArrayList<>();

    private EntityListAdapter adapter;
    private String entityId;
    private String entityEmbedId;
    private String parentObjectId;
    /**
     * Read from the arguments in onCreate and forwarded to the action-list request and to
     * ApplyGroupActionFieldsFragment. The blanket-field path uses the RETURN_ACTION flag carried
     * by the selected action result instead.
     */
    private boolean IS_RETURN_ACTION = false;

    /**
     * Returns entityId, which onCreate takes from the first selected object rather than from the
     * arguments.
     */
    protected String getEntityId() {
        return this.entityId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the @Subscribe onEvent methods. EventBus keeps a reference to this fragment
        // until onDestroy unregisters it.
        EventBus.getDefault().register(this);

        Bundle bundle = getArguments();
        try {
            // The unchecked cast assumes the caller stored an ArrayList of EntityObject under this
            // key. Any other type throws ClassCastException, which the catch below absorbs.
            this.selectedObjects = (ArrayList<EntityObject>) bundle.getSerializable("CHOOSE_MULTIPLE_ENTITY_SELECTED");
            this.IS_RETURN_ACTION = bundle.getBoolean("ACTION_TYPE");
            // All items are assumed to share one entity. An empty or null list makes this line
            // throw, so entityEmbedId and parentObjectId are then never read and stay null.
            this.entityId = selectedObjects.get(0).getEntityId();
            this.entityEmbedId = bundle.getString(ENTITY_EMBED_ID);
            this.parentObjectId = bundle.getString(PARENT_OBJECT_ID);
        } catch (Exception e) {
            LogService.err(TAG, "did not receive anything .... going back. SOmething is wrong " + e.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        initialiseUI();
        return v;
    }

    private void initialiseUI() {
        // The adapter is created in onCreateView, so onListItemDelete can use it only after the
        // view exists. It starts with the current selection.
        adapter = new EntityListAdapter(this, entityId, false);
        adapter.addItems(selectedObjects, "groupActionItemsListFragment");
        adapter.hideRightArrows();

        listView.setAdapter(adapter);
        listView.setPadding(0, 0, 0, 0);
    }

    @Override
    public void onFragmentResume() {
        // The header text and the back-plus-actions menu are set again on each resume.
        // onEvent(VariableFieldsDataEntity) later switches the header to back-only with the title
        // Complete Action.
        super.onFragmentResume();
        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText("Selected Group Items");
        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_BackAndActions, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Without it, the bus would keep delivering
        // events to a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Required by OnScrollListener. Scrolling needs no handling here.
     */
    @Override
    public void onScroll(AbsListView absListView, int i, int i2, int i3) {
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    /**
     * Creating, selecting and checking items do nothing. canAdd returns false, so the selection
     * can only shrink.
     */
    @Override
    public void onCreateNew() {
    }

    @Override
    public void onListItemSelected(EntityObject o, int position, View view) {
    }

    @Override
    public void onListItemChecked(EntityObject o, int position, CheckBox view) {
    }

    /**
     * Removes the item by equality from the shared selection and refreshes the adapter. Later
     * action requests and the ACTION_SUCCESS count therefore use the reduced set.
     */
    @Override
    public void onListItemDelete(EntityObject object, String m) {
        selectedObjects.remove(object);
        adapter.update(selectedObjects);
    }

    /**
     * Deletion is the only edit allowed on this list.
     */
    @Override
    public boolean canDelete() {
        return true;
    }

    @Override
    public boolean canAdd() {
        return false;
    }

    @Override
    public boolean canEdit() {
        return false;
    }

    @Override
    public void onUpdate(Bundle bundle) {
        // Results from the screens this fragment opens arrive here. A null bundle is ignored.
        if (bundle == null) return;
        Object actionSuccess =  bundle.get("ACTION_SUCCESS");
        // A success result is passed back up through navigateBack with the remaining item count
        // and the NumericCreateRecordsField flag it carried; a missing flag reads as false. For
        // example, three items left gives NR_OF_ENTITY_OBJECTS of 3.
        if (actionSuccess != null) { //means we came back after applying action on the entity list
            Bundle b = new Bundle();
            b.putBoolean("ACTION_SUCCESS", true);
            b.putInt("NR_OF_ENTITY_OBJECTS", selectedObjects != null ? selectedObjects.size() : 0);
            b.putBoolean("IS_PRESENT_NumericCreateRecordsField",bundle.getBoolean("IS_PRESENT_NumericCreateRecordsField"));
            fragmentNavigator.navigateBack(b);
            return;
        }
        // Any other result is acted on only if it carries a chosen action item.
        if(bundle.get("SELECTED_ACTION_ITEM") != null) {
            GsonGroupActionItem selectedActionItem = (GsonGroupActionItem) bundle.getSerializable("SELECTED_ACTION_ITEM");
            boolean isReturnAction = bundle.getBoolean("RETURN_ACTION", false);

            /**
             * Check if the selected Action is restricted or no, if restricted then show restrict dialog
             */
            if(selectedActionItem.getAction() == null || selectedActionItem.getAction().getActionTypeNew()  == null || !selectedActionItem.getAction().getActionTypeNew().equalsIgnoreCase("UserValidationAction"))
            {
                // Restriction messages are checked for every action except one whose type is
                // UserValidationAction, and any message blocks the action. Each message adds its
                // objects' display names, each followed by a space, then a newline and the reason,
                // with nothing between messages. For example, objects A and B with reason Locked
                // give "A B \nLocked".
                List<GsonGroupActionRestrictiveMessage> msgs = selectedActionItem.getRestrictedMessage();
                if (msgs != null && msgs.size() > 0) {
                    StringBuilder allMessages = new StringBuilder();

                    for (GsonGroupActionRestrictiveMessage msg : msgs) {
                        for (GsonGroupActionRestrictiveMessageObject obj : msg.getObjects()) {
                            allMessages.append(obj.getDisplay_name() != null ? obj.getDisplay_name() : "").append(" ");
                        }
                        allMessages.append("\n").append(msg.getReason());
                    }
                    DialogFactory.showError(getActivity(), allMessages.toString());
                    return;
                }
            }

            // Without an action id nothing can be looked up, so the item is only logged as an
            // error.
            if (selectedActionItem.getAction() != null && selectedActionItem.getAction().getId() != null) {
                // We check if an action has any type of variable fields
                // only here on mobile side are needed
                Action currentAction = ActionManager.getActionForId(selectedActionItem.getAction().getId());
                // The blanket-field path is taken when the locally stored action defines
                // mobile-populated variable fields and the item is not a secondary action.
                // Otherwise the else branch goes straight to ApplyGroupActionFieldsFragment.
                if (currentAction != null && currentAction.getOnMobilePopulatingVariableFields() != null && !selectedActionItem.isSecondaryAction()) { // if this list of maybe_required fields is not empty, then we display them on a fragment for the user to put in a value for each of them

                    // Lock and unlock are matched case-insensitively by these fixed ids in both
                    // branches. They skip the field screens entirely.
                    if (selectedActionItem.getAction().getId().equalsIgnoreCase("LOCK_ACTION_KEY_ID")) {
                        lockItems();
                        return;
                    } else if (selectedActionItem.getAction().getId().equalsIgnoreCase("UNLOCK_ACTION_KEY_ID")) {
                        unlockItems();
                        return;
                    }

                    // A null lookup is reported to the user as missing permission.
                    Action selectedAction = ActionManager.getActionForId(selectedActionItem.getAction().getId());
                    if (selectedAction == null) {
                        LogService.toast(getActivity(), "You don't have permission to apply this action!");
                        return;
                    }
                    Bundle b = new Bundle();
                    // The emptiness check runs before navigating. The Bundle created just above is
                    // not used on this path.
                    if (selectedObjects == null || selectedObjects.size() == 0) {
                        LogService.toast(getActivity(), "There are no items to perform the actions on!");
                        return;
                    }
                    // Passes PATH as the return path. It also passes the RETURN_ACTION flag from
                    // the result, not the IS_RETURN_ACTION field.
                    showBlanketFieldFragment(selectedObjects, selectedAction, GroupActionItemsListFragment.PATH, isReturnAction);
                    return;
                } else {
                    if (selectedActionItem.getAction().getId().equalsIgnoreCase("LOCK_ACTION_KEY_ID")) {
                        lockItems();
                        return;
                    } else if (selectedActionItem.getAction().getId().equalsIgnoreCase("UNLOCK_ACTION_KEY_ID")) {
                        unlockItems();
                        return;
                    }

                    Action selectedAction = ActionManager.getActionForId(selectedActionItem.getAction().getId());
                    if (selectedAction == null) {
                        LogService.toast(getActivity(), "You don't have permission to apply this action!");
                        return;
                    }

                    // Copies the return names and action type from the selected item onto the
                    // looked-up action. A missing type is stored as an empty string.
                    selectedAction.setReturnName(selectedActionItem.getAction().getReturnName());
                    selectedAction.setChangeReturnName(selectedActionItem.getAction().getChangeReturnName());
                    if (selectedActionItem.getAction() != null && selectedActionItem.getAction().getActionTypeNew() != null)
                        selectedAction.setActionTypeNew(selectedActionItem.getAction().getActionTypeNew());
                    else selectedAction.setActionTypeNew("");
                    Bundle b = new Bundle();
                    if (selectedObjects == null || selectedObjects.size() == 0) {
                        LogService.toast(getActivity(), "There are no items to perform the actions on!");
                        return;
                    }
                    // The first item is sent as ENTITY_OBJECT and, when it has an entity object
                    // id, supplies EMBEDDED_INTO_OBJECT. The full list of objects, not just their
                    // ids, goes under ENTITY_OBJECTS_IDS.
                    b.putSerializable("ACTION_OBJECT", selectedAction);
                    b.putSerializable("ENTITY_OBJECT", selectedObjects.get(0));
                    if (selectedObjects.get(0).getEntityObjectId() != null) {
                        b.putString("EMBEDDED_INTO_OBJECT", selectedObjects.get(0).getEntityObjectId());
                    }
                    b.putSerializable("ENTITY_OBJECTS_IDS", selectedObjects);
                    b.putBoolean(ACTION_TYPE, IS_RETURN_ACTION);
                    fragmentNavigator.navigateTo(ApplyGroupActionFieldsFragment.class, true, true, false, b);
                }
            } else {
                LogService.err(TAG, "Some programming mistake was make please check groupactionitemslist fragment");
            }
        }
    }

    /**
     * A helper method to handle unlocking selected items
     */
    private void unlockItems() {
        if (selectedObjects != null && selectedObjects.size() != 0) {
            // Ids are copied before the confirmation dialog opens, so the request uses the
            // selection as it was when unlock was chosen.
            final String[] finalobIds = new String[selectedObjects.size()];
            for (int i = 0; i < selectedObjects.size(); i++)
                finalobIds[i] = selectedObjects.get(i).getId();
            // The unlock request is sent from the dialog's click listener. As with lock, its
            // success message goes to showPopupLandingPage.
            DialogFactory.showActionConfirm(getActivity(), "Are you sure you want to unlock the selected items?", "Unloock items?", (dialog, which) -> {
                EntityDetailPresenter.unlockEntityObject(getActivity(), entityId, finalobIds, new CommonPresenter.OnEntityObjectUnLockedCallback() {
                    @Override
                    public void onEntityObjectUnLocked(String successMessage) {
                        showPopupLandingPage(successMessage);
                    }
                });
            });
        } else {
            LogService.toast(getActivity(), "No items to perform actions on!");
        }
    }

    /**
     * A helper method to handle locking selected items
     */
    private void lockItems() {
        // The callback receives the lock minutes and expiry from the lock dialog. The emptiness
        // check runs inside it, so the dialog opens even for an empty selection, and ids are read
        // only when the callback fires.
        final IActionLockData onActionLockDataCallback = (minutes, expiredAt) -> {
            if (selectedObjects == null || selectedObjects.size() == 0) {
                LogService.toast(getActivity(), "No items to perform actions on!");
                return;
            }
            String[] entityObjectsIdsArray = new String[selectedObjects.size()];
            for (int i = 0; i < selectedObjects.size(); i++) {
                String id = selectedObjects.get(i).getId();
                entityObjectsIdsArray[i] = id;
            }
            EntityDetailPresenter.lockEntityObject(getActivity(), minutes, expiredAt, entityId, entityObjectsIdsArray, new CommonPresenter.OnEntityObjectLockedCallback() {
                @Override
                public void onEntityObjectLocked(String successMessage) {
                    showPopupLandingPage(successMessage);
                }
            });
        };

        DialogFactory.showLockEntityObjectDialogue(getActivity(), onActionLockDataCallback);
    }

    /**
     * Method to show logic based Dialog after the successful action taken
     *
     * @param successMessage message shown as a toast, if not null
     */
    private void showPopupLandingPage(String successMessage) {
        // Without a user in UiTemplateData, the user is always prompted. With a user, the stored
        // setting decides: "prompt_each_time" prompts, "go_back_to_filtered_listing" sets the
        // landing flag to true, and any other value sets it to false. Both non-prompt branches
        // then show the toast and navigate back with ACTION_SUCCESS.
        if(UiTemplateData.hasUser()) {
            String afterActionPerform = UiTemplateData.getAfterActionPerformDisplay();
            if(afterActionPerform.equalsIgnoreCase("prompt_each_time")) {
                showLandingPagePopup(successMessage);
            } else if(afterActionPerform.equalsIgnoreCase("go_back_to_filtered_listing")) {
                // LANDING_PAGE_SCANNED_LISTING is a static field on GroupScanFragment. It is
                // shared state that outlives this fragment and is set before navigating back.
                GroupScanFragment.LANDING_PAGE_SCANNED_LISTING = true; //go back to scanned items
                if(successMessage != null) {
                    LogService.toast(getActivity(), successMessage);
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean("ACTION_SUCCESS", true);
                fragmentNavigator.navigateBack(bundle);
            } else {
                GroupScanFragment.LANDING_PAGE_SCANNED_LISTING = false;
                if(successMessage != null) {
                    LogService.toast(getActivity(), successMessage);
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean("ACTION_SUCCESS", true);
                fragmentNavigator.navigateBack(bundle);
            }
        } else {
            showLandingPagePopup(successMessage);
        }
    }

    /**
     * Show popup Dialog After a successful Action has taken place, there has two options:
     * 1. Go back to scanned items.
     * 2. Scan new items.
     *
     * @param successMessage message shown as a toast, if not null
     */
    private void showLandingPagePopup(String successMessage) {
        // Both buttons show the toast and navigate back with ACTION_SUCCESS; they differ only in
        // the value stored in LANDING_PAGE_SCANNED_LISTING. Cancelling the dialog any other way
        // does neither, because no cancel listener is set.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
                .setTitle("Action Performed Successfully")
                .setMessage("Select landing page")
                .setPositiveButton("Go back to scanned items", (dialog1, which) -> {
                    GroupScanFragment.LANDING_PAGE_SCANNED_LISTING = true; //go back to scanned items
                    if(successMessage != null) {
                        LogService.toast(getActivity(), successMessage);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("ACTION_SUCCESS", true);
                    fragmentNavigator.navigateBack(bundle);
                })
                .setNegativeButton("Scan new items", (dialogInterface, i) -> {
                    GroupScanFragment.LANDING_PAGE_SCANNED_LISTING = false;
                    if(successMessage != null) {
                        LogService.toast(getActivity(), successMessage);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("ACTION_SUCCESS", true);
                    fragmentNavigator.navigateBack(bundle);
                });
        dialog.show();
    }

    /** BEGIN ACTION RELATED STUFFS */

    @Override
    public void onClick(View view) {
        // Clicks from any other view id fall through and are ignored.
        switch (view.getId()) {
            case R.id.header_back:
                goBackIfPossible();
                return;
            case R.id.header_actions:
                showAvailableActions();
                return;
        }
    }

    /**
     * Helper method to load available actions and display them
     */
    private void showAvailableActions() {
        // Nothing is requested for a null or empty selection.
        if (this.selectedObjects == null || this.selectedObjects.size() == 0) {
            LogService.toast(getActivity(), "There are no items to perform the actions on!");
            return;
        }

        // The request sends only object ids. The entity, embed and parent ids and the return flag
        // supply the context.
        List<String> object_ids = new ArrayList<>();

        for (EntityObject obj : selectedObjects) {
            object_ids.add(obj.getId());
        }

        EntityListPresenter.getGroupActionListFromToolScreen(getContext(), entityId, entityEmbedId, parentObjectId, object_ids, IS_RETURN_ACTION, false, new EntityListPresenter.OnGroupActionListFromToolScreenCallback() {
            @Override
            public void onGroupActionListFromToolsScreenLoadDone(GsonGroupActionList availableActionList) {
                // Forwards the fetched list to SelectGroupActionFragment, together with the return
                // flag and the entity and embed ids this fragment holds.
                Bundle bundle = new Bundle();
                bundle.putSerializable(AVAILABLE_ACTIONS_KEY, availableActionList);
                bundle.putBoolean(ACTION_TYPE, IS_RETURN_ACTION);
                bundle.putString(ENTITY_EMBED_ID, entityEmbedId);
                bundle.putString(ENTITY_ID, entityId);
                fragmentNavigator.navigateTo(SelectGroupActionFragment.class, true, true, false, bundle);
            }
        });
    }

    @Override
    protected boolean canShowAuditFab() {
        return false;
    }

    /**
     * Navigate to {@link ShowBlanketFieldFragment} fragment to display blanket fields of a certain action
     *
     * @param selectedObjects selected objects
     * @param action action to take place
     * @param path used to navigates back
     */
    private void showBlanketFieldFragment(List<EntityObject> selectedObjects, Action action, String path, boolean IS_RETURN_ACTION) {
        // Keys prefixed SHOW_BLANKET_ are what ShowBlanketFieldFragment receives. The cast to
        // Serializable holds for the ArrayList that onUpdate passes in.
        Bundle bundle = new Bundle();
        bundle.putSerializable("SHOW_BLANKET_FIELD_ACTION", action);
        bundle.putString("SHOW_BLANKET_PATH", path);
        bundle.putSerializable("SHOW_BLANKET_ENTITY_OBJECTS", (Serializable) selectedObjects);
        bundle.putBoolean("CHECK_IF_RETURN_ACTION", IS_RETURN_ACTION);
        fragmentNavigator.navigateTo(ShowBlanketFieldFragment.class, true, true, false, bundle);
    }

    /**
     * Called when blanket field data is posted on the event bus; shows the variable fields for the action
     *
     * @param blanketFieldsDataEntity blanket fields
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public <K> void onEvent(BlanketFieldsDataEntity blanketFieldsDataEntity) {
        // Uses this fragment's current selection, not a list from the event, and carries the
        // event's action, path and blanket values to the next screen. ThreadMode.MAIN delivers the
        // event on the main thread, where navigation runs.
        showVariableFieldFragment( this.selectedObjects, blanketFieldsDataEntity.getAction(), blanketFieldsDataEntity.getPath(), blanketFieldsDataEntity.getBlanketFields());
    }

    /**
     * Navigate to @{@link ShowVariableFieldFragment} Fragment, to display all the variable fields of a certain action
     */
    private void showVariableFieldFragment(List<EntityObject> selectedObjects, Action action, String path , HashMap<String, String> blanketFields) {
        // Adds entityId and the blanket values collected on the previous screen to what the
        // blanket screen received.
        Bundle bundle = new Bundle();
        bundle.putSerializable("SHOW_VARIABLE_FIELD_ACTION", action);
        bundle.putString("SHOW_VARIABLE_FIELD_PATH", path);
        bundle.putString("SHOW_VARIABLE_FIELD_ENTITY_ID", entityId);
        bundle.putSerializable("SHOW_VARIABLE_FIELD_ENTITY_OBJECTS", (Serializable) selectedObjects);
        bundle.putSerializable("SHOW_VARIABLE_BLANKET_FIELDS", blanketFields);
        fragmentNavigator.navigateTo(ShowVariableFieldFragment.class, true, true, false, bundle);
    }

    /** END ACTION RELATED STUFFS */

    public JSONObject buildRequestGsonObjectWithVariable(HashMap<String, String> fields, VariableFieldsDataEntity blanketFieldsDataEntity) {
        // Builds the JSON body for a multi-object variable action. The shared blanket values are
        // set as the action fields, and each object's own variable values are grouped by its id.
        VariableRequestData variableRequestData = new VariableRequestData();
        variableRequestData.setAction_fields(fields);

        // Distinct ids come first; then, for each id, every parameter is scanned and the matching
        // ones go into that id's VariableValues. For example, (e1,f1,v1), (e2,f1,v2) and
        // (e1,f2,v3) give e1 with f1=v1 and f2=v3, and e2 with f1=v2. Ids follow HashSet order,
        // not input order.
        HashSet<String> entityIdSet = createEntityIdSetFromList(blanketFieldsDataEntity.getMultipleVariableParamsList());

        List<String> entityIds = new ArrayList<>(entityIdSet); // create a new list from HashSet
        for (int i = 0; i < entityIds.size(); i++) {
            VariableValues variableValues = new VariableValues();
            String currentObjectId = entityIds.get(i);
            for (int j = 0; j < blanketFieldsDataEntity.getMultipleVariableParamsList().size(); j++) {
                MultipleVariableParams currentVarForTheObject = blanketFieldsDataEntity.getMultipleVariableParamsList().get(j);
                if (currentObjectId.contentEquals(currentVarForTheObject.getEntityId())) {
                    variableValues.addValueToMap(currentVarForTheObject.getCurrentField(), currentVarForTheObject.getCurrentFieldValue());
                    // addElementToUnique receives the same VariableValues instance on every match
                    // for this id.
                    variableRequestData.addElementToUnique(currentObjectId, variableValues);
                }
            }

        }
        Gson gson = new Gson();
        JSONObject jsonObject = null;
        try {
            // The Gson output is parsed again into a JSONObject so the device field can be added.
            // If parsing fails, the stack trace is printed and null is returned.
            jsonObject = new JSONObject(gson.toJson(variableRequestData));
            jsonObject.put("device", Util.getDevice());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public HashSet<String> createEntityIdSetFromList(List<MultipleVariableParams> currentParams) {
        // Collects distinct parameter entity ids; duplicates collapse. For example, three
        // parameters over two objects give a set of two.
        HashMap<String, String> multipleParams = new HashMap<>();
        HashSet<String> uniqueIdsList = new HashSet<>();
        for (int i = 0; i < currentParams.size(); i++)
            uniqueIdsList.add(currentParams.get(i).getEntityId());
        return uniqueIdsList;
    }

    /**
     * Method used to navigate back to our previous screen
     *
     * @param fieldType id of the performed action
     */
    private void goBackToMainList(String fieldType) {
        // fieldType carries the action id. It decides whether IS_PRESENT_NumericCreateRecordsField
        // is true in the result sent back.
        Bundle extras = new Bundle();
        extras.putBoolean("ACTION_SUCCESS", true);
        extras.putBoolean("IS_PRESENT_NumericCreateRecordsField", isPresentNumericCreateRecordsField(fieldType));
        fragmentNavigator.navigateBack(extras);
    }

    /**
     * Helper method to check whether the action has a NumericCreateRecordsField
     * @param actionId actionId
     * @return true, if contains NumericCreateRecordsField false otherwise
     */
    private boolean isPresentNumericCreateRecordsField(String actionId) {
        // An id with no stored action gives an empty field list and so returns false. Types are
        // compared exactly, case-sensitively, against the enum constant's string form.
        List<ActionField> fieldList = ActionManager.getActionForId(actionId) != null ? ActionManager.getActionForId(actionId).getActionFields() : new ArrayList<>();
        boolean found = false;
        for (ActionField f : fieldList) {
            if (f.getType().contentEquals(CategoryFieldTypes.FIELD_RETURN_TYPE.NumericCreateRecordsField.toString())) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Called when variable field data is posted on the event bus; sets up the done button to submit the action
     * @param variableFieldsDataEntity variableFieldsDataEntity
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public <K> void onEvent(VariableFieldsDataEntity variableFieldsDataEntity) {
        // Turns this screen into the submit step: it shows the done button, a total such as
        // "Total: 3" for three items, and a back-only header titled Complete Action.
        showDoneFabBtn();
        super.totalTv.setVisibility(View.VISIBLE);
        super.totalTv.setText("Total: "+ this.selectedObjects.size());
        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_Back, this);
        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText("Complete Action");
        // The click handler looks the action up again by id. Its fields that are either not return
        // fields or are open fields, and whose type is SignatureField, are treated as signatures.
        super.fabImage.setOnClickListener(view -> {
            String actionId = variableFieldsDataEntity.getAction().getId();
            Action action = ActionManager.getActionForId(actionId);
            List<ActionField> signatureTypeFields = new ArrayList<>();
            if(action!=null) {
                for (ActionField f : action.getActionFields()) {
                    if((!f.getIsReturnField()|| f.getIsOpenField())&& f.getType().equals(CategoryFieldTypes.FIELD_RETURN_TYPE.SignatureField.toString())) {
                        signatureTypeFields.add(f);
                    }
                }
            }
            HashMap<String, String> signatures = new HashMap<>();
            if(signatureTypeFields.size()>0) {
                for(ActionField field: signatureTypeFields){
                    // Each signature value is removed from the blanket map before the checks. It
                    // therefore stays out of both request bodies built below and is sent only
                    // through the signatures map.
                    String value = variableFieldsDataEntity.getBlanketFields().remove(field.getKey());
                    // A required signature must be a local file path. A missing value, one
                    // containing an http or https URL, or a path with no file behind it shows an
                    // error and stops the submit. Optional signatures pass, and empty values are
                    // dropped.
                    if(field.getIsRequired()&& (value == null || value.contains("http://") || value.contains("https://"))) {
                        DialogFactory.showError(getContext(), "Please sign before saving", "Save");
                        return;
                    }
                    if(field.getIsRequired()&& value != null) {
                        if(!new File(value).exists()) {
                            DialogFactory.showError(getContext(), "Please sign before saving", "Save");
                            return;
                        }
                    }

                    if(value != null && !value.isEmpty()) {
                        signatures.put(field.getKey(), value);
                    }
                }
            }
            // This call is the instance method above, so the JSON body also carries each object's
            // variable values. The multipart map below comes from the static method in
            // VariableActionSessionNew.
            JSONObject jsonObject = buildRequestGsonObjectWithVariable(variableFieldsDataEntity.getBlanketFields(), variableFieldsDataEntity);
            // The same blanket map, already without signature values, is also turned into the
            // multipartParams map.
            HashMap<String, RequestBody> multipartParams = VariableActionSessionNew.buildRequestGsonObjectWithVariable(variableFieldsDataEntity.getBlanketFields(), variableFieldsDataEntity);

            // On success, the returned message is toasted, and goBackToMainList sends
            // ACTION_SUCCESS with this action's NumericCreateRecordsField flag to the previous
            // screen.
            ActionPresenter.createMultipleVariableActionObject(getContext(), actionId, jsonObject, multipartParams, signatures, gsonMessage -> {
                MyToast.show(getActivity(), gsonMessage.getMessage(), Toast.LENGTH_SHORT);
                goBackToMainList(actionId);
            });
        });

    }
}
