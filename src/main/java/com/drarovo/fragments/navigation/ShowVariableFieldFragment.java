/*
 * Collects the variable-field values of one action for each scanned asset in turn, then hands the
 * gathered list back through EventBus and leaves the screen. onCreateView reads the arguments,
 * copies the action and builds one ActionUIContainer that holds only the variable fields;
 * putContainer records it in childContainers and fieldKeys, where getAllActionsData later finds
 * it. The header save button runs saveAction, which reads the container's data and, for most
 * paths, calls assetOneOfManyLogicNEW. That method either stores the current asset's values and
 * clears the form for the next asset, or stores the last asset and posts the result. Entity
 * pickers and scanners are opened on the container's request; selections return through the
 * EventBus onEvent handlers to the callback kept by showValuePicker, so the fragment must stay
 * registered between onCreate and onDestroy.
 */
package com.drarovo.fragments.navigation;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.drarovo.R;
import com.drarovo.activities.HomeActivity;
import com.drarovo.core.containers.actions.data.ActionData;
import com.drarovo.core.utils.IValueMapper;
import com.drarovo.fragments.base.BaseFragment;
import com.drarovo.fragments.base.EntityListBaseFragment;
import com.drarovo.sdk.constants.CategoryFieldTypes;
import com.drarovo.sdk.constants.CategoryFieldTypes.FIELD_RETURN_TYPE;
import com.drarovo.sdk.data.dao.Action;
import com.drarovo.sdk.data.dao.ActionField;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.webservice.calls.requestparams.MultipleVariableParams;
import com.drarovo.ui.fragments.IIntentChooser;
import com.drarovo.ui.fragments.IValuePicker;
import com.drarovo.ui.fragments.IValueSetCallback;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.ui.widgets.MyToast;
import com.drarovo.ui.widgets.containers.ActionUIContainer;
import com.drarovo.ui.widgets.containers.entities.UIFieldTypes;
import com.drarovo.ui.widgets.containers.interfaces.actions.IActionData;
import com.drarovo.ui.widgets.containers.interfaces.containers.IUIFieldContainer;
import com.drarovo.ui.widgets.containers.utils.ActionMappingUtils;
import com.drarovo.ui.widgets.fields.FieldView;
import com.drarovo.ui.widgets.fields.impl.ActionEntity;
import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;
import com.drarovo.utils.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements IValuePicker and IIntentChooser so that the ActionUIContainer built in
 * addActionWidget can ask this fragment to open the entity list, the scanner or the signature
 * screen for a field.
 */
public class ShowVariableFieldFragment extends BaseFragment implements IValuePicker, IIntentChooser {

    /**
     * constant for key of entity id
     */
    public static final String SHOW_VARIABLE_FIELD_ENTITY_ID = "SHOW_VARIABLE_FIELD_ENTITY_ID";

    /**
     * Argument key for the serialized Action whose variable fields are edited; the fragment works
     * on a copy of it held in currentAction.
     */
    public static final String SHOW_VARIABLE_FIELD_ACTION = "SHOW_VARIABLE_FIELD_ACTION";

