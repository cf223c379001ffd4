/*
 * Shows one action's fields for a group of selected entity objects and submits that action for all
 * of them at once, either as a create or as a return. onCreateView reads the action and the
 * selection from the arguments, and addActionWidget builds a single ActionUIContainer and
 * registers it in childContainers and fieldKeys. While fields are filled, showValuePicker and
 * startIntent open list, scanner or signature screens; chosen entities come back as EventBus
 * events and are handed to entitySelectedCallback. Saving goes through saveAction to
 * callCreateActionWS or callReturnActionWS, which send the ids in batches and start the next batch
 * from their own callback while unsavedEntityObjIds holds ids. For a "UserValidationAction", a
 * successful validate call starts re-authentication, and after login the save is repeated through
 * saveAction("").
 */
package com.drarovo.fragments.navigation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.drarovo.R;
import com.drarovo.activities.HomeActivity;
import com.drarovo.core.containers.actions.data.ActionData;
import com.drarovo.core.utils.IValueMapper;
import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.data.model.SsoResponse;
import com.drarovo.data.model.UserValidateLoginResponse;
import com.drarovo.eventbus.EventType;
import com.drarovo.fragments.ActionsFragment;
import com.drarovo.fragments.LoginUserValidationFragment;
import com.drarovo.fragments.SsoLoginFragment;
import com.drarovo.fragments.base.BaseFragment;
import com.drarovo.fragments.base.EntityListBaseFragment;
import com.drarovo.presenters.ActionPresenter;
import com.drarovo.presenters.AuthPresenter;
import com.drarovo.presenters.CommonPresenter;
import com.drarovo.presenters.SettingsPresenter;
import com.drarovo.sdk.ApiWebService;
import com.drarovo.sdk.constants.CategoryFieldTypes;
import com.drarovo.sdk.data.dao.Action;
import com.drarovo.sdk.data.dao.ActionField;
import com.drarovo.sdk.data.dao.ActionObject;
import com.drarovo.sdk.data.dao.ActionObjectValidate;
import com.drarovo.sdk.data.dao.AllSettings;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.webservice.calls.callback.Callback;
import com.drarovo.ui.ActionManager;
import com.drarovo.ui.EntityManager;
import com.drarovo.ui.UiTemplateData;
import com.drarovo.ui.fragments.IIntentChooser;
import com.drarovo.ui.fragments.IValuePicker;
import com.drarovo.ui.fragments.IValueSetCallback;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.ui.widgets.MaterialProgressFactory;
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
import com.drarovo.utils.DialogFactory;
import com.drarovo.utils.PersistentUtil;
import com.drarovo.utils.Util;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Fragment that receives picker and intent requests from its ActionUIContainer and gets selected
 * entities, SSO responses and login results as EventBus events between onCreate and onDestroy.
 */
public class ApplyGroupActionFieldsFragment extends BaseFragment implements IValuePicker, IIntentChooser {

    private static final String TAG = ApplyGroupActionFieldsFragment.class.getSimpleName();
    /**
     * Argument key for the id that create calls send as the object the new action objects are
     * embedded into.
     */
    public static final String EMBEDDED_INTO_OBJECT = "EMBEDDED_INTO_OBJECT";
    public static final String ACTION_OBJECT = "ACTION_OBJECT";
    public static final String ENTITY_OBJECT = "ENTITY_OBJECT";
    public static final String NR_OF_ENTITY_OBJECTS = "NR_OF_ENTITY_OBJECTS";
    /**
     * Argument key under which the selection arrives; onCreateView reads it as an ArrayList of
     * EntityObject rather than plain ids.
     */
    public static final String ENTITY_OBJECTS_IDS = "ENTITY_OBJECTS_IDS";
    /**
     * Result-bundle key telling the previous screen whether the action has a
     * NumericCreateRecordsField.
     */
    public static final String IS_PRESENT_NumericCreateRecordsField = "IS_PRESENT_NumericCreateRecordsField";

    /**
     * Result-bundle key set to true by goBackToMainList after a completed submit.
     */
    public static final String ACTION_SUCCESS = "ACTION_SUCCESS";
    /**
     * Bundle key that carries the current single-entity value to the list screen so it can mark it
     * as chosen.
     */
    private static final String CHOOSE_ENTITY_MODE = "CHOOSE_ENTITY_SELECTED";

    private String embeddedIntoObjectId;
    private Action action;
    /**
     * Container type mapped to (container key → container); putContainer writes it and
     * getContainer reads it.
     */
    private Map<String, Map<String, IUIFieldContainer>> childContainers;
    /**
     * UI type key mapped to container keys in insertion order; getAllActionsData walks the keys
     * stored under "actions".
     */
    private Map<String, Set<String>> fieldKeys;
    /**
     * Extra values merged into create requests and passed to the container when entities are
     * picked; manageActionField has a parameter of the same name that hides this field.
     */
    private Map<String, String> additionalFields = new HashMap<>();
    private ActionUIContainer actionUIContainer;
    /**
     * Set by showValuePicker just before the list screen opens, so the onEvent handlers know which
     * field the returned selection belongs to.
     */
    private IValueSetCallback entitySelectedCallback = null;
    /**
     * Taken from the "ACTION_TYPE" argument; true builds a return-mode container and makes
     * saveAction use the return web service path.
     */
    private boolean isReturn;
    private ViewGroup actionsUIContainer;
    /**
     * Its first element is the template entity for the container and is checked before every web
     * service call; its size decides where a finished single create leads.
     */
    private ArrayList<EntityObject> selectedObjects = new ArrayList<>();
    /**
     * Ids still waiting to be sent after the current batch; the web service callbacks take them
     * from here and set it to null once the last batch is sent.
     */
    private List<String> unsavedEntityObjIds;
    /**
     * The action's type string; onClick compares it with "UserValidationAction" to decide whether
     * the validation popup comes first.
     */
    private String actionValidationTypeMain;

