/*
 * Shows one action's fillable fields and hands the entered values back to the screen that opened
 * it. onCreateView reads the action, path tag and return flag from the arguments. addActionWidget
 * then builds one ActionUIContainer holding either the return fields or the open non-variable
 * fields, and registers it in childContainers and fieldKeys. Entity fields open
 * EntityListBaseFragment through showValuePicker, which stores the field's callback; the chosen
 * entity or entities come back as EventBus events that the onEvent methods pass to that callback,
 * so registration in onCreate and removal in onDestroy bracket the fragment's life. saveAction
 * reads the container's open values, navigates back and posts a BlanketFieldsData or
 * BlanketFieldsDataEntity event tagged with the path.
 */
package com.drarovo.fragments.navigation;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.drarovo.sdk.data.dao.Action;
import com.drarovo.sdk.data.dao.ActionField;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.UiTemplateData;
import com.drarovo.ui.fragments.IIntentChooser;
import com.drarovo.ui.fragments.IValuePicker;
import com.drarovo.ui.fragments.IValueSetCallback;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.ui.widgets.MyToast;
import com.drarovo.ui.widgets.containers.AbstractActionUIContainer;
import com.drarovo.ui.widgets.containers.ActionUIContainer;
import com.drarovo.ui.widgets.containers.entities.UIFieldTypes;
import com.drarovo.ui.widgets.containers.interfaces.actions.IActionData;
import com.drarovo.ui.widgets.containers.interfaces.containers.IUIFieldContainer;
import com.drarovo.ui.widgets.containers.utils.ActionMappingUtils;
import com.drarovo.ui.widgets.fields.FieldView;
import com.drarovo.ui.widgets.fields.impl.ActionEntity;
import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as both value picker and intent chooser for its own action container, so field taps inside
 * the container call back into showValuePicker and startIntent here.
 */
public class ShowBlanketFieldFragment extends BaseFragment implements IValuePicker, IIntentChooser {
    private static final String TAG = ApplyGroupActionFieldsFragment.class.getSimpleName();
    /**
     * Cap on ids kept in the request list built by saveAction; ids beyond this index are split off
     * into unsavedEntityObjIds.
     */
    private static final int MAX_NUMBER_OF_ASSETS_PER_GROUP_REQUEST = 99999;
    private ViewGroup actionsUIContainer;
    /**
     * Containers grouped first by container type, then by container id; filled by putContainer and
     * read by getContainer.
     */
    private Map<String, Map<String, IUIFieldContainer>> childContainers;
    /**
     * Ordered container ids, keyed by the type that UIFieldTypes maps each container type to;
     * created in onCreateView only when arguments exist, and putContainer writes into it.
     */
    private HashMap<String, Set<String>> fieldKeys;
    private Action actionSelected;
    /**
     * Copy of actionSelected whose field list addActionWidget replaces with the filtered fields;
     * this is the action the container renders and that most paths post back.
     */
    private Action currentActionCopy;
    /**
     * Tag of the calling screen; it picks the header text on resume and which event saveAction
     * posts.
     */
    private String currentPath;
    /**
     * Callback of the field whose picker is open; the onEvent methods hand returned selections to
     * it, and each showValuePicker call replaces it.
     */
    private IValueSetCallback entitySelectedCallback = null;
    private ArrayList<EntityObject> selectedObjects = new ArrayList<>();
    private List<String> unsavedEntityObjIds;
    private ViewGroup variableCurrnentAssetContainer;
    private TextView variableCurrnentAssetTag;
    private TextView variableActionNameHolder;
    private TextView variableCurrnentAssetValue;
    private EntityObject entityObject;
    private List<EntityObject> scannedEntityObjects;
    private String embeddedIntoObjectId;
    private String groupListOption;
    public static String VARIABLE_ACTION_OBJECT = null;
    /**
     * Argument keys under which onCreateView reads the action, the entity objects, the entity id,
     * the path and the return flag.
     */
    public static final String SHOW_BLANKET_FIELD_ACTION = "SHOW_BLANKET_FIELD_ACTION";
    public static final String SHOW_BLANKET_ENTITY_OBJECTS = "SHOW_BLANKET_ENTITY_OBJECTS";
    public static final String SHOW_BLANKET_ENTITY_ID = "SHOW_BLANKET_ENTITY_ID";
    public static final String SHOW_BLANKET_PATH = "SHOW_BLANKET_PATH";
    public static final String CHECK_IF_RETURN_ACTION = "CHECK_IF_RETURN_ACTION";