    /**
     * Argument key for the list of scanned assets; its size becomes totalNumberOfAssets and its
     * first element is shown first.
     */
    public static final String SHOW_VARIABLE_FIELD_ENTITY_OBJECTS = "SHOW_VARIABLE_FIELD_ENTITY_OBJECTS";
    public static final String SHOW_VARIABLE_FIELD_ENTITY_OBJECT_LIST = "SHOW_VARIABLE_FIELD_ENTITY_OBJECT_LIST";
    /**
     * Argument key for the path string that decides save behaviour: "path3" saves once against the
     * first asset, "GroupActionItemsListFragment" posts VariableFieldsDataEntity with merged
     * values, and every other value posts VariableFieldsData.
     */
    public static final String SHOW_VARIABLE_FIELD_PATH = "SHOW_VARIABLE_FIELD_PATH";
    /**
     * Argument key for the blanket field map, which is only passed along unchanged inside the
     * posted event.
     */
    public static final String SHOW_VARIABLE_BLANKET_FIELDS = "SHOW_VARIABLE_BLANKET_FIELDS";
    /**
     * ACTION_SUCCESS and the key below are the keys of the result bundle that goBackToMainList
     * hands to navigateBack.
     */
    public static final String ACTION_SUCCESS = "ACTION_SUCCESS";
    public static final String ACTION_OBJECT = "ACTION_OBJECT";
    public static final String IS_PRESENT_NumericCreateRecordsField = "IS_PRESENT_NumericCreateRecordsField";
    private static final String TAG = ApplyGroupActionFieldsFragment.class.getSimpleName();
    /**
     * Key under which the currently chosen entity value, as a string, is passed to the entity list
     * in single-selection mode.
     */
    private static final String CHOOSE_ENTITY_MODE = "CHOOSE_ENTITY_SELECTED";
    /**
     * childParentMapping and parentChildMapping are looked up by field key in showValuePicker: a
     * mapped parent supplies "parent_value" to the picker, and a mapped child that already has a
     * value is reset.
     */
    private final Map<String, ActionField> childParentMapping = new HashMap<String, ActionField>();
    private final Map<String, ActionField> parentChildMapping = new HashMap<String, ActionField>();
    /**
     * Maps a source entity id to the field type of its dependent field; showValuePicker reads it
     * by key to find children to reset, and by value to find a parent whose value filters the
     * list.
     */
    private final Map<String, String> parentChild = new HashMap<String, String>();
    private String entityIdOfSelection;
    private String currentPath;
    private ViewGroup variableCurrnentAssetContainer;
    private TextView variableCurrnentAssetTag, variableCurrnentAssetValue, variableActionNameHolder;
    /**
     * currentActionSelected is the action from the arguments; currentAction is its copy, whose
     * field list addActionWidget replaces with the variable fields alone. This leaves the argument
     * action's own list reference unchanged.
     */
    private Action currentActionSelected, action,currentAction;
    private EntityObject entityObject;
    private List<EntityObject> scannedEntityObjects;
    private HashMap<String, String> blanketFields = new HashMap<>();
    /**
     * Containers grouped first by container type, then by UI identifier; created in onCreate so it
     * exists before onCreateView calls putContainer.
     */
    private Map<String, Map<String, IUIFieldContainer>> childContainers;
    /**
     * Ordered sets of container identifiers per UI field type; getAllActionsData walks the set
     * stored under "actions". Insertion order is kept, so the first container added is list
     * element 0 in saveAction.
     */
    private HashMap<String, Set<String>> fieldKeys;
    private String groupListOption;
    /**
     * Ids beyond the per-request cap, split off in saveAction; reset to null on every save.
     */
    private List<String> unsavedEntityObjIds;
    /**
     * Cap on ids in one request; with 100000 ids, index 99999 is the first one moved into
     * unsavedEntityObjIds.
     */
    private static final int MAX_NUMBER_OF_ASSETS_PER_GROUP_REQUEST = 99999;
    private boolean showAssetTitle;
    private ActionUIContainer actionUIContainer;
    /**
     * initialNumberOfAssets is the 1-based position of the asset now being filled and
     * totalNumberOfAssets the asset count; the header shows them as, for example, "Assets 2 of 5".
     */
    private int initialNumberOfAssets = 1, totalNumberOfAssets = 1;

    /**
     * Set by showValuePicker just before opening the entity list; the onEvent handlers pass the
     * returned selection to it.
     */
    private IValueSetCallback entitySelectedCallback = null;
    private ArrayList<EntityObject> selectedObjects = new ArrayList<EntityObject>();

    /**
     * Grows by one entry per variable field per asset as the user saves each asset, and is posted
     * as a whole once the last asset is stored.
     */
    private ArrayList<MultipleVariableParams> variableDataListFinal = new ArrayList<>();
    private ViewGroup actionsUIContainerView;