    /**
     * Child entity-list field key → its parent field, used to send the parent's value when the
     * child's list is opened.
     */
    private final Map<String, ActionField> childParentMapping = new HashMap<String, ActionField>();
    /**
     * Parent field key → its child field, used to clear the child when the parent's list is opened
     * again.
     */
    private final Map<String, ActionField> parentChildMapping = new HashMap<String, ActionField>();

    /**
     * Source entity id of a parent → source entity id of its child, consulted by showValuePicker
     * for nested entity-list fields.
     */
    private final Map<String, String> parentChild = new HashMap<String, String>();

    /**
     * Largest number of ids in one group request; saveAction splits the selection with it, and the
     * callbacks use the same value 99999 for later batches.
     */
    private static final int MAX_NUMBER_OF_ASSETS_PER_GROUP_REQUEST = 99999;
    /**
     * True for validation actions, so goBackToMainList shows a success popup before leaving.
     */
    boolean actionValidationTypeCheck = false;
    /**
     * E-mail of the signed-in user before SSO relogin, compared with newEmail afterwards so the
     * action is saved only when the same user is still signed in.
     */
    private String oldEmail = "";
    private String newEmail = "";

    @Override
    public void onClick(View v) {
        // The save button goes through the validation popup for validation actions; the popup's
        // callback then calls saveAction itself.
        if (v.getId() == R.id.header_save) {
            if(actionValidationTypeMain.equalsIgnoreCase("UserValidationAction")){

                showValidationPopup();

            }else{

                saveAction(actionValidationTypeMain);
            }
        } else if (v.getId() == R.id.header_back) {
            goBackIfPossible();
        }
    }

    @Override
    public void onCreate(Bundle savedInst) {
        super.onCreate(savedInst);
        // Registration must happen before any picker opens, or the selection events would not
        // reach this fragment; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        childContainers = new HashMap<String, Map<String, IUIFieldContainer>>();
        fieldKeys = new HashMap<String, Set<String>>();

        // Read here, before the view exists, because the create calls pass it along with every
        // batch.
        embeddedIntoObjectId = getArguments().getString(EMBEDDED_INTO_OBJECT);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_apply_group_action, container, false);
        actionsUIContainer = (ViewGroup) view.findViewById(R.id.actions_container);

        Bundle args = getArguments();