    /**
     * Bundle key under which showValuePicker passes the current single-choice value to the list
     * screen.
     */
    private static final String CHOOSE_ENTITY_MODE = "CHOOSE_ENTITY_SELECTED";

    /**
     * Field key to the action field whose current value showValuePicker sends as parent_value when
     * that field is picked.
     */
    private final Map<String, ActionField> childParentMapping = new HashMap<>();
    /**
     * Field key to the dependent action field that showValuePicker resets when this field is
     * picked again.
     */
    private final Map<String, ActionField> parentChildMapping = new HashMap<>();

    /**
     * Links a parent source entity id (key) to a child source entity id (value); showValuePicker
     * uses it to reset child fields or to find a parent value.
     */
    private final Map<String, String> parentChild = new HashMap<>();
    private boolean isReturn;
    private String entityIdOfSelection;

    @Override
    public void onClick(View view) {
        // Save applies the landing-page setting before saving. prompt_each_time leaves
        // GroupScanFragment's flag unchanged, go_back_to_filtered_listing sets it true, and any
        // other value sets it false; matching ignores case.
        if (view.getId() == R.id.header_save) {
            if(UiTemplateData.hasUser()){
                String afterActionPerformDisplay = UiTemplateData.getAfterActionPerformDisplay();
                if(afterActionPerformDisplay.equalsIgnoreCase("prompt_each_time")) {
                    saveAction();
                }else if(afterActionPerformDisplay.equalsIgnoreCase("go_back_to_filtered_listing")){
                    GroupScanFragment.LANDING_PAGE_SCANNED_LISTING = Boolean.TRUE;
                    saveAction();
                }else{
                    GroupScanFragment.LANDING_PAGE_SCANNED_LISTING = Boolean.FALSE;
                    saveAction();
                }
            }else {
                // Without a user the landing page is asked in a dialog; show does not block, so
                // saveAction runs at once and the flag changes only when a button is tapped later.
                showLandingPagePopup();
                saveAction();
            }
        } else if (view.getId() == R.id.header_back) {
            goBackIfPossible();
        }
    }
    /**
     * Builds the single action block: filters the fields, creates the container, adds its view,
     * registers it and switches it into open or return mode.
     */
    private void addActionWidget() {

        // keep only the return fields (return mode) or the open, non-variable fields
        List<ActionField> openFields = new ArrayList<>();
        // Return mode keeps only return fields. Otherwise a field must be open and not variable
        // data: of an open variable field, an open plain field and a closed field, only the open
        // plain one is kept.
        for (ActionField field: actionSelected.getActionFields()) {
            if (isReturn) {
                if (field.getIsReturnField()) {
                    openFields.add(field);
                }
            } else {
                if (field.getIsOpenField() && !field.isVariableData()) {
                    openFields.add(field);
                }
            }
        }

        // The filtered list is set on the copy, not on actionSelected, so the paths that post
        // actionSelected still carry its own field list.
        currentActionCopy.setActionFields(openFields);
        // create action block
        String id = ActionMappingUtils.getActionIdentifier(currentActionCopy, null);
        ActionUIContainer actionContainer;
        // Return mode uses the constructor that also takes the return flag and a fragment tag.
        if(isReturn)
        {
            actionContainer = new ActionUIContainer(getContext(), currentActionCopy, new EntityObject(), id,isReturn,"UniquePathFragment");
        } else {
            actionContainer = new ActionUIContainer(getContext(),  currentActionCopy, new EntityObject(), id);
        }
        // Routing picker and intent requests to this fragment is how field taps reach
        // showValuePicker and startIntent.
        actionContainer.setIntentChooser(ShowBlanketFieldFragment.this);
        actionContainer.setValuePicker(ShowBlanketFieldFragment.this);
        // get the view
        View actionView = actionContainer.getView(actionsUIContainer);
        // add to layout
        addToActionsUIContainer(actionView);
        // add to container list
        putContainer(id, actionContainer);
        actionContainer.setFieldsVisibleNOW();
        actionContainer.removeTitleClickListener();
        // Return mode shows and enables only the return fields and labels the block as returned;
        // open mode shows the change-entity fields instead.
        if (isReturn) {
            actionContainer.setActionReturned(true);
            actionContainer.setReturnFieldsAreActivated(true);
            actionContainer.displayReturnFields();
            actionContainer.setReturnActionLabel();
            actionContainer.enableActionFields(AbstractActionUIContainer.ENABLE_FIELDS.RETURN_VALUES);
            actionContainer.enableOnlyReturnFields();
            actionContainer.displayReturnChangeEntityFields();
        } else {
            actionContainer.displayChangeEntityFields();
        }
        // The block's own title row is hidden; the action name shows in variableActionNameHolder
        // set in onCreateView.
        actionContainer.getTitleContainer().setVisibility(View.GONE);
        // Any exception while walking the entity-list fields is logged instead of stopping view
        // creation.
        try{
            for (ActionField actionField : actionContainer.getFields()) {
                if (actionField.getType().equals(CategoryFieldTypes.FIELD_RETURN_TYPE.EntityListField.toString()) || actionField.getType().equals(CategoryFieldTypes.FIELD_RETURN_TYPE.MultipleEntityListField.toString())){
                    actionField.getSourceEntityId();
                }
            }
        }catch (Exception e){
            LogService.err(this.getClass().getSimpleName(),e.getMessage(),e);
        }
    }
    private void addToActionsUIContainer(View actionView) {
        actionsUIContainer.addView(actionView);
    }
    /**
     * Field-by-field copy into a new Action, so addActionWidget can give the copy a filtered field
     * list while actionSelected keeps its own.
     */
    private Action copyAction(Action action) {
        Action copy = new Action();
        copy.setId(action.getId());
        copy.setOnMobilePopulatingVariableFields(action.getOnMobilePopulatingVariableFields());
        copy.setOnMobilePerformGroupActionBeforeScanRecords(action.getOnMobilePerformGroupActionBeforeScanRecords());
        copy.setExtraCalls(action.getExtraCalls());
        copy.setApplyActionToThisFragment(action.getApplyActionToThisFragment());
        copy.setChangeReturnName(action.getChangeReturnName());
        copy.setEntityEmbedId(action.getEntityEmbedId());
        copy.setAllowAttachmentOnOpen(action.getAllowAttachmentOnOpen());
        copy.setAllowAttachmentOnReturn(action.getAllowAttachmentOnReturn());
        copy.setLastGpsLocation(action.getLastGpsLocation());
        copy.setExtraCallAction(action.getExtraCallAction());
        copy.setEntityId(action.getEntityId());
        copy.setShow_on_all_objects(action.getShow_on_all_objects());
        copy.setName(action.getName());
        copy.setKey(action.getKey());
        copy.setIsReturnable(action.getIsReturnable());
        copy.setIsAutoReturnable(action.getIsAutoReturnable());
        copy.setReturnName(action.getReturnName());
        copy.setIcon(action.getIcon());
        copy.setWillChangeObject(action.getWillChangeObject());
        copy.setActionFields(action.getActionFields());
        copy.setFilterBy(action.getFilterBy());
        copy.setPerform_on_not_returned(action.getPerform_on_not_returned());
        copy.setFilteredBySameValueForFieldWithId(action.getFilteredBySameValueForFieldWithId());
        copy.setFilterByStatus(action.getFilterByStatus());
        copy.setChangeEntityObjectField(action.getChangeEntityObjectField());
        copy.setTrackGps(action.getTrackGps());
        copy.setPredefinedForm(action.getPredefinedForm());
        copy.setIsReturnAction(action.isReturnAction());
        copy.setSecondaryAction(action.isSecondaryAction());
        copy.setCreatingEntityObjects(action.isCreatingEntityObjects());
        copy.setIdEntityCreatedFromAction(action.getIdEntityCreatedFromAction());
        copy.setOnMobilePopulatingVariableFields(action.getOnMobilePopulatingVariableFields());
        copy.setOnMobilePerformGroupActionBeforeScanRecords(action.getOnMobilePerformGroupActionBeforeScanRecords());
        return copy;
    }