    /**
     * Registers on EventBus here and unregisters in onDestroy, so the selection events are
     * received even while the entity list fragment is on screen. childContainers is created here
     * because onCreateView already calls putContainer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        childContainers = new HashMap<String, Map<String, IUIFieldContainer>>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_apply_group_action, container, false);
        variableCurrnentAssetContainer = view.findViewById(R.id.variable_asset_rl);
        variableCurrnentAssetValue = view.findViewById(R.id.variable_asset_value);
        variableCurrnentAssetTag = view.findViewById(R.id.variable_asset_tag);
        variableActionNameHolder = view.findViewById(R.id.action_name_holder);
        actionsUIContainerView = view.findViewById(R.id.actions_container);

        // All setup below runs only with arguments present, including the creation of fieldKeys,
        // which putContainer and saveAction read.
        Bundle bundle = getArguments();
        if (bundle != null) {
            fieldKeys = new HashMap<String, Set<String>>();
            // Missing string arguments default to "", so later contentEquals calls on currentPath
            // get a non-null receiver.
            entityIdOfSelection = getArguments().getString(SHOW_VARIABLE_FIELD_ENTITY_ID, "");
            currentActionSelected = (Action) getArguments().getSerializable(SHOW_VARIABLE_FIELD_ACTION);
            scannedEntityObjects = (List<EntityObject>) bundle.getSerializable(SHOW_VARIABLE_FIELD_ENTITY_OBJECTS);
            currentPath = bundle.getString(SHOW_VARIABLE_FIELD_PATH, "");
            blanketFields = (HashMap<String, String>) bundle.getSerializable(SHOW_VARIABLE_BLANKET_FIELDS);
            // With no scanned assets the count is still 1, which sends a save into the
            // single-asset branch of assetOneOfManyLogicNEW with entityObject left null.
            if(CollectionUtils.isNullOrEmpty(scannedEntityObjects)){
                totalNumberOfAssets=1;
            } else {
                totalNumberOfAssets = scannedEntityObjects.size();
            }
            // Only the first asset is shown at start; its name label becomes visible and the
            // action name holder is hidden.
            if (!CollectionUtils.isNullOrEmpty(scannedEntityObjects)) {
                entityObject = scannedEntityObjects.get(0);
                if (entityObject != null) {
                    variableCurrnentAssetTag.setVisibility(View.VISIBLE);
                    variableCurrnentAssetValue.setVisibility(View.VISIBLE);
                    variableActionNameHolder.setVisibility(View.GONE);
                    variableCurrnentAssetValue.setText(entityObject.getDisplayName());
                }

            }
            // The copy must exist before addActionWidget, which sets its field list and builds the
            // container from it.
            currentAction = copyAction(currentActionSelected);
            addActionWidget();
        }


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_BackAndSave, this);
        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText("Assets " + "" + initialNumberOfAssets + "" + " of " + totalNumberOfAssets + "");
        if (!TextUtils.isEmpty(currentPath)) {
            if (currentPath.contentEquals("path3")) {
                ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText("Fill in Variable Fields");
            }

        }
    }

    /**
     * Returns true at the first field of action whose type equals NumericCreateRecordsField,
     * otherwise false; the result is sent back in the goBackToMainList bundle.
     */
    private boolean isPresentNumericCreateRecordsField(){
        boolean isCreateRecordField = false;
        for(ActionField field : action.getActionFields()){
            if(field.getType().contentEquals(CategoryFieldTypes.FIELD_RETURN_TYPE.NumericCreateRecordsField.toString())) {
                return true;
            }
        }
        return isCreateRecordField;
    }

    /**
     * Formats the last known location with longitude first, so longitude 10.5 and latitude 20.25
     * give "[10.5,20.25]"; returns null when no location is known.
     */
    private String getGpsData() {
        if (HomeActivity.mCurrentLocation == null) {
            return null;
        }
        return "[" + HomeActivity.mCurrentLocation.getLongitude() + "," + HomeActivity.mCurrentLocation.getLatitude()
                + "]";
    }