        if (args != null) {
            action = (Action) args.getSerializable(ACTION_OBJECT);

            // The type is stored and tested as well, since onClick and goBackToMainList both
            // depend on it.
            String actionValidationType = action.getActionTypeNew();

            actionValidationTypeMain = actionValidationType;

            actionValidationTypeCheck = false;

            if(actionValidationType.equalsIgnoreCase("UserValidationAction")){
                actionValidationTypeCheck = true;
            }

            selectedObjects = (ArrayList<EntityObject>) args.getSerializable(ENTITY_OBJECTS_IDS);

            // "ACTION_TYPE" is a boolean flag here: true means the fields are filled for a return.
            isReturn = args.getBoolean("ACTION_TYPE");
            try {
                if(action != null){
                    // Stores the action's entity id for other screens; a failure here is only
                    // printed so the view still builds.
                    PersistentUtil.setEntityId(getActivity(), action.getEntityId());
                }

            }catch (Exception e){
                e.printStackTrace();
            }

            // Needs action and selectedObjects set above; an empty selection would fail at
            // selectedObjects.get(0) inside.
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
    public void onEvent(EntityObject eo) {
        LogService.log(TAG, "----- received selected enitity : " + eo);
        // Delivers one picked entity to the waiting field, then lets the container refill
        // dependent fields from that entity together with additionalFields.
        entitySelectedCallback.setValue(eo);
        actionUIContainer.repopulateOnEntityObjectSelected(eo, additionalFields);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(List<EntityObject> eos) {
        LogService.log(TAG, "----- received selected Entities " + eos);
        // A list event can arrive when no picker was opened from this fragment; without a stored
        // callback it is ignored.
        if (entitySelectedCallback == null) {
            return;
        }

        entitySelectedCallback.setValue(eos);
        actionUIContainer.repopulateOnEntityObjectsSelected(eos, additionalFields);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText("Fill Action Fields");
        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_BackAndSave, this);
    }

    @Override
    public void showValuePicker(IFieldEntity field, String entityId, IFieldValue fieldValue,
                                HashMap<String, String> extras, boolean acceptMultipleEntities,
                                IValueSetCallback callback) {


        try {
            Bundle bundle = new Bundle();

            // At most one of these is non-null for a field; both null means the field takes part
            // in no explicit parent/child pair built by addActionWidget.
            ActionField parentField = childParentMapping.get(field.getKey());
            ActionField childField = parentChildMapping.get(field.getKey());

            // Only ActionEntity fields of EntityListField or MultipleEntityListField type that
            // have a source entity and appear in neither mapping are handled as nested lists
            // below.
            boolean isNestedEntityListField = (parentField == null) && (childField == null)
                    && (field instanceof ActionEntity)
                    && (field.getType().equals(CategoryFieldTypes.FIELD_RETURN_TYPE.EntityListField.toString())
                    || field.getType().equals(CategoryFieldTypes.FIELD_RETURN_TYPE.MultipleEntityListField.toString()))
                    && (field.getSourceEntityId() != null);

            // The container is looked up again by the field's container id, and it replaces
            // actionUIContainer, which the onEvent handlers later update.
            actionUIContainer = (ActionUIContainer) getContainer("action_containers",
                    ((ActionEntity) field).getActionContainerId());



            // nested entity list field
            if (isNestedEntityListField) {
                try {
                    // If the field's source entity is a parent, every filled child field with the
                    // child's source id is cleared with a toast, because the old child value may
                    // not match the new parent.
                    String childID = parentChild.get(field.getSourceEntityId());

                    if (childID != null) {
                        List<FieldView> childViews = actionUIContainer.getFieldViewByTypeAndSourceId(childID);
                        if (childViews != null && !childViews.isEmpty()) {
                            for (FieldView childView : childViews) {
                                String value = actionUIContainer.getFieldValueAsString(childView.getFieldKey());
                                if (value != null && !value.isEmpty()) {

                                    MyToast.show(getActivity(), "Action field \""
                                            + childView.getFieldEntity().getName()
                                            + "\" value was reset.", Toast.LENGTH_SHORT);

                                    actionUIContainer.setFieldValue(childView.getFieldKey(),
                                            IValueMapper.getFieldValue(childView.getClass().getSimpleName(), null), null);

                                }
                            }
                        }
                    } else {

                        // Otherwise the field may be a child: the first parent whose child id
                        // equals this field's source id is found, and the parent's value is sent
                        // as "parent_value" so the list can filter by it.
                        String parentID = null;
                        if (parentChild.values().contains(field.getSourceEntityId())) {

                            for (Map.Entry<String, String> ent : parentChild.entrySet()) {

                                if (ent.getValue().equals(field.getSourceEntityId())) {

                                    parentID = ent.getKey();
                                    break;
                                }
                            }

                            if (parentID != null) {

                                List<FieldView> parentViews = actionUIContainer.getFieldViewByTypeAndSourceId(parentID);
                                if (parentViews != null && !parentViews.isEmpty()) {

                                    // Only the first parent view is used when several fields share
                                    // the parent's source id.
                                    IFieldValue parentValue = parentViews.get(0).getFieldValue();

                                    if (parentValue != null) {
                                        bundle.putSerializable("parent_value", (Serializable) parentValue.getValue());
                                    }
                                }
                            }
                        }
                    }



                } catch (Exception e) {
                    // A failure while resolving the nested relation is logged, and the list still
                    // opens without a parent filter.
                    LogService.err(TAG, e.getMessage(), e);
                }
            }


            // child in the parent relation
            if (parentField != null) {
                // A mapped child passes its parent's current value so the list offers only entries
                // under that parent.
                IFieldValue parentValue = actionUIContainer.getFieldValue(parentField.getKey());
                if (parentValue != null) {
                    bundle.putSerializable("parent_value", (Serializable) parentValue.getValue());
                }
            }


            // parent reset the child if values is set
            if (childField != null) {

                // Opening a mapped parent again clears its child, because the child may not belong
                // to the new parent.
                String childValue = actionUIContainer.getFieldValueAsString(childField.getKey());
                if (childValue != null && !childValue.isEmpty()) {
                    MyToast.show(getActivity(), "Field \"" + childField.getName() + "\" value was reset.", Toast.LENGTH_SHORT);
                    actionUIContainer.resetField(childField.getKey());
                }
            }

            if (extras != null && extras.get("FILTERED_IDS_LIST") != null) {
                bundle.putString("FILTERED_IDS_LIST",extras.get("FILTERED_IDS_LIST"));
            }

            // A "parent_value" from extras replaces one put above, since a Bundle keeps one value
            // per key.
            if (extras != null && extras.get("parent_value") != null) {
                bundle.putString("parent_value",extras.get("parent_value"));
            }


            bundle.putBoolean("CHOOSING_MODE", true);

            // Single selection passes the current value as a string, or "" when nothing is set;
            // multiple selection passes the current list or an empty ArrayList.
            if (!acceptMultipleEntities) {
                bundle.putString(ApplyGroupActionFieldsFragment.CHOOSE_ENTITY_MODE,
                        fieldValue != null && fieldValue.getValue() != null ? fieldValue.getValue().toString() : "" );
            }
            else {
                ArrayList<String> arr = new ArrayList<>();
                bundle.putSerializable("CHOOSE_MULTIPLE_ENTITY_SELECTED",
                        fieldValue != null && fieldValue.getValue() != null ? (ArrayList<String>) fieldValue.getValue() : arr);
            }

            bundle.putString("entity", entityId);
            // Stored before navigating so the selection event sent back from the list screen finds
            // the callback.
            entitySelectedCallback = callback;

            // Filtered fields tell the list screen which field's list to load by passing the field
            // id.
            if (field.getIsFiltered()) {
                bundle.putString("LIST_FOR_FIELD", field.getId());
            }

            if (extras != null && extras.get("SCANNED_BARCODE") != null) {
                bundle.putString("SCANNED_BARCODE", extras.get("SCANNED_BARCODE"));
            }

            // Opens the entity list in choosing mode; any failure above is caught and logged, and
            // no list opens.
            fragmentNavigator.navigateTo(EntityListBaseFragment.class, true, true, false, bundle);
        } catch (Exception e) {
            LogService.err(getClass().getSimpleName(), e.getMessage(), e);
            LogService.err(TAG, "Problem occured while trying to navigate to list fragment " + e.getMessage());
        }
    }


    private void addActionWidget() {

        // Puts the fields into a new ArrayList and sets it back on the action, so the action holds
        // its own list of the same fields.
        List<ActionField> fields = new ArrayList<ActionField>();
        for (ActionField field : action.getActionFields()) {
            fields.add(field);
        }

        action.setActionFields(fields);

        // The same key names the container in childContainers and in fieldKeys, which lets
        // getAllActionsData find it again on save.
        String actionKey = ActionMappingUtils.getActionIdentifier(action, null);
        // Return mode uses the longer constructor with the return flag and a path tag; both
        // branches use the first selected object as the container's entity.
        if (isReturn) {
            actionUIContainer = new ActionUIContainer(
                    getContext(),
                    action,
                    selectedObjects.get(0),
                    actionKey,
                    isReturn,
                    "UniquePathFragment" );
        } else {
            actionUIContainer = new ActionUIContainer(
                    getContext(),
                    action,
                    selectedObjects.get(0),
                    actionKey );
        }

        // Field widgets ask this fragment to open scanners, signatures and entity lists.
        actionUIContainer.setIntentChooser(this);
        actionUIContainer.setValuePicker(this);
        addToActionsUIContainer(actionUIContainer.getView(actionsUIContainer));

        // saveAction reads this container back through getAllActionsData, so this registration is
        // needed for any save to find the container.
        putContainer(actionKey, actionUIContainer);
        actionUIContainer.setFieldsVisibleNOW();
        actionUIContainer.removeTitleClickListener();

        // Return mode shows the return fields and leaves only those enabled; otherwise the
        // change-entity fields are shown.
        if (isReturn) {
            actionUIContainer.setActionReturned(true);
            actionUIContainer.setReturnFieldsAreActivated(true);
            actionUIContainer.displayReturnFields();
            actionUIContainer.setReturnActionLabel();
            actionUIContainer.enableActionFields(AbstractActionUIContainer.ENABLE_FIELDS.RETURN_VALUES);
            actionUIContainer.enableOnlyReturnFields();

            actionUIContainer.displayReturnChangeEntityFields();
        } else {
            actionUIContainer.displayChangeEntityFields();
        }


        try {
            // Pairs each entity-list field that names a parent "id" with that parent, found among
            // the fields of the container's source entity, and records the pair in both
            // directions.
            for (ActionField af : actionUIContainer.getFields()) {
                if ((af.getType().equals(CategoryFieldTypes.FIELD_RETURN_TYPE.EntityListField.toString())
                        || af.getType().equals(CategoryFieldTypes.FIELD_RETURN_TYPE.MultipleEntityListField.toString()))
                        && af.getSourceEntityId() != null
                        && af.getParentField() != null
                        && af.getParentField().get("id") != null) {

                    // find parent field
                    ActionField parentActionField = ActionManager.getFieldForSourceActionId(actionUIContainer.getEntitySourceId(), af.getParentField().get("id"));
                    parentChildMapping.put(parentActionField.getKey(), af);
                    childParentMapping.put(af.getKey(), parentActionField);
                }
            }
        } catch (Exception e) {
            LogService.err(getClass().getSimpleName(), e.getMessage(), e);
        }
    }

    private void putContainer(String key, IUIFieldContainer uiFieldContainer) {
        // The inner map is created on first use for a container type and put back afterwards so a
        // new map is stored.
        Map<String, IUIFieldContainer> containerMap = childContainers.get(uiFieldContainer.getType());
        if (containerMap == null) {
            containerMap = new HashMap<String, IUIFieldContainer>(5);
        }

        containerMap.put(key, uiFieldContainer);
        childContainers.put(uiFieldContainer.getType(), containerMap);
        // Also records the key under the UI type for this container type; getAllActionsData reads
        // those keys under "actions".
        putFieldKey(UIFieldTypes.getTypeForContainer(uiFieldContainer.getType()), key);
    }

    private void putFieldKey(String key, String value) {
        // This local set shadows the field of the same name; the outer map is reached through the
        // qualified this.
        Set<String> fieldKeys = ApplyGroupActionFieldsFragment.this.fieldKeys.get(key);

        if (fieldKeys == null) {
            // LinkedHashSet keeps insertion order and stores a repeated key only once.
            fieldKeys = new LinkedHashSet<String>();
            ApplyGroupActionFieldsFragment.this.fieldKeys.put(key, fieldKeys);
        }

        fieldKeys.add(value);
    }

    private void addToActionsUIContainer(View widget) {
        actionsUIContainer.addView(widget);
    }

    private Set<String> getChildrenKeys(String uiTypeKey) {
        // Returns null when no key was ever stored for the type, which callers must check.
        Set<String> children = fieldKeys.get(uiTypeKey);
        return children;
    }

    private List<ActionData> getAllActionsData(boolean dirtyOnly, boolean validOnly) {

        List<ActionData> actionsDataList = new ArrayList<ActionData>();
        ActionData acd;
        // With no registered action containers an empty list is returned; saveAction takes element
        // 0, so it relies on addActionWidget having registered one.
        if (getChildrenKeys("actions") == null || getChildrenKeys("actions").isEmpty()) {
            return actionsDataList;
        }

        for (String uiFieldKey : getChildrenKeys("actions")) {
            ActionUIContainer actionContainer = (ActionUIContainer) getContainer("action_containers", uiFieldKey);
            if (actionContainer != null) {
                // dirtyOnly and validOnly are passed through, so saveAction receives only changed,
                // valid values.
                acd = actionContainer.getActionData(IActionData.ACTION_FIELDS_FLAG.ALL, dirtyOnly, validOnly);
                actionsDataList.add(acd);
            }
        }
        return actionsDataList;
    }

    private IUIFieldContainer getContainer(String type, String key) {
        IUIFieldContainer container = null;
        try {
            Map<String, IUIFieldContainer> map = childContainers.get(type);

            // A missing or empty type map gives null, as does an unknown key.
            if (map == null || map.isEmpty()) {
                return null;
            }

            container = map.get(key);
        } catch (Exception e) {
            LogService.err(ApplyGroupActionFieldsFragment.TAG, e.getMessage(), e);
        }
        return container;
    }


    private void manageActionField(BaseFragment baseFragment, ActionData acd, Map<String, String> additionalFields, String entityObjId, List<String> entityIds, String entityKey, String actionValidationType) {

        Map<String, String> returnFields = new HashMap<>();

        // Return values go in first and open values second, so an open value wins for a shared
        // key.
        returnFields.putAll(acd.getReturnValues());
        returnFields.putAll(acd.getOpenValues());

        // Also merges the open values into the ActionData's own return-value map in place.
        acd.getReturnValues().putAll(acd.getOpenValues());


        // Fills field_11 in the caller's map, which saveAction creates fresh for each save, with
        // the value collected from the selection.
        additionalFields.put("field_11", entityObjId);

        callReturnActionWS(baseFragment,
                acd.getAction(),
                entityIds,
                returnFields,
                acd.getChangeValues(),
                additionalFields,
                entityKey,
                actionValidationType);
    }


    private void callCreateActionWS(BaseFragment baseFragment,String actionId, final List<String> entityIds, Map<String, String> simpleFields
            , Map<String, Map<String, String>> complexFields,String actionValidationType) {

        // Checked on each batch, since the callbacks call this method again for later batches.
        EntityObject entityObject = selectedObjects.get(0);

        if (entityObject == null || entityObject.getId() == null) {
            LogService.err(TAG, "Entity object can not be null or id empty");
            return;
        }

        // With no action found for the id, signature collection and GPS are skipped and the
        // request is sent as it is.
        Action actionObj = ActionManager.getActionForId(actionId);

        List<ActionField> signatureFields = new ArrayList<ActionField>();

        if(actionObj != null) {
            for (ActionField actionField : actionObj.getActionFields()) {

                // Return fields are skipped unless they are also open fields; among the rest only
                // signature fields are collected.
                if(actionField.getIsReturnField()){
                    if(!actionField.getIsOpenField()) {
                        continue;
                    }
                }

                if (actionField.getType().equals(CategoryFieldTypes.FIELD_RETURN_TYPE.SignatureField.toString())) {
                    signatureFields.add(actionField);
                }
            }
        }
        final HashMap<String,String> signaturesPath = new HashMap<>();
        if(signatureFields.size() > 0) {
            for (ActionField signatureField : signatureFields) {
                // Signature paths leave simpleFields and travel in signaturesPath; a return after
                // some removals leaves simpleFields without the keys removed so far.
                String signaturePath = simpleFields.remove(signatureField.getKey());

                // A required signature that is missing or still an http/https address stops the
                // save with an error, so nothing is sent.
                if (signatureField.getIsRequired() && ((signaturePath == null) || signaturePath.contains("http://") || signaturePath.contains("https://"))) {
                    DialogFactory.showError(getContext(),"Please sign before saving", "Save");
                    return;
                } else if (signatureField.getIsRequired() && signaturePath != null && !new File(signaturePath).exists()) {
                    DialogFactory.showError(getContext(),"Please sign before saving", "Save");
                    return;
                } else if(signaturePath != null) {
                    if(!signaturePath.isEmpty())
                        signaturesPath.put(signatureField.getKey(), signaturePath);
                }
            }
        }
        if(actionObj != null) {
            if (actionObj.getTrackGps() != null && actionObj.getTrackGps()) {
                // Stored as "[longitude,latitude]", or null when no location is known.
                simpleFields.put("gps_coordinates", getGpsData());
            }
        }

        // The HashMap cast holds because saveAction and the batch calls pass a HashMap.
        if(actionValidationType.equalsIgnoreCase("UserValidationAction")){

            ActionPresenter.createMultipleActionObjectValidate(Util.getDevice(), getContext(), entityIds, actionId, embeddedIntoObjectId,
                    (HashMap<String, String>) simpleFields, complexFields,signaturesPath, new ActionPresenter.OnCreateMultipleActionObjectValidate() {

                        @Override
                        public void onCreateMultipleActionObjectDone(int nr, ActionObjectValidate actn) {

                            // A successful validation does not finish here; re-authentication
                            // follows, and after login saveAction("") sends the action itself.
                            if(actn.getSuccess()){

                                callReAuthUser(baseFragment);

                            }else{

                                LogService.toast(getActivity(), "Action Not Validate");
                            }
                        }
                    });

        }else {

            ActionPresenter.createMultipleActionObject(Util.getDevice(), getContext(), entityIds, actionId, embeddedIntoObjectId, (HashMap<String, String>) simpleFields, complexFields,signaturesPath,
                    new ActionPresenter.OnCreateMultipleActionObject() {
                        @Override
                        public void onCreateMultipleActionObjectDone(int nr, ActionObject actn) {


                            // Signature image files are deleted only when no batch is left,
                            // because later batches send the same files again.
                            if(signaturesPath != null && signaturesPath.size() > 0 && (unsavedEntityObjIds == null || unsavedEntityObjIds.isEmpty())){

                                for (Map.Entry<String, String> entry : signaturesPath.entrySet()) {
                                    String sourceFilePath = entry.getValue();

                                    if (sourceFilePath != null && !TextUtils.isEmpty(sourceFilePath)) {

                                        Util.deleteSignatureImage(sourceFilePath);

                                    }
                                }
                            }
                            EntityListBaseFragment.MAKE_WS_CALL = true;

                            // More than ten processed objects are persisted as a running group
                            // action.
                            if (nr > 10) {
                                PersistentUtil.setProcessingGroupAction(getContext(), true);
                            }
                            // Signature paths go back into simpleFields because the next call
                            // removes them again and rebuilds signaturesPath. For 250000 ids:
                            // saveAction sends 99999 and keeps 150001; this callback sends 99999
                            // and keeps 50002; the next one sends 50002 and sets the field to
                            // null, so the one after that leaves the screen.
                            if (unsavedEntityObjIds != null && unsavedEntityObjIds.size() > 0) {
                                simpleFields.putAll(signaturesPath);
                                if (unsavedEntityObjIds.size() > 99999) {

                                    List<String> entityIdsList = unsavedEntityObjIds;
                                    unsavedEntityObjIds = entityIdsList.subList(99999,entityIdsList.size());
                                    entityIdsList =  entityIdsList.subList(0,99999);
                                    callCreateActionWS(baseFragment,actionId, entityIdsList, simpleFields, complexFields,actionValidationType);

                                } else {
                                    callCreateActionWS(baseFragment,actionId, unsavedEntityObjIds, simpleFields, complexFields,actionValidationType);
                                    // Cleared right after the last batch is started, so that
                                    // batch's callback takes the leave-screen path.
                                    unsavedEntityObjIds = null;
                                }

                            } else if (selectedObjects.size() == 1) {

                                // For a single selected object whose action has a
                                // NumericCreateRecordsField, field mapping runs on the created
                                // action object first, and the screen is left once the multiple
                                // create starts.
                                if(isPresentNumericCreateRecordsField() && actn != null){

                                    ActionsFragment.makeCallForFieldMapping(ApplyGroupActionFieldsFragment.this, actn, new ActionsFragment.MultipleCreateListener() {
                                        @Override
                                        public void multipleCreateStarted() {
                                            goBackToMainList();
                                        }
                                    });

                                }else{

                                    goBackToMainList();
                                }
                            } else {
                                goBackToMainList();
                            }

                        }
                    });
        }
    }


    /**
     * This is the return counterpart of callCreateActionWS. entityKey is the entity's key, and
     * additionalFields carries "field_11".
     */
    private void callReturnActionWS(BaseFragment baseFragment,String actionId, final List<String> entityIds, Map<String, String> simpleFields,
                                    Map<String, Map<String, String>> complexFields, Map<String, String> additionalFields, String entityKey,String actionValidationType) {


        // Checked on each batch, as in callCreateActionWS.
        EntityObject entityObject = selectedObjects.get(0);

        if (entityObject == null || entityObject.getId() == null) {
            LogService.err(TAG, "Entity object can not be null or id empty");
            return;
        }

        ActionManager.getActionName(actionId);
        Action actionObj = ActionManager.getActionForId(actionId);

        List<ActionField> signatureFields = new ArrayList<ActionField>();

        for (ActionField actionField : actionObj.getActionFields()) {

            // Keeps return fields and open fields that may be edited on return; among the kept
            // fields only signatures are collected, unlike create, which drops return fields that
            // are not open.
            if (!actionField.getIsReturnField() && (!actionField.getIsOpenField() || !actionField.getIsEditabledReturn())) {
                continue;
            }

            if (actionField.getType().equals(CategoryFieldTypes.FIELD_RETURN_TYPE.SignatureField.toString())) {
                signatureFields.add(actionField);
            }
        }

        HashMap<String,String> signaturesPath = new HashMap<>();
        if(signatureFields.size() > 0){
            for (ActionField signatureField : signatureFields) {
                String signaturePath =  simpleFields.remove(signatureField.getKey());

                // A required signature that is missing, an http/https address or a missing local
                // file stops the return with an error, so nothing is sent.
                if (signatureField.getIsRequired() && (signaturePath == null || signaturePath.contains("http://") || signaturePath.contains("https://"))) {
                    DialogFactory.showError(getContext(),"Please sign before saving", "Save");
                    return;
                }else if (signatureField.getIsRequired() && signaturePath!= null && !new File(signaturePath).exists()) {
                    DialogFactory.showError(getContext(),"Please sign before saving", "Save");
                    return;
                }else if(signaturePath != null && !signaturePath.isEmpty()){
                    signaturesPath.put(signatureField.getKey(),signaturePath);
                }
            }
        }

        // Same GPS format as in create: "[longitude,latitude]" or null.
        if(actionObj.getTrackGps() != null && actionObj.getTrackGps()){
            simpleFields.put("gps_coordinates", getGpsData());
        }

        if(actionValidationType.equalsIgnoreCase("UserValidationAction")){

            ActionPresenter.returnMultipleActionObjectValidate(Util.getDevice(), getContext(), entityIds, actionId,
                    (HashMap<String, String>) simpleFields, complexFields, additionalFields, entityKey,signaturesPath, new ActionPresenter.OnCreateMultipleActionObjectValidate() {

                        @Override
                        public void onCreateMultipleActionObjectDone(int nr, ActionObjectValidate actn) {

                            // Success leads to re-authentication, after which saveAction("") sends
                            // the return without validation.
                            if(actn.getSuccess()){

                                callReAuthUser(baseFragment);

                            }else{
                                LogService.toast(getActivity(), "Action Not Validate");
                            }
                        }
                    });

        }else {

            ActionPresenter.returnMultipleActionObject(Util.getDevice(), getContext(), entityIds, actionId,
                    (HashMap<String, String>) simpleFields, complexFields, additionalFields, entityKey,signaturesPath, new ActionPresenter.OnCreateMultipleActionObject() {

                        @Override
                        public void onCreateMultipleActionObjectDone(int nr, ActionObject actn) {

                            // Signature files stay on disk until no batch is left.
                            if(signaturesPath != null && signaturesPath.size() > 0 && (unsavedEntityObjIds == null || unsavedEntityObjIds.isEmpty())){

                                for (Map.Entry<String, String> entry : signaturesPath.entrySet()) {
                                    String sourceFilePath = entry.getValue();

                                    if (sourceFilePath != null && !TextUtils.isEmpty(sourceFilePath)) {

                                        Util.deleteSignatureImage(sourceFilePath);

                                    }
                                }
                            }
                            EntityListBaseFragment.MAKE_WS_CALL = true;

                            if (nr > 10) {
                                PersistentUtil.setProcessingGroupAction(getContext(), true);
                            }
                            // Same batching as in create: signatures are put back, up to 99999 ids
                            // go per call, and the field is cleared when the last batch starts.
                            // Return mode has no single-object field-mapping step.
                            if (unsavedEntityObjIds != null && unsavedEntityObjIds.size() > 0) {
                                simpleFields.putAll(signaturesPath);
                                if (unsavedEntityObjIds.size() > 99999) {

                                    List<String> entityIdsList = unsavedEntityObjIds;
                                    unsavedEntityObjIds = entityIdsList.subList(99999,entityIdsList.size());
                                    entityIdsList =  entityIdsList.subList(0,99999);
                                    callReturnActionWS(baseFragment,actionId, entityIdsList, simpleFields, complexFields, additionalFields, entityKey, actionValidationType);

                                } else {
                                    callReturnActionWS(baseFragment,actionId, unsavedEntityObjIds, simpleFields, complexFields, additionalFields, entityKey, actionValidationType);
                                    unsavedEntityObjIds = null;
                                }

                            } else {
                                goBackToMainList();
                            }

                        }
                    });
        }
    }


    /**
     * Posts the type 17 event that onEvent(EventType) handles. An empty path means no SSO
     * redirect.
     */
    private static void sendOpenSsoActionsMenuEvent(String path) {
        EventType eventType = new EventType(EventType.OPEN_SSO_ACTIONS_MENU_EVENT, path);
        EventBus.getDefault().post(eventType);
    }
    private void saveAction(String actionValidationType){

        // Only dirty, valid values are collected, from the single container built in
        // addActionWidget.
        List<ActionData> actionsData = getAllActionsData(true,true);

        ActionData actionData = actionsData.get(0);

        List<String> entityIds = new ArrayList<String>();
        Map<String,String> additionalFieldsForReturn = new HashMap<>();

        // Cleared so no ids left over from an earlier save get sent.
        unsavedEntityObjIds = null;
        String entityObjId = "";
        String eKey ="";
        // The entity key comes from the last selected object, and field_11 from the last object
        // that has it; with three objects where only the second has field_11, its value is used.
        for (EntityObject eo : selectedObjects) {
            entityIds.add(eo.getId());
            eKey= EntityManager.getEntity(eo.getEntityId()).getKey();

            if (eo.getGsonEntityObject().get("field_11") != null) {
                entityObjId = eo.getGsonEntityObject().get("field_11").toString();
            }
        }

        // Ids beyond the first 99999 are kept for the callbacks to send in later batches.
        if (entityIds.size() > MAX_NUMBER_OF_ASSETS_PER_GROUP_REQUEST) {
            unsavedEntityObjIds = entityIds.subList(MAX_NUMBER_OF_ASSETS_PER_GROUP_REQUEST, entityIds.size());
            entityIds = entityIds.subList(0, MAX_NUMBER_OF_ASSETS_PER_GROUP_REQUEST);
        }

        if (isReturn) {

            // With a signed-in user, the template setting picks the landing page:
            // "prompt_each_time" asks with a popup, "go_back_to_filtered_listing" sets the scanned
            // listing, and anything else clears it.
            if(UiTemplateData.hasUser()){

                String action = UiTemplateData.getAfterActionPerformDisplay();

                if(action.equalsIgnoreCase("prompt_each_time")){

                    manageActionField(this,actionData,additionalFieldsForReturn,entityObjId,entityIds,eKey,actionValidationType);

                    // Validation actions skip the popup, because re-authentication screens follow
                    // the submit.
                    if(!actionValidationType.equalsIgnoreCase("UserValidationAction")) {
                        showLandingPagePopup(actionData, additionalFieldsForReturn, entityObjId, entityIds, eKey);
                    }
                }else if(action.equalsIgnoreCase("go_back_to_filtered_listing")){
                    GroupScanFragment.LANDING_PAGE_SCANNED_LISTING = true;
                    manageActionField(this,actionData,additionalFieldsForReturn,entityObjId,entityIds,eKey,actionValidationType);

                }else{
                    GroupScanFragment.LANDING_PAGE_SCANNED_LISTING = false;
                    manageActionField(this,actionData,additionalFieldsForReturn,entityObjId,entityIds,eKey,actionValidationType);
                }

            }else{
                manageActionField(this,actionData,additionalFieldsForReturn,entityObjId,entityIds,eKey,actionValidationType);
                // Without a user the landing page is always asked for; the popup opens as soon as
                // manageActionField returns.
                showLandingPagePopup(actionData, additionalFieldsForReturn, entityObjId, entityIds, eKey);
            }

        } else {

            // Later putAll calls win on shared keys: open values replace plain values, and
            // additionalFields replace both.
            Map<String, String> simpleFields = new HashMap<String, String>();
            simpleFields.putAll(actionData.getValues());
            simpleFields.putAll(actionData.getOpenValues());
            simpleFields.putAll(additionalFields);

            callCreateActionWS(this, actionData.getAction(),entityIds, simpleFields, actionData.getChangeValues(),actionValidationType);
        }
    }

    private void showLandingPagePopup(ActionData actionData, Map<String, String> additionalFieldsForReturn, String entityObjId, List<String> entityIds, String eKey) {

        // Neither button navigates; each only sets GroupScanFragment.LANDING_PAGE_SCANNED_LISTING,
        // which this fragment itself never reads.
        new AlertDialog.Builder(getActivity())
                .setTitle("Action Performed Successfully")
                .setMessage("Select landing page")
                .setPositiveButton("Go back to scanned items", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        GroupScanFragment.LANDING_PAGE_SCANNED_LISTING = true;
                    }
                }).setNegativeButton("Scan new items", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                GroupScanFragment.LANDING_PAGE_SCANNED_LISTING = false;
            }

        }).show();
    }

    private void showValidationPopup() {

        // The date passed to the callback is not used; confirming the popup saves with the stored
        // type, so the validate web service path runs.
        DialogFactory.showValidationPopup(getActivity(), new DialogFactory.ArchiveDateInterface() {
            @Override
            public void onArchive(String archiveDate) {

                saveAction(actionValidationTypeMain);
            }
        });
    }

    private String getGpsData() {

        // HomeActivity's last location is read directly; without one, no coordinates are sent.
        if(HomeActivity.mCurrentLocation == null){
            return null;
        }

        double latitude = HomeActivity.mCurrentLocation.getLatitude();

        double longitude = HomeActivity.mCurrentLocation.getLongitude();

        // Longitude comes first: latitude 45.1 and longitude 12.3 give "[12.3,45.1]".
        return "["+ longitude + "," + latitude + "]";
    }

    private void goBackToMainList() {

        // Validation actions show a success popup before leaving.
        if(actionValidationTypeCheck){
            DialogFactory.showDonePopup(getActivity(), "Success", "User validation action performed successfully.");
        }

        Bundle b = new Bundle();
        b.putBoolean(ACTION_SUCCESS, true);
        // Tells the previous screen whether field mapping for numeric record creation applies to
        // this action.
        b.putBoolean(IS_PRESENT_NumericCreateRecordsField, isPresentNumericCreateRecordsField());
        fragmentNavigator.navigateBack(b);
    }

    private boolean isPresentNumericCreateRecordsField() {

        for (ActionField actionField : action.getActionFields()) {

            // Matches the type name exactly, including case, and stops at the first such field.
            if(actionField.getType().contentEquals(CategoryFieldTypes.FIELD_RETURN_TYPE.NumericCreateRecordsField.toString())){
                return true;
            }
        }

        return false;
    }

    @Override
    public void startIntent(String fieldType, String key, IValueSetCallback callback) {
        // Scanner-style types open the scanner in mode 2 with the field's callback, signature
        // fields open the signature screen for this key, and any other type opens nothing.
        if (fieldType.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.NumericalField.toString())
                || fieldType.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.ScannerField.toString())
                || fieldType.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.NumericField.toString())
                || fieldType.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.NumericAutoIncrementField.toString())
                || fieldType.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.TextField.toString())
                || fieldType.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.DateDurationField.toString())) {
            ((SlidingFragmentNavigator) fragmentNavigator).openScanner(2, callback);
        }else if(fieldType.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.MultipleEntityListField.toString()) || fieldType.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.UrlField.toString())) {
                ((SlidingFragmentNavigator) fragmentNavigator).openScanner(2, callback);
        } else if (fieldType.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.SignatureField.toString())){
            ((SlidingFragmentNavigator) fragmentNavigator).openSignature(key, callback);
        }else if(fieldType.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.EntityListField.toString())){
            ((SlidingFragmentNavigator) fragmentNavigator).openScanner(2, callback);
        } else if (fieldType.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.MultipleEntityListField.toString())) {
            ((SlidingFragmentNavigator) fragmentNavigator).openScanner(2, callback);
        }


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventType eventType) {
        // Type 17 is posted by sendOpenSsoActionsMenuEvent after validation. With a stored cookie
        // and a non-empty redirect path, the SSO login opens with that path. Otherwise the app's
        // own login screen opens.
        if (eventType.type == EventType.OPEN_SSO_ACTIONS_MENU_EVENT) {
            // A stored SSO cookie is required before the SSO login screen can be used.
            String cookie = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("Cookie", null);

            if (cookie != null && !cookie.isEmpty() && !eventType.path.isEmpty()) {
                Bundle args = new Bundle();
                args.putString("SSO_URL", eventType.path);
                fragmentNavigator.navigateTo(SsoLoginFragment.class, true, true, false, args);

            } else {
                Bundle args = new Bundle();
                args.putString("SSO_URL", "");
                fragmentNavigator.navigateTo(LoginUserValidationFragment.class, true, true, false, args);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SsoResponse ssoResponse) {
        // Only a response carrying a cookie leads to relogin; a null or cookie-less response signs
        // the user out.
        if (ssoResponse != null && !TextUtils.isEmpty(ssoResponse.getResponseCookie())) {
            LogService.err(TAG, "Logging in with SSO");
            ssoRelogin(ssoResponse.getResponseCookie());
        } else {
            fragmentNavigator.logoutUser();
        }
    }

    /**
     * Static and given the fragment explicitly, so the callbacks reach its context without using
     * the enclosing instance.
     */
    private static void callReAuthUser(BaseFragment baseFragment){


        String value = PreferenceManager.getDefaultSharedPreferences(baseFragment.getContext()).getString("Cookie", null);

        // Without a stored cookie, an empty path is posted, which makes onEvent(EventType) open
        // the app's own login screen.
        if(value == null || value.isEmpty()){

            sendOpenSsoActionsMenuEvent("");
        }else{
            // Asks the server to re-authenticate the session; progress is shown while the request
            // runs, and errors are shown in a dialog.
            ApiWebService.ActionObjects.executeSessionReAuthUser(Util.getDevice(), true, "saml_sso", new Callback<ActionObjectValidate>() {

                @Override
                public Context getApplicationContext() {
                    return baseFragment.getContext();
                }

                @Override
                public void onError(String msg, int responseCode) {
                    DialogFactory.showError(baseFragment.getContext(), msg);
                }

                @Override
                public void showProgress(boolean showProgress) {
                    if (showProgress) {
                        MaterialProgressFactory.show(baseFragment.getContext(), baseFragment.getContext().getString(R.string.creating));
                    } else {
                        MaterialProgressFactory.hide();
                    }
                }

                @Override
                public void onLoadDone(boolean success, ActionObjectValidate result) {

                    MaterialProgressFactory.hide();

                    // The success flag is not checked; the returned redirect path alone decides,
                    // through onEvent(EventType), which login screen opens.
                    sendOpenSsoActionsMenuEvent(result.getRedirect());
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserValidateLoginResponse userValidateLoginResponse) {
        // A successful login repeats the save with an empty type, so it takes the create or return
        // path instead of validating again.
        if (userValidateLoginResponse != null && userValidateLoginResponse.getLoginSuccess()) {


            saveAction("");
        } else {
            fragmentNavigator.logoutUser();
        }
    }

    private void ssoRelogin(String cookie) {

        // Reset so a session that cannot be read leaves an empty e-mail to compare later.
        oldEmail = "";

        try {
            oldEmail = UiTemplateData.getUser().getEmail();
        }catch (InvalidUserSessionException ex){

        }

        // A login error is ignored, so the save is neither repeated nor reported.
        AuthPresenter.soSsoLogin(getContext(), cookie, new CommonPresenter.OnLoginCallback() {
            @Override
            public void onLoginDone() {

                // Settings are reloaded after SSO login so UiTemplateData has the user who just
                // signed in.
                callGetAppSettingsWS();
            }

            @Override
            public void onLoginError(int responseCode) {

            }
        });
    }

    private void callGetAppSettingsWS(){

        SettingsPresenter.callGetAppSettingsWS(getContext(), new CommonPresenter.OnAllSettingsWebserviceCallback() {
            @Override
            public void onAllSettingsLoadDone(AllSettings settings) {

                newEmail = "";
                try {
                    newEmail = UiTemplateData.getUser().getEmail();
                }catch (InvalidUserSessionException ex){

                }

                // Saving continues only when the same user, compared ignoring case, is signed in
                // before and after; "A@x" and "a@x" match. No user on either side, or a different
                // user, signs out.
                if(oldEmail.isEmpty() && newEmail.isEmpty()){

                    Toast.makeText(getContext(),getString(R.string.user_validation_action_failed_user), Toast.LENGTH_LONG).show();

                    fragmentNavigator.logoutUser();

                }else if(!newEmail.equalsIgnoreCase(oldEmail)){

                    Toast.makeText(getContext(),getString(R.string.user_validation_action_failed_user), Toast.LENGTH_LONG).show();

                    fragmentNavigator.logoutUser();

                }else{

                    // The empty type sends the action through the create or return path without
                    // validation.
                    saveAction("");
                }
            }
        });

    }
}