    /**
     * get list containing data from all single actions within the fragment
     *
     * @param withValues passed on to each action container when collecting its data
     * @param withReturns passed on to each action container when collecting its data
     * @return list containing action data objects
     */
    private List<ActionData> getAllActionsData(boolean withValues, boolean withReturns) {
        List<ActionData> data = new ArrayList<>();
        // Ids come from fieldKeys under actions and containers from childContainers under
        // action_containers, so only containers registered under those two keys are read. Order
        // follows registration because the id set is a LinkedHashSet.
        if (getChildrenKeys("actions") != null && !getChildrenKeys("actions").isEmpty()) {
            for (String key : this.getChildrenKeys("actions")) {
                ActionUIContainer actionContainer = (ActionUIContainer) getContainer("action_containers", key);
                // An id without a container is skipped, so the list may be shorter than the id
                // set.
                if (actionContainer != null) {
                    data.add(actionContainer.getActionData(IActionData.ACTION_FIELDS_FLAG.ALL, withValues, withReturns));
                }
            }
        }
        return data;
    }

    /**
     * Null when nothing has been registered under that type.
     */
    private Set<String> getChildrenKeys(String parentKey) {
        return fieldKeys.get(parentKey);
    }

    /**
     * Returns null for an unknown type, an empty group or an unknown id, and also after any
     * exception, which is logged.
     */
    private IUIFieldContainer getContainer(String type, String id) {
        try {
            Map<String, IUIFieldContainer> column = childContainers.get(type);
            if (column != null && !column.isEmpty()) {
                return column.get(id);
            }
        } catch (Exception e) {
            LogService.err(TAG, e.getMessage(), e);
        }
        return null;
    }
    /**
     * Formats the last known location as [longitude,latitude]; for example, longitude 12.5 and
     * latitude 41.9 give [12.5,41.9]. Returns null when HomeActivity has no location.
     */
    private String getGpsData() {
        if(HomeActivity.mCurrentLocation == null) {
            return null;
        }
        return "["+HomeActivity.mCurrentLocation.getLongitude() + ","+HomeActivity.mCurrentLocation.getLatitude() + "]";
    }