    // Stores the variable field values of the current asset, then either finishes or moves on to the next asset.
    private void assetOneOfManyLogicNEW(ActionData data) {
        // The list index is the 1-based position minus one: asset 2 of 3 reads
        // scannedEntityObjects.get(1). Any exception is only printed. The screen and the
        // collected list then stay as they were.
        try {
            // Merged map of the container's plain and open values; open values are added last and
            // win on a shared key. It is only sent with VariableFieldsDataEntity.
            HashMap<String, String> map = new HashMap<>();
            map.putAll(data.getValues());
            map.putAll(data.getOpenValues());


            // Single-asset case: saves against entityObject, which is the first scanned asset or
            // null, and a null asset adds nothing to the list.
            if(initialNumberOfAssets==1 && totalNumberOfAssets==1){
                variableDataListFinal.addAll(saveAllVariableFields(data, entityObject));

                if(currentPath.contentEquals("GroupActionItemsListFragment")){
                    Log.d("---TTT","assetOneOfManyLogicNEW -- Path 1");
                    // The screen is left before the event is posted, so the listener receives the
                    // collected list after navigation back.
                    goBack();
                    EventBus.getDefault().post(new VariableFieldsDataEntity(variableDataListFinal, blanketFields, currentAction,currentPath,map));
                } else {
                    goBack();
                    EventBus.getDefault().post(new VariableFieldsData(variableDataListFinal, blanketFields, currentAction,currentPath));
                }

            } else if(initialNumberOfAssets==totalNumberOfAssets){
                    variableDataListFinal.addAll(saveAllVariableFields(data, scannedEntityObjects.get(initialNumberOfAssets -1)));
                if(currentPath.contentEquals("GroupActionItemsListFragment")){
                    goBackIfPossible();
                    EventBus.getDefault().post(new VariableFieldsDataEntity(variableDataListFinal, blanketFields, currentAction,currentPath,map));
                } else {
                    goBackIfPossible();
                    EventBus.getDefault().post(new VariableFieldsData(variableDataListFinal, blanketFields, currentAction,currentPath));
                }

            } else if(initialNumberOfAssets < totalNumberOfAssets){
                variableDataListFinal.addAll(saveAllVariableFields(data,scannedEntityObjects.get(initialNumberOfAssets -1)));
                initialNumberOfAssets++;
                ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText("Assets " + "" + initialNumberOfAssets + "" + " of " + totalNumberOfAssets + "");
                variableCurrnentAssetValue.setText(scannedEntityObjects.get(initialNumberOfAssets - 1).getDisplayName());
                eraseAllFields(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new Action by copying each property through its getter and setter, so that
     * addActionWidget can give the copy its own field list.
     */
    private Action copyAction(Action actionSelected) {
        Action copiedAction = new Action();
        copiedAction.setId(actionSelected.getId());
        copiedAction.setOnMobilePopulatingVariableFields(actionSelected.getOnMobilePopulatingVariableFields());
        copiedAction.setOnMobilePerformGroupActionBeforeScanRecords(actionSelected.getOnMobilePerformGroupActionBeforeScanRecords());
        copiedAction.setExtraCalls(actionSelected.getExtraCalls());
        copiedAction.setApplyActionToThisFragment(actionSelected.getApplyActionToThisFragment());
        copiedAction.setChangeReturnName(actionSelected.getChangeReturnName());
        copiedAction.setEntityEmbedId(actionSelected.getEntityEmbedId());
        copiedAction.setAllowAttachmentOnOpen(actionSelected.getAllowAttachmentOnOpen());
        copiedAction.setAllowAttachmentOnReturn(actionSelected.getAllowAttachmentOnReturn());
        copiedAction.setLastGpsLocation(actionSelected.getLastGpsLocation());
        copiedAction.setExtraCallAction(actionSelected.getExtraCallAction());
        copiedAction.setEntityId(actionSelected.getEntityId());
        copiedAction.setShow_on_all_objects(actionSelected.getShow_on_all_objects());
        copiedAction.setName(actionSelected.getName());
        copiedAction.setKey(actionSelected.getKey());
        copiedAction.setIsReturnable(actionSelected.getIsReturnable());
        copiedAction.setIsAutoReturnable(actionSelected.getIsAutoReturnable());
        copiedAction.setReturnName(actionSelected.getReturnName());
        copiedAction.setIcon(actionSelected.getIcon());
        copiedAction.setWillChangeObject(actionSelected.getWillChangeObject());
        copiedAction.setActionFields(actionSelected.getActionFields());
        copiedAction.setFilterBy(actionSelected.getFilterBy());
        copiedAction.setPerform_on_not_returned(actionSelected.getPerform_on_not_returned());
        copiedAction.setFilteredBySameValueForFieldWithId(actionSelected.getFilteredBySameValueForFieldWithId());
        copiedAction.setFilterByStatus(actionSelected.getFilterByStatus());
        copiedAction.setChangeEntityObjectField(actionSelected.getChangeEntityObjectField());
        copiedAction.setTrackGps(actionSelected.getTrackGps());
        copiedAction.setPredefinedForm(actionSelected.getPredefinedForm());
        copiedAction.setIsReturnAction(actionSelected.isReturnAction());
        copiedAction.setSecondaryAction(actionSelected.isSecondaryAction());
        copiedAction.setCreatingEntityObjects(actionSelected.isCreatingEntityObjects());
        copiedAction.setIdEntityCreatedFromAction(actionSelected.getIdEntityCreatedFromAction());
        copiedAction.setOnMobilePopulatingVariableFields(actionSelected.getOnMobilePopulatingVariableFields());
        copiedAction.setOnMobilePerformGroupActionBeforeScanRecords(actionSelected.getOnMobilePerformGroupActionBeforeScanRecords());
        return copiedAction;
    }

    /**
     * Handles the header buttons configured in onFragmentResume: save runs saveAction, back leaves
     * without posting anything.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header_save) {
            saveAction();
        } else if (v.getId() == R.id.header_back) {
            this.goBackIfPossible();
        }
    }

    /**
     * Delivers a single entity chosen in the entity list to the callback stored by
     * showValuePicker, on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EntityObject entityObject) {
        LogService.log(TAG, "----- received selected enitity : " + entityObject);
        entitySelectedCallback.setValue(entityObject);
    }

    /**
     * Returns to the previous screen with a success flag and whether the action has a
     * NumericCreateRecordsField.
     */
    private void goBackToMainList(){
        Bundle bundle = new Bundle();
        bundle.putBoolean(ACTION_SUCCESS, true);
        bundle.putBoolean(IS_PRESENT_NumericCreateRecordsField,isPresentNumericCreateRecordsField());
        fragmentNavigator.navigateBack(bundle);
    }

    /**
     * Reads the data of the first registered action container; in this fragment addActionWidget
     * registers exactly one.
     */
    private void saveAction() {
        List<ActionData> list = getAllActionsData(true, true);
        ActionData data = list.get(0);
        List<String> ids = new ArrayList<>();
        unsavedEntityObjIds = null;

        for (EntityObject obj : selectedObjects) {
            ids.add(obj.getId());
        }
        // Splits off the ids past the cap into unsavedEntityObjIds.
        if (ids.size() > MAX_NUMBER_OF_ASSETS_PER_GROUP_REQUEST) {
            unsavedEntityObjIds = ids.subList(MAX_NUMBER_OF_ASSETS_PER_GROUP_REQUEST, ids.size());
            ids.subList(0, MAX_NUMBER_OF_ASSETS_PER_GROUP_REQUEST);
        }

        // Every path except "path3" goes through assetOneOfManyLogicNEW, which steps through the
        // assets; "path3" stores the values against the first asset and posts at once.
        if (currentPath.contentEquals("path4")) {


            assetOneOfManyLogicNEW(data);

        } else if (currentPath.contentEquals("path2")) {

            assetOneOfManyLogicNEW(data);
        } else if (currentPath.contentEquals("path1")) {

            assetOneOfManyLogicNEW(data);
        } else if (currentPath.contentEquals("path3")) {
            ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText("");
            variableDataListFinal.addAll(saveAllVariableFields(data, entityObject));

            goBackIfPossible();
            EventBus.getDefault().post(new VariableFieldsData(variableDataListFinal, blanketFields,currentAction,currentPath));

        } else if(currentPath.contentEquals("GroupActionItemsListFragment")) {
            assetOneOfManyLogicNEW(data);
        } else {
            assetOneOfManyLogicNEW(data);
        }
    }

    /**
     * Returns the container identifiers registered for a UI type, or null when none were
     * registered.
     */
    private Set<String> getChildrenKeys(String type) {
        return fieldKeys.get(type);
    }

    /**
     * Walks the identifiers under "actions" and resolves each in the "action_containers" map;
     * these names must match what putContainer derives from the container type. Returns an empty
     * list when no identifiers exist; the two flags are passed to getActionData unchanged.
     */
    private List<ActionData> getAllActionsData(boolean getOpenValues, boolean getValues) {
        ActionData data = null;
        List<ActionData> actionDataList = new ArrayList<>();
        if (getChildrenKeys("actions") == null || getChildrenKeys("actions").isEmpty()) {
            return actionDataList;
        }
        Iterator<String> iterator = getChildrenKeys("actions").iterator();
        while (iterator.hasNext()) {
            ActionUIContainer actionUIContainer = (ActionUIContainer) getContainer("action_containers",
                    iterator.next());
            if (actionUIContainer != null) {
                data = actionUIContainer.getActionData(IActionData.ACTION_FIELDS_FLAG.ALL, getOpenValues, getValues);
                actionDataList.add(data);
            }
        }
        return actionDataList;
    }

    /**
     * Returns null when the type has no map, the map is empty or the key is absent; exceptions are
     * logged and also give null.
     */
    private IUIFieldContainer getContainer(String type, String childKey) {
        try {
            Map<String, IUIFieldContainer> map = childContainers.get(type);
            if (map == null || map.isEmpty()) {
                return null;
            }
            IUIFieldContainer object = map.get(childKey);
            if (object != null) {
                return object;
            }
        } catch (Exception e) {
            LogService.err(TAG, e.getMessage(), e);
        }
        return null;
    }

    /**
     * Builds the argument bundle for the entity list and navigates to it; the chosen value comes
     * back later through onEvent and the stored callback.
     */
    @Override
    public void showValuePicker(IFieldEntity selectedFieldEntity, String entityId, IFieldValue fieldValue,
                                HashMap<String, String> metaInformation, boolean multipleSelection,
                                IValueSetCallback callback) {
        try {
            Bundle args = new Bundle();
            boolean areEntitiesConnected = false;
            ActionField parent = this.childParentMapping.get(selectedFieldEntity.getKey());
            ActionField child = this.parentChildMapping.get(selectedFieldEntity.getKey());
            // Connected-entity handling applies only to an ActionEntity list field with a source
            // entity id that has no explicit parent or child mapping.
            if (parent == null && child == null) {
                if (selectedFieldEntity instanceof ActionEntity) {
                    if ((selectedFieldEntity.getType().equals(FIELD_RETURN_TYPE.EntityListField.toString()) || selectedFieldEntity.getType()
                            .equals(FIELD_RETURN_TYPE.MultipleEntityListField.toString()))
                            && selectedFieldEntity.getSourceEntityId() != null) {
                        areEntitiesConnected = true;
                    }
                }
            }
            // The field entity is cast to ActionEntity to get the container id, so another
            // IFieldEntity type ends in the outer catch and no picker opens.
            ActionUIContainer actionContainer = (ActionUIContainer) this.getContainer(
                    "action_containers", ((ActionEntity) selectedFieldEntity).getActionContainerId());
            try {
                if (areEntitiesConnected) {
                    // If the source id is a key, the selected field is a parent: each dependent
                    // field that already has a value is reset and a toast names it.
                    String childFieldTypeToReset = this.parentChild.get(selectedFieldEntity
                            .getSourceEntityId());
                    if (childFieldTypeToReset != null) {
                        List<FieldView> fieldViews = actionContainer.getFieldViewByTypeAndSourceId(childFieldTypeToReset);
                        if (fieldViews != null && !fieldViews.isEmpty()) {
                            for (FieldView fView : fieldViews) {
                                if (!TextUtils.isEmpty(actionContainer.getFieldValueAsString(fView
                                        .getFieldKey()))) {
                                    MyToast.show(
                                            this.getActivity(),
                                            "Action field \""
                                                    + fView.getFieldEntity().getName()
                                                    + "\" value was reset.", Toast.LENGTH_SHORT);
                                    // The empty value is built by IValueMapper from the view's
                                    // class name and a null value, so each field type gets its own
                                    // kind of empty value.
                                    actionContainer.setFieldValue(fView.getFieldKey(), IValueMapper
                                                    .getFieldValue(fView.getClass().getSimpleName(), null),
                                            null);
                                }
                            }
                        }
                    } else {
                        // Otherwise, if the source id appears as a value, the selected field is a
                        // child: the first matching key gives the parent field type, and the
                        // parent's first field view supplies "parent_value".
                        boolean parentRelation = !this.parentChild.values().contains(
                                selectedFieldEntity.getSourceEntityId());
                        if (!parentRelation) {
                            childFieldTypeToReset = null;
                            Iterator<Map.Entry<String, String>> iterator = this.parentChild.entrySet()
                                    .iterator();
                            while (iterator.hasNext()) {
                                Map.Entry<String, String> entry = iterator.next();
                                if (entry.getValue().equals(selectedFieldEntity.getSourceEntityId())) {
                                    childFieldTypeToReset = entry.getKey();
                                    break;
                                }
                            }
                            if (childFieldTypeToReset != null) {
                                List<FieldView> fieldViews = actionContainer
                                        .getFieldViewByTypeAndSourceId(childFieldTypeToReset);
                                if (fieldViews != null && !fieldViews.isEmpty()) {
                                    IFieldValue value = fieldViews.get(0).getFieldValue();
                                    if (value != null) {
                                        args.putSerializable("parent_value",
                                                (Serializable) value.getValue());
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LogService.err(TAG, e.getMessage(), e);
            }
            // An explicitly mapped parent's value is put under the same "parent_value" key and
            // replaces any value found above.
            if (parent != null) {
                IFieldValue value = actionContainer.getFieldValue(parent.getKey());
                if (value != null) {
                    args
                            .putSerializable("parent_value", (Serializable) value.getValue());
                }
            }
            // Choosing a value for a parent invalidates its mapped child, so a non-empty child is
            // reset first.
            if (child != null) {
                String res = actionContainer.getFieldValueAsString(child.getKey());
                if (!TextUtils.isEmpty(res)) {
                    MyToast.show(this.getActivity(),
                            "Field \"" + child.getName() + "\" value was reset.", Toast.LENGTH_SHORT);
                    actionContainer.resetField(child.getKey());
                }
            }
            if (metaInformation != null && metaInformation
                    .get("FILTERED_IDS_LIST") != null) {
                args.putString("FILTERED_IDS_LIST",
                        metaInformation.get("FILTERED_IDS_LIST"));
            }
            // A "parent_value" from the caller's metadata is put last and overrides both earlier
            // sources.
            if (metaInformation != null && metaInformation.get("parent_value") != null) {
                args.putString("parent_value",
                        metaInformation.get("parent_value"));
            }
            args.putBoolean("CHOOSING_MODE", true);
            // Single selection passes the current value as a string, or "" when there is none;
            // multiple selection passes the current list, or an empty list.
            if (!multipleSelection) {
                args.putString(CHOOSE_ENTITY_MODE,
                        (fieldValue == null || fieldValue.getValue() == null) ? "" : fieldValue.getValue().toString());
            } else {
                ArrayList<IFieldValue> valuesList = new ArrayList<IFieldValue>();
                args.putSerializable("CHOOSE_MULTIPLE_ENTITY_SELECTED",
                        (fieldValue == null || fieldValue.getValue() == null) ? valuesList
                                : (ArrayList<IFieldValue>) fieldValue.getValue());
            }
            args
                    .putString("entity", entityId);
            // Stored before navigating so the selection event arriving later reaches the field
            // that opened the picker.
            this.entitySelectedCallback = callback;
            // Filtered fields also pass their own id so the list can be limited to that field's
            // values.
            if (selectedFieldEntity.getIsFiltered()) {
                args.putString("LIST_FOR_FIELD", selectedFieldEntity.getId());
            }

            if (metaInformation != null && metaInformation.get("SCANNED_BARCODE") != null) {
                args.putString("SCANNED_BARCODE",
                        metaInformation.get("SCANNED_BARCODE"));
            }


            // Opens the entity list fragment with the built arguments; the boolean flags are
            // passed through to the navigator.
            this.fragmentNavigator.navigateTo(EntityListBaseFragment.class, true, true,
                    false, args);


        } catch (Exception e) {

            LogService.err(getClass().getSimpleName(), e.getMessage(), e);
            LogService.err(TAG, "Problem occured while trying to navigate to list fragment "
                    + e.getMessage());
        }
    }

    /**
     * Delivers a multi-selection from the entity list; unlike the single-entity handler it skips
     * delivery when no callback is stored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(List<EntityObject> entityObjects) {
        LogService.log(TAG, "----- received selected Entities " + entityObjects);
        if (entitySelectedCallback != null)
            entitySelectedCallback.setValue(entityObjects);
    }

    /**
     * Opens the scanner in mode 2 for the listed input types and the signature screen for
     * signature fields; any other type opens nothing. Both casts require the navigator to be a
     * SlidingFragmentNavigator.
     */
    @Override
    public void startIntent(String fieldType, String fieldKey, IValueSetCallback valueSetCallback) {
        if (fieldType.equalsIgnoreCase(FIELD_RETURN_TYPE.NumericalField.toString())
                || fieldType.equalsIgnoreCase(FIELD_RETURN_TYPE.ScannerField.toString())
                || fieldType.equalsIgnoreCase(FIELD_RETURN_TYPE.NumericField.toString())
                || fieldType.equalsIgnoreCase(FIELD_RETURN_TYPE.NumericAutoIncrementField.toString())
                || fieldType.equalsIgnoreCase(FIELD_RETURN_TYPE.TextField.toString())
                || fieldType.equalsIgnoreCase(FIELD_RETURN_TYPE.DateDurationField.toString())
                || fieldType.equalsIgnoreCase(FIELD_RETURN_TYPE.MultipleEntityListField.toString())
                || fieldType.equalsIgnoreCase(FIELD_RETURN_TYPE.EntityListField.toString())
                || fieldType.equalsIgnoreCase(FIELD_RETURN_TYPE.UrlField.toString())) {
            ((SlidingFragmentNavigator) fragmentNavigator).openScanner(2, valueSetCallback);
        } else if (fieldType.equalsIgnoreCase(FIELD_RETURN_TYPE.SignatureField.toString())) {
            ((SlidingFragmentNavigator) fragmentNavigator).openSignature(fieldKey, valueSetCallback);
        } else if (fieldType.equalsIgnoreCase(FIELD_RETURN_TYPE.EntityListField.toString())) {
            ((SlidingFragmentNavigator) fragmentNavigator).openScanner(2, valueSetCallback);
        } else if (fieldType.equalsIgnoreCase(FIELD_RETURN_TYPE.MultipleEntityListField.toString())) {
            ((SlidingFragmentNavigator) fragmentNavigator).openScanner(2, valueSetCallback);
        }

    }

    /**
     * Keeps only fields that are variable data and not display-only, gives them to the copied
     * action and builds one container over an empty EntityObject, so no asset's stored values
     * prefill the form.
     */
    private void addActionWidget() {
        List<ActionField> variableFields = new ArrayList<ActionField>();
        for (ActionField field : currentActionSelected.getActionFields()) {
            if (!field.getType().equalsIgnoreCase(FIELD_RETURN_TYPE.DisplayValueField.toString())) {
                if (field.isVariableData()) {
                    variableFields.add(field);
                }
            }
        }
        currentAction.setActionFields(variableFields);
        // The identifier serves as this container's key in childContainers and fieldKeys.
        final String actionUIId = ActionMappingUtils.getActionIdentifier(currentAction, null);
        actionUIContainer = new ActionUIContainer(getContext(), currentAction, new EntityObject(),
                actionUIId);
        // Registers this fragment for scanner, signature and entity-list requests from the
        // container's fields.
        actionUIContainer.setIntentChooser(this);
        actionUIContainer.setValuePicker(ShowVariableFieldFragment.this);
        View container = actionUIContainer.getView(actionsUIContainerView);
        addToActionsUIContainer(container);
        // Registration must happen here, since saveAction finds the container only through
        // fieldKeys and childContainers.
        putContainer(actionUIId, actionUIContainer);
        // Shows the fields immediately and hides the container's title, because the asset label
        // above already identifies what is being edited.
        actionUIContainer.setFieldsVisibleNOW();
        actionUIContainer.displayChangeEntityFields();
        actionUIContainer.getTitleContainer().setVisibility(View.GONE);
        try {
            for (ActionField field : actionUIContainer.getFields()) {
                if (field.getType().equals(FIELD_RETURN_TYPE.EntityListField.toString())
                        || field.getType().equals(FIELD_RETURN_TYPE.MultipleEntityListField.toString())) {
                    String srcId = field.getSourceEntityId();
                }
            }
        } catch (Exception e) {
            LogService.err(getClass().getSimpleName(), e.getMessage(), e);
        }


    }

    private void addToActionsUIContainer(View v) {
        actionsUIContainerView.addView(v);
    }

    /**
     * Adds the container to the map for its type, creating the map on first use; the same key
     * replaces an earlier container. The key is also recorded in fieldKeys under the UI type
     * derived from the container type.
     */
    private void putContainer(String key, IUIFieldContainer container) {
        Map<String, IUIFieldContainer> map = childContainers.get(container.getType());
        if (map == null) {
            map = new HashMap<String, IUIFieldContainer>(5);
        }
        map.put(key, container);
        childContainers.put(container.getType(), map);
        putFieldKey(UIFieldTypes.getTypeForContainer(container.getType()), key);
    }

    /**
     * The LinkedHashSet keeps keys in insertion order and ignores a repeated key.
     */
    private void putFieldKey(String type, String fieldKey) {
        Set<String> keys = fieldKeys.get(type);
        if (keys == null) {
            keys = new LinkedHashSet<String>();
            fieldKeys.put(type, keys);
        }
        keys.add(fieldKey);

    }

    /**
     * Makes one parameter per open value for the given asset, in the map's iteration order: open
     * values {A=1, B=2} for asset X give (X, A, 1) and (X, B, 2). A null asset or no open values
     * gives an empty list.
     */
    private List<MultipleVariableParams> saveAllVariableFields(ActionData data, EntityObject scannedEntityObj) {
        if (scannedEntityObj != null) {
            HashMap<String, String> variableFields = new LinkedHashMap<String, String>(data.getOpenValues());
            List<MultipleVariableParams> fieldList = new ArrayList<>();

            if (!CollectionUtils.isNullOrEmpty(data.getOpenValues())) {
                for (int i = 0; i < variableFields.size(); i++) {
                    MultipleVariableParams multipleParams = new MultipleVariableParams();
                    multipleParams.setEntityId(scannedEntityObj.getId());
                    multipleParams.setCurrentField(variableFields.keySet().toArray()[i].toString());
                    multipleParams.setCurrentFieldValue(variableFields.get(multipleParams.getCurrentField()));
                    fieldList.add(multipleParams);
                }
            }
            return fieldList;
        } else {

            return new ArrayList<MultipleVariableParams>();
        }


    }

    /**
     * Resets every field whose key is among the open values, which prepares the form for the next
     * asset in assetOneOfManyLogicNEW.
     */
    public void eraseAllFields(ActionData data) {
        for (int i = 0; i < data.getOpenValues().keySet().size(); i++) {
           actionUIContainer.resetField((String) data.getOpenValues().keySet().toArray()[i]);
        }
    }


}