    /**
     * Stores the container under its own type and records its id under the mapped type, so
     * getContainer and getChildrenKeys can both find it. A repeated id replaces the earlier
     * container but keeps its original position in the id set.
     */
    private void putContainer(String containerId, IUIFieldContainer ui_container) {
        Map<String, IUIFieldContainer> column = childContainers.get(ui_container.getType());
        if (column == null) {
            column = new HashMap<>(5);
        }
        column.put(containerId, ui_container);
        childContainers.put(ui_container.getType(), column);
        putFieldKey(UIFieldTypes.getTypeForContainer(ui_container.getType()), containerId);
    }

    /**
     * Creates the type's set on first use; the LinkedHashSet keeps insertion order and ignores
     * duplicate keys.
     */
    private void putFieldKey(String type, String fieldKey) {
        Set<String> typeKeys = fieldKeys.get(type);
        if (typeKeys == null) {
            typeKeys = new LinkedHashSet<>();
            fieldKeys.put(type, typeKeys);
        }
        typeKeys.add(fieldKey);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets the two onEvent methods receive selections from the list screen;
        // onDestroy undoes it.
        EventBus.getDefault().register(this);
        // Created here, before onCreateView, because addActionWidget writes into it through
        // putContainer.
        childContainers = new HashMap<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_apply_group_action, container, false);
        variableCurrnentAssetContainer = (ViewGroup) view.findViewById(R.id.variable_asset_rl);
        variableActionNameHolder = (TextView) view.findViewById(R.id.action_name_holder);
        variableCurrnentAssetTag = (TextView) view.findViewById(R.id.variable_asset_tag);
        variableCurrnentAssetValue = (TextView) view.findViewById(R.id.variable_asset_value);
        actionsUIContainer = (ViewGroup) view.findViewById(R.id.actions_container);
        // Without arguments no action block is built and fieldKeys is not created.
        Bundle args = getArguments();
        // receive data from objects selection
        if (args != null) {
            fieldKeys = new HashMap<>();
            // Missing string arguments default to empty, so currentPath is not null once arguments
            // exist.
            entityIdOfSelection = getArguments().getString(SHOW_BLANKET_ENTITY_ID,"");
            currentPath = getArguments().getString(SHOW_BLANKET_PATH,"");
            actionSelected = (Action) getArguments().getSerializable(SHOW_BLANKET_FIELD_ACTION);
            scannedEntityObjects = (List<EntityObject>) args.getSerializable(SHOW_BLANKET_ENTITY_OBJECTS);
            ShowBlanketFieldFragment.this.isReturn = args.getBoolean(CHECK_IF_RETURN_ACTION, false);
            // The copy is made before addActionWidget, which filters the copy's fields.
            currentActionCopy = copyAction(actionSelected);
            variableCurrnentAssetValue.setVisibility(View.GONE);
            variableCurrnentAssetTag.setVisibility(View.GONE);
            variableActionNameHolder.setVisibility(View.VISIBLE);
            // The label shows the return name in return mode and the action name otherwise. It
            // falls back to Action when the chosen name is null or empty.
            if(this.isReturn){
                String nameValue = (!TextUtils.isEmpty(actionSelected.getReturnName()))? actionSelected.getReturnName(): "Action";
                variableActionNameHolder.setText(nameValue);
            }else{
                String nameValue = (!TextUtils.isEmpty(actionSelected.getName()))? actionSelected.getName(): "Action";
                variableActionNameHolder.setText(nameValue);
            }
            addActionWidget();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EntityObject event) {
        LogService.log(TAG, "----- received selected enitity : " + event);
        entitySelectedCallback.setValue(event);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_BackAndSave, ShowBlanketFieldFragment.this);
        // path1 gets Fill in Blanket Fields, and path2 and path5 get Fill Action Fields. Every
        // other path, including an empty one, gets Fill Blanket Fields; matching is exact and case
        // sensitive.
        if(!TextUtils.isEmpty(currentPath) && currentPath.contentEquals("path1")){
            ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText("Fill in Blanket Fields");
        }else if(!TextUtils.isEmpty(currentPath) && currentPath.contentEquals("path5")){
            ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText("Fill Action Fields");
        } else if(!TextUtils.isEmpty(currentPath) && currentPath.contentEquals("path2")){
            ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText("Fill Action Fields");
        }else{
            ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText("Fill Blanket Fields");
        }
    }

    @Override
    public void showValuePicker(IFieldEntity field, String entityId, IFieldValue fieldValue, HashMap<String, String> parentValues, boolean isMultipleChoice, IValueSetCallback callback) {
        try {
            Bundle args = new Bundle();
            ActionField filterParent = childParentMapping.get(field.getKey());
            ActionField childFilter =  parentChildMapping.get(field.getKey());

            // enable action field filtration
            boolean isFilteredEntityField = (filterParent != null || childFilter != null || !(field instanceof ActionEntity) || (!field.getType().equals(CategoryFieldTypes.FIELD_RETURN_TYPE.EntityListField.toString()) && !field.getType().equals(CategoryFieldTypes.FIELD_RETURN_TYPE.MultipleEntityListField.toString())) || field.getSourceEntityId() == null) ? false : true;
            // The container is looked up by the container id the field carries.
            String actionFieldId = ((ActionEntity) field).getActionContainerId();
            ActionUIContainer actionContainer = (ActionUIContainer) getContainer("action_containers", actionFieldId);
            String viewValue;
            List<FieldView> views;

            if(isFilteredEntityField){
                try {
                    // If this field's source entity is a parent, each child-type view in the
                    // container that holds a value is set to an empty value, with a toast naming
                    // it.
                    String viewKey = parentChild.get(field.getSourceEntityId()); // get parent field of this action field child from actions
                    if(viewKey != null){
                        views = actionContainer.getFieldViewByTypeAndSourceId(viewKey);
                        if (views != null && !views.isEmpty()) {
                            for (FieldView view: views) {
                                viewValue = actionContainer.getFieldValueAsString(view.getFieldKey());
                                if (viewValue != null && !viewValue.isEmpty()) {
                                    MyToast.show(getActivity(), "Action field \"" + view.getFieldEntity().getName() + "\" value was reset.", Toast.LENGTH_SHORT);
                                    actionContainer.setFieldValue(view.getFieldKey(), IValueMapper.getFieldValue(view.getClass().getSimpleName(), null), null);
                                }
                            }
                        }
                    } else { // check regular fields if they are filters for the action field
                        // Otherwise, if the source entity appears as a child, the first parent key
                        // mapped to it is found, and the first parent view's value is sent as
                        // parent_value to filter the list.
                        String sourceEntityId = null;
                        if (parentChild.values().contains(field.getSourceEntityId())) {
                            for (Map.Entry<String, String> pairs: parentChild.entrySet()) {
                                if (pairs.getValue().equals(field.getSourceEntityId())) {
                                    sourceEntityId = pairs.getKey();
                                    break;
                                }
                            }
                            if (sourceEntityId != null) {
                                views = actionContainer.getFieldViewByTypeAndSourceId(sourceEntityId);
                                if (views != null && !views.isEmpty()) {
                                    IFieldValue value = views.get(0).getFieldValue();
                                    if(value != null){
                                        args.putSerializable("parent_value",(Serializable) value.getValue());
                                    }
                                }
                            }
                        }

                    }
                } catch (Exception e) {
                    LogService.err(TAG, e.getMessage(), e);
                }
            }
            // filter
            if (filterParent != null) {
                IFieldValue parentFieldValue = actionContainer.getFieldValue(filterParent.getKey());
                if(parentFieldValue != null){
                    args.putSerializable("parent_value",(Serializable) parentFieldValue.getValue());
                }
            }
            // A mapped dependent field that holds a value is reset, with a toast, before the new
            // pick.
            if (childFilter != null) {
                viewValue = actionContainer.getFieldValueAsString(childFilter.getKey());
                if (viewValue != null && !viewValue.isEmpty()) {
                    MyToast.show(getActivity(),"Field \"" + childFilter.getName() + "\" value was reset.", Toast.LENGTH_SHORT);
                    actionContainer.resetField(childFilter.getKey());
                }
            }
            // Values from the caller are copied after the ones above; a parent_value here uses the
            // same key and replaces any parent_value set earlier.
            if(parentValues!=null && parentValues.get("FILTERED_IDS_LIST")!=null){
                args.putString("FILTERED_IDS_LIST", parentValues.get("FILTERED_IDS_LIST"));
            }
            if(parentValues!=null && parentValues.get("parent_value")!=null){
                args.putString("parent_value", parentValues.get("parent_value"));
            }

            // Single choice passes the current value as a string, or an empty string when there is
            // none. Multiple choice passes the current value as an ArrayList of strings, or an
            // empty list.
            args.putBoolean("CHOOSING_MODE", true);
            if (!isMultipleChoice) {
                args.putString(ShowBlanketFieldFragment.CHOOSE_ENTITY_MODE, (fieldValue != null && fieldValue.getValue() != null )? fieldValue.getValue().toString() : "");
            } else {
                ArrayList<String> defaultList = new ArrayList<String>();
                args.putSerializable("CHOOSE_MULTIPLE_ENTITY_SELECTED", (fieldValue != null && fieldValue.getValue() != null) ? (ArrayList<String>) fieldValue.getValue() : defaultList);
            }
            args.putString("entity", entityId);
            // Stored before navigating so the EventBus result reaches this field; a later picker
            // call replaces it.
            entitySelectedCallback = callback;
            // Filtered fields also pass their field id as LIST_FOR_FIELD.
            if(field.getIsFiltered()){
                args.putString("LIST_FOR_FIELD", field.getId());
            }
            if(parentValues!=null && parentValues.get("SCANNED_BARCODE")!=null){
                args.putString("SCANNED_BARCODE", parentValues.get("SCANNED_BARCODE"));
            }
            fragmentNavigator.navigateTo(EntityListBaseFragment.class, true, true, false, args);
        } catch (Exception e) {
            // Any exception while preparing the arguments is logged and no list screen opens.
            LogService.err(getClass().getSimpleName(), e.getMessage(), e);
            LogService.err(TAG, "Problem occured while trying to navigate to list fragment " + e.getMessage());
        }
    }

    @Override
    public void startIntent(String fieldType, String fieldKey, IValueSetCallback callback) {
        // Numeric, numerical, auto-increment, text, scanner, URL, date-duration and both
        // entity-list field types open the scanner with the argument 2. Signature fields open
        // signature capture for fieldKey. Matching ignores case, and other types do nothing.
        if (fieldType.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.NumericalField.toString()) ||
                fieldType.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.ScannerField.toString()) ||
                fieldType.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.NumericField.toString()) ||
                fieldType.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.NumericAutoIncrementField.toString()) ||
                fieldType.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.TextField.toString()) ||
                fieldType.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.DateDurationField.toString()) ||
                fieldType.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.UrlField.toString()) ||
                fieldType.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.MultipleEntityListField.toString()) ||
                fieldType.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.EntityListField.toString())) { // open scanner
              ((SlidingFragmentNavigator) fragmentNavigator).openScanner(2, callback);
        } else if(fieldType.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.SignatureField.toString())){
              ((SlidingFragmentNavigator) fragmentNavigator).openSignature(fieldKey, callback);
        } else if(fieldType.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.EntityListField.toString())) {
            ((SlidingFragmentNavigator) fragmentNavigator).openScanner(2, callback);
        } else if(fieldType.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.MultipleEntityListField.toString())) {
            ((SlidingFragmentNavigator) fragmentNavigator).openScanner(2, callback);
        }
    }
    //MULTI ASSETS
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(List<EntityObject> multiSelected) {
        // Multi-entity result from the list screen; ignored when no picker callback is stored.
        LogService.log(TAG, "----- received selected Entities " + multiSelected);
        if (entitySelectedCallback != null)
            entitySelectedCallback.setValue(multiSelected);
    }


    private void saveAction() {
        // Data from every registered container, with values and returns. Only the first entry is
        // used, so at least one container must be registered or get(0) throws.
        List<ActionData> actionData = getAllActionsData(true, true);
        ActionData data = actionData.get(0);
        List<String> finalList = new ArrayList<>();
        // Reset on each save; it is filled only when more ids than the cap are collected.
        unsavedEntityObjIds = null;
        // Collects the ids of selectedObjects in order.
        for (EntityObject affectedObject : selectedObjects) {
            finalList.add(affectedObject.getId());
        }
        // Ids past the cap are split off; for example, 100,004 ids leave the last 5 in
        // unsavedEntityObjIds, as a subList view backed by finalList.
        if (finalList.size() > MAX_NUMBER_OF_ASSETS_PER_GROUP_REQUEST) {
             unsavedEntityObjIds = finalList.subList(MAX_NUMBER_OF_ASSETS_PER_GROUP_REQUEST, finalList.size());
            finalList.subList(0, MAX_NUMBER_OF_ASSETS_PER_GROUP_REQUEST);
        }

        HashMap<String, String> mappedValues = new HashMap<>();

        // Only the open values travel back to the caller.
        mappedValues.putAll(data.getOpenValues());
        // Each known path navigates back and then posts its result on EventBus. path1 and
        // GroupActionItemsListFragment send actionSelected, and paths 2 to 5 send the filtered
        // copy. GroupActionItemsListFragment uses BlanketFieldsDataEntity. Any other path neither
        // navigates nor posts.
        if(currentPath.contentEquals("path1")){
            ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText("Fill Action Fields");
            goBackIfPossible();
            BlanketFieldsData blanketFieldsData = new BlanketFieldsData(mappedValues, actionSelected, "path1");
            EventBus.getDefault().post(blanketFieldsData);
        } else if(currentPath.contentEquals("path2")){
            goBackIfPossible();
            BlanketFieldsData blanketFieldsData = new BlanketFieldsData(mappedValues, currentActionCopy, "path2");
            EventBus.getDefault().post(blanketFieldsData);
        }else if(currentPath.contentEquals("path4")) {
            goBackIfPossible();
            BlanketFieldsData blanketFieldsData = new BlanketFieldsData(mappedValues, currentActionCopy, "path4");
            EventBus.getDefault().post(blanketFieldsData);
        }else if(currentPath.contentEquals("path3")){
            goBackIfPossible();
            BlanketFieldsData blanketFieldsData = new BlanketFieldsData(mappedValues, currentActionCopy, "path3");
            EventBus.getDefault().post(blanketFieldsData);
        }else if(currentPath.contentEquals("path5")){
            goBackIfPossible();
            BlanketFieldsData blanketFieldsData = new BlanketFieldsData(mappedValues, currentActionCopy, "path5");
            EventBus.getDefault().post(blanketFieldsData);
        }else if(currentPath.contentEquals("GroupActionItemsListFragment")){
            goBackIfPossible();
            BlanketFieldsDataEntity blanketFieldsData = new BlanketFieldsDataEntity(mappedValues, actionSelected, "GroupActionItemsListFragment");
            EventBus.getDefault().post(blanketFieldsData);
        }
    }
    /**
     * Sets GroupScanFragment's landing-page flag from the tapped button; dismissing the dialog
     * without a button leaves the flag unchanged.
     */
    private void showLandingPagePopup() {
        new AlertDialog.Builder(getActivity())
                .setTitle("Action Performed Successfully")
                .setMessage("Select landing page")
                .setPositiveButton("Go back to scanned items", (dialog, i) -> {
                    GroupScanFragment.LANDING_PAGE_SCANNED_LISTING = Boolean.TRUE;
                })
                .setNegativeButton("Scan new items", (dialog, i) -> {
                    GroupScanFragment.LANDING_PAGE_SCANNED_LISTING = Boolean.FALSE;
                })
                .show();
    }
}
