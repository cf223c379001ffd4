/*
 * Builds and drives the detail form for one entity object inside an Android RelativeLayout.
 * getView inflates the layout, binds its child views, creates one field view per permitted field
 * and stacks each new view below the last one. It then adds optional depreciation and appreciation
 * panels and wires the search box that highlights matching fields. setEntityObject rebuilds the
 * fields, fills their values, locks them when the object is locked, archived or not editable, and
 * refills the audit, actions and linked-group areas. getView must run before setEntityObject,
 * because the latter uses the views it binds. The field map, the child container map and the
 * selected status and group ids are shared by the visibility checks, the value setters and the
 * search.
 */
package com.drarovo.ui.widgets.containers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.drarovo.R;
import com.drarovo.core.containers.EntityContainerChanges;
import com.drarovo.core.containers.actions.data.ActionData;
import com.drarovo.core.containers.interfaces.IContainerUpdate;
import com.drarovo.core.fields.values.ReferenceIdFieldValue;
import com.drarovo.core.utils.IValueMapper;
import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.data.model.EmailData;
import com.drarovo.data.model.PermissionField;
import com.drarovo.data.model.PropertyList;
import com.drarovo.fragments.base.EntityDetailBaseFragment;
import com.drarovo.sdk.constants.CategoryFieldTypes;
import com.drarovo.sdk.data.dao.Action;
import com.drarovo.sdk.data.dao.ActionObject;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.Field;
import com.drarovo.sdk.data.dao.Scan;
import com.drarovo.sdk.data.dto.FullEntityField;
import com.drarovo.sdk.data.dto.LinkedEntity;
import com.drarovo.sdk.data.dto.ReferenceId;
import com.drarovo.sdk.data.dto.ReferenceIds;
import com.drarovo.sdk.util.FieldUtils;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.util.Utils;
import com.drarovo.ui.EntityManager;
import com.drarovo.ui.InterceptTouchEventLinearLayout;
import com.drarovo.ui.UiTemplateData;
import com.drarovo.ui.audit.widgets.AuditHistoryContainer;
import com.drarovo.ui.widgets.containers.callbacks.MoveFocusCallback;
import com.drarovo.ui.widgets.containers.interfaces.actions.IActionData;
import com.drarovo.ui.widgets.containers.interfaces.containers.IActionUIContainer;
import com.drarovo.ui.widgets.containers.interfaces.containers.IUIFieldContainer;
import com.drarovo.ui.widgets.containers.interfaces.fields.IAssetAppreciation;
import com.drarovo.ui.widgets.containers.interfaces.fields.IAssetDepreciation;
import com.drarovo.ui.widgets.containers.utils.ActionMappingUtils;
import com.drarovo.ui.widgets.containers.utils.EmailDataUtils;
import com.drarovo.ui.widgets.edittext.ClearableEditText;
import com.drarovo.ui.widgets.fields.EntityListField;
import com.drarovo.ui.widgets.fields.FieldView;
import com.drarovo.ui.widgets.fields.MultipleEntityListField;
import com.drarovo.ui.widgets.fields.UserStampField;
import com.drarovo.ui.widgets.fields.exceptions.FieldViewCreateException;
import com.drarovo.ui.widgets.fields.factory.FieldFactory;
import com.drarovo.ui.widgets.fields.impl.FieldEntity;
import com.drarovo.ui.widgets.fields.interfaces.IFieldPermission;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValueChanged;
import com.drarovo.ui.widgets.fields.utils.FieldViewIdGenerator;
import com.drarovo.utils.CollectionUtils;
import com.drarovo.utils.PermissionUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Form container for a single entity object; field views live in the inherited fieldViews map and
 * sub-panels in childContainers under group keys such as "action_containers",
 * "depreciation_containers" and "appreciation_containers".
 */
public class EntityRelativeLayoutUIContainer extends AbstractEntityUIContainer<com.drarovo.sdk.data.dao.EntityObject> {
    private static final String TAG = "EntityContainer";
    /**
     * Status used by showFieldBasedOnValueChange; when null, the status check reads the status
     * stored in the entity object's Gson map instead.
     */
    public ReferenceId selectedStatusReferenceId;

    /**
     * Group list selection used by the visibility checks; when null, the check falls back to the
     * current value of the entity's EntityListField view.
     */
    public String selectedGroupListItemId;

    /**
     * Bound in getView; clearHighlightedFields dereferences it, so search and clear calls need
     * getView to have run first.
     */
    private ClearableEditText searchFieldsEdittext;
    private boolean showActionHistory = true;
    private boolean showAuditHistory = true;
    /**
     * Placeholder in the inflated layout that AuditHistoryContainer inflates into.
     */
    private ViewStub auditHistoryViewStub;
    /**
     * Holds the actions list and the linked and associated group panels; setEntityObject empties
     * it before adding them again.
     */
    private ViewGroup actionsUIContainer;
    private List<LinkedEntity> linkedGroups;
    private boolean showLinkedGroups;
    private List<LinkedEntity> associatedGroups;
    private boolean showAssociatedGroups;
    /**
     * True when the object is locked, archived or not editable; it blocks runAction, makes the
     * depreciation and appreciation panels read-only and is applied to each field through
     * setFieldLocked.
     */
    private boolean isLocked;

    /**
     * Receives the field views and the depreciation and appreciation panels, in order; touch
     * interception on it is switched by disableFields and enableFields.
     */
    private InterceptTouchEventLinearLayout fieldUIContainer;
    /**
     * Field key to raw value; when non-empty, its entries replace the entity object's own values
     * during populateFieldValues.
     */
    private HashMap<String, Object> automaticUpdateFields = null;
    private Handler onObjectFilterChanged;

    /**
     * PermissionField key to the view built for it, kept so that refreshUiOnValueChange can
     * reapply visibility without rebuilding; a rebuild with the same key overwrites the entry.
     */
    private HashMap<String, Object> entityUiFieldViews = new HashMap<>();


    /**
     * Field key to raw value, read only by populateFieldValuesFromActionMap, which needs it set
     * first.
     */
    private HashMap<String, Object> mapWithActionFieldsValues;

    private final boolean isEmbeddedMode;


    /**
     * Gate the creation of the depreciation and appreciation panels in getView and
     * refreshAllViews.
     */
    private boolean showDepreciation,showAppreciation;
    /**
     * The listeners are handed to a panel only when it is created, so setting one afterwards does
     * not reach a panel that already exists.
     */
    private IAssetDepreciation assetDepreciationListener;
    private IAssetAppreciation assetAppreciationListener;


    public EntityRelativeLayoutUIContainer(Context context, Entity entity, boolean isNewItem, boolean isEmbeddedMode) {
        super(context, entity);
        this.isNewItem = isNewItem;
        this.isEmbeddedMode = isEmbeddedMode;
    }

    /**
     * When the appreciation panel is already registered, only its enabled state is updated.
     * Otherwise a new panel gets the user's permission level for the "appreciation_fields" rule on
     * this entity key and is placed below the last child of the field container. If that container
     * has no children, nothing is added or registered.
     */
    private void addAppreciation(final boolean isReadOnly) {


        if (childContainers.get("appreciation_containers") != null) {
            final AppreciationUIContainer appreciationUIContainer
                    = (AppreciationUIContainer) getContainer("appreciation_containers", "appreciation_containers");
            appreciationUIContainer.setEnabled(!isReadOnly);
            return;
        }

        AppreciationUIContainer view = new AppreciationUIContainer(getContext());
        view.setEnabled(!isReadOnly);
        view.setPermissionLevel(PermissionUtil.getFieldPermissionLevel(UiTemplateData.getAllSettings().
                getUserAccessRuleList(), getEntity().getKey(), "appreciation_fields"));
        if (assetAppreciationListener != null) {
            view.setAssetAppreciation(assetAppreciationListener);
        }
        // getChildAt returns null for index -1, which is the case when the container is empty.
        View prevChild = fieldUIContainer.getChildAt(fieldUIContainer.getChildCount() - 1);
        if (prevChild != null) {
            int prevViewId = prevChild.getId();
            // A child without an id (negative) cannot be an anchor, so the panel keeps the default
            // parameters that addView supplies.
            if (prevViewId > 0) {
                RelativeLayout.LayoutParams params =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.BELOW, prevViewId);
                view.setLayoutParams(params);
            }
            // Gives the panel a generated id so that later views could use it as a BELOW anchor.
            view.setId(FieldViewIdGenerator.generateCustomViewId());
            fieldUIContainer.addView(view);
            view.setEntityObject(getEntityObject());
            // Registration is what lets the early-return branch above and getContainer find this
            // panel later.
            putContainer("appreciation_containers", view);

        }
    }

    /**
     * Builds the audit history for the current object id and inflates it in place of the view stub
     * from the layout.
     */
    private void addAuditHistory() {
        AuditHistoryContainer container = new AuditHistoryContainer(getContext(), getEntityObject().getId());
        container.inflate(auditHistoryViewStub);
    }

    /**
     * Adds the panel only when it is enabled and there is at least one linked group; the false
     * argument is what separates it from the associated groups panel, which passes true.
     */
    private void addLinkedGroups() {
        if (showLinkedGroups && linkedGroups != null && linkedGroups.size() > 0) {
            LinkedGroupFieldsContainer linkedGroupFieldsContainer = new LinkedGroupFieldsContainer(
                    linkedGroups, getContext(), false);
            linkedGroupFieldsContainer.setEntityObject(getEntityObject());
            actionsUIContainer.addView(linkedGroupFieldsContainer);
        }
    }

    /**
     * Any exception from the permission lookup is logged and treated as "no permission".
     */
    private boolean canAdd(String entityId) {
        try {
            return PermissionUtil.canAddEntity(entityId);
        } catch (Exception ex) {
            LogService.err(TAG, "Exception occured while trying to read entity permission");
            LogService.log(TAG, "entity has  add permission " + false);
            return false;
        }
    }
    /**
     * Same fallback as canAdd: a failing lookup yields false.
     */
    private boolean canEdit(String entityId) {
        try {
            return PermissionUtil.canEditEntity(entityId);
        } catch (Exception ex) {
            LogService.err(TAG, "Exception occured while trying to read entity permission");
            LogService.log(TAG, "entity has  edit permission " + false);
            return false;
        }
    }



    /**
     * Same as addLinkedGroups but for associated groups, built with the true flag.
     */
    private void addAssociatedGroups() {
        if (showAssociatedGroups && associatedGroups != null && associatedGroups.size() > 0) {
            LinkedGroupFieldsContainer linkedGroupFieldsContainer = new LinkedGroupFieldsContainer(
                    associatedGroups, getContext(), true);
            linkedGroupFieldsContainer.setEntityObject(getEntityObject());
            actionsUIContainer.addView(linkedGroupFieldsContainer);
        }
    }

    /**
     * Builds views only when isCreate is true; fields come in getFieldsOrder() order with their
     * permissions attached.
     */
    protected void addEntityUIFields(boolean isCreate, boolean withTitle) {
        if (isCreate) {
            List<PermissionField> fieldscollection = getFieldsWithPermission(getFieldsOrder());
            addFieldViews(fieldscollection);
        }
    }

    /**
     * Follows the same reuse-or-create path as addAppreciation, using the "depreciation_fields"
     * permission rule. The fixed resource id is replaced by a generated one when the panel is
     * placed. The enabled state is applied only in the reuse branch and when the panel is placed.
     */
    private void addDeprecation(final boolean isReadOnly) {
        if (childContainers.get("depreciation_containers") != null) {
            final DeprecationUIContainer depreciationUIContainer
                    = (DeprecationUIContainer) getContainer("depreciation_containers", "depreciation_containers");

            depreciationUIContainer.setEnabled(!isReadOnly);
            return;
        }

        DeprecationUIContainer view = new DeprecationUIContainer(getContext());
        view.setPermissionLevel(PermissionUtil.getFieldPermissionLevel(UiTemplateData.getAllSettings().
                getUserAccessRuleList(), getEntity().getKey(), "depreciation_fields"));
        view.setId(com.drarovo.R.id.depreciation_container);

        if (assetDepreciationListener != null) {
            view.setAssetDepreciation(assetDepreciationListener);
        }
        View prevChild = fieldUIContainer.getChildAt(fieldUIContainer.getChildCount() - 1);
        if (prevChild != null) {
            int prevViewId = prevChild.getId();
            if (prevViewId > 0) {
                RelativeLayout.LayoutParams params =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.BELOW, prevViewId);
                view.setLayoutParams(params);
            }
            view.setId(FieldViewIdGenerator.generateCustomViewId());
            view.setEnabled(!isReadOnly);
            fieldUIContainer.addView(view);
            view.setEntityObject(getEntityObject());
            putContainer("depreciation_containers", view);

        }
    }

    /**
     * Adds the action history list for this entity and object to the actions area.
     */
    private void addActionsList() {
        ActionListContainer actionsListView = new ActionListContainer(
                getContext(), getEntity().getId(), getEntityObject(),
                getEntity());
        actionsUIContainer.addView(actionsListView);
    }

    /**
     * Show fields on status
     */
    private boolean checkIfCurrentDefaultStatusIsInRestrictedList(PermissionField fdv) {

        // Used for new items. It returns true when the field is shown on all statuses, and
        // otherwise only when the entity has a default status whose "id" appears in the field's
        // status list. Example: default status "s1" and status list ["s2","s1"] gives true; an
        // empty status list or no default status gives false.
        // checkIfCurrentStatusValueIsInRestrictedList treats an empty list the other way round.
        String currentDefaultStatus = null;
        if (!CollectionUtils.isNullOrEmpty(getEntity().getDefaultStatus())) {
            currentDefaultStatus = getEntity().getDefaultStatus().get("id");
        }

        if (fdv.getShowOnAllStatuses()) {
            return true;
        }

        if (currentDefaultStatus != null && !CollectionUtils.isNullOrEmpty(fdv.getShowOnStatusIds())) {
            for (String id : fdv.getShowOnStatusIds()) {
                if (id.contentEquals(currentDefaultStatus)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Returns true when the field shows on all filter objects or its filter list is empty.
     * Otherwise it looks for groupValueId in that list, first replacing a null id with the current
     * value of the entity's EntityListField. Example: list ["g1"], null id and list field value
     * "g1" gives true. newItemFieldsToShow passes "", which skips the fallback and matches only if
     * "" is in the list.
     */
    private boolean checkIfCurrentGroupListValueIsInRestrictedList(PermissionField fdv, String groupValueId) {
        if (fdv.getShowOnAllFilterEntityObjects()) {
            return true;
        }
        if (fdv.getShowOnFilterEntityObjectIds().isEmpty() || Utils.isEmptyStringList(fdv.getShowOnFilterEntityObjectIds())) {
            return true;
        } else {
            String defaultSpinnerKey = EntityManager.getFieldKey(getEntity().getId(),
                    CategoryFieldTypes.FIELD_RETURN_TYPE.EntityListField.toString());

            // The key comes from EntityManager for this entity id and the EntityListField type,
            // and the view is looked up in the shared fieldViews map.
            EntityListField listField = (EntityListField) fieldViews.get(defaultSpinnerKey);

            if (groupValueId == null && listField  != null && listField.getValue() != null) {
                groupValueId = listField.getValue().getId();

            }
            if (fdv.getShowOnFilterEntityObjectIds().contains(groupValueId)) {
                return true;
            } else {
                return false;
            }

        }

    }

    /**
     * Returns true when the field shows on all statuses or its status list is empty. Otherwise it
     * compares the status id against the list. A null statusValue is first replaced by the status
     * field's JSON string from the entity object's Gson map, parsed into a ReferenceId. Example:
     * list ["open"] and stored status id "open" gives true; with no status available the result is
     * false.
     */
    private boolean checkIfCurrentStatusValueIsInRestrictedList(PermissionField fdv, ReferenceId statusValue) {
        if (fdv.getShowOnAllStatuses() || fdv.getShowOnStatusIds().size() == 0) {
            return true;
        } else {
            String currentDefaultStatus = null;
            if (getEntityObject() != null &&
                    getEntityObject().getGsonEntityObject() != null && statusValue == null) {
                String defaultSpinnerKey = EntityManager.getFieldKey(getEntity().getId(),
                        CategoryFieldTypes.FIELD_RETURN_TYPE.StatusField.toString());
                Gson gs = new Gson();
                // The status is held as a JSON string under the status field key, so it must be
                // parsed before its id can be read.
                String statusFieldGson = (String) getEntityObject().getGsonEntityObject().get(defaultSpinnerKey);
                statusValue = gs.fromJson(statusFieldGson, ReferenceId.class);

            }
            if (statusValue != null && statusValue.getId() != null) {
                currentDefaultStatus = statusValue.getId();
                for (String id : fdv.getShowOnStatusIds()) {
                    if (id.contentEquals(currentDefaultStatus)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Builds one view per field, in list order, and chains them vertically. Each view after the
     * first gets a BELOW rule on the previous view's id, so removing the id step would stack the
     * views on top of each other. Fields whose permission is NONE are skipped entirely. A view
     * that fails to build is logged and left out, and the next view then anchors to the last view
     * that was built.
     */
    protected void addFieldViews(List<PermissionField> fieldscollection) {

        FieldFactory factory = new FieldFactory();
        int prevViewId = 0;
        for (PermissionField fdv : fieldscollection) {

            // compareTo returning 0 means the field's permission level is exactly NONE.
            if (IFieldPermission.FieldPermissionLevel.NONE.compareTo(fdv.getPermission()) == 0) {
                continue;
            }
            FieldEntity fieldEntity = new FieldEntity(fdv);
            try {
                com.drarovo.ui.widgets.fields.FieldView fieldView = factory.getFieldView(getContext(), fieldEntity);

                fieldView.setExtraDetails(fdv.getExtraDetails());
                fieldView.setParentField(fdv.getParentField());

                int currentViewId = FieldViewIdGenerator.generateCustomViewId();
                fieldView.setId(currentViewId);
                // The first view gets no rule and so sits at the top of the RelativeLayout.
                if (prevViewId > 0) {
                    RelativeLayout.LayoutParams params =
                            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.BELOW, prevViewId);
                    fieldView.setLayoutParams(params);
                }

                fieldView.setContainer(this);
                fieldView.setUserWebChosenColor(fdv.getColor());
                fieldView.setListColorCoding(fdv.getColorCoding());
                fieldView.setFieldEnabled(true, true);
                fieldView.setFilteredListIds(fdv.getFilteredListIds());
                fieldView.setEntityId(fieldEntity.getSourceEntityId());


                // While the static audit mode flag is on, the field's own read-only setting is
                // ignored. A field is editable only if it is marked as a user update field for the
                // audit attributes and the user either has CAN_EDIT or the global allow flag is
                // set. Every other field is forced to view-only and locked.
                if(EntityDetailBaseFragment.isInAuditMode) {
                    if (fdv.isUserUpdateField(EntityDetailBaseFragment.USER_UPDATE_ATTRIBUTES_ON_PERMISSION) &&
                            (fdv.getPermission() == IFieldPermission.FieldPermissionLevel.CAN_EDIT ||
                                    EntityDetailBaseFragment.IS_ALLOW_USER_WITHOUT_EDIT_PERMISSION)) {
                        fieldView.setPermissionLevel(IFieldPermission.FieldPermissionLevel.CAN_EDIT);
                        fieldView.setLocked(false);
                        fieldView.setReadOnly(false, IFieldPermission.FieldPermissionLevel.CAN_EDIT);
                    } else {
                        fieldView.setPermissionLevel(IFieldPermission.FieldPermissionLevel.CAN_VIEW);
                        fieldView.setLocked(true);
                        fieldView.setReadOnly(true, IFieldPermission.FieldPermissionLevel.CAN_VIEW);
                    }
                }else{
                    fieldView.setReadOnly(fdv.getReadonly(),fdv.getPermission());
                }
                addFieldView(fieldView);
                // Updated only after the view was created, so a failed field never becomes an
                // anchor.
                prevViewId = currentViewId;
                addToFieldsUIContainer(fieldView);
                // Stored under the PermissionField key for refreshUiOnValueChange.
                entityUiFieldViews.put(fdv.getKey(),fieldView);
                fieldView.setEntityKey(getEntity().getKey());
                fieldView.setAditionalGroupFields(fdv.getAditionalGroupFields());
                fieldView.setDisableMe(fdv.getDisableMe());
                fieldView.setShowOnAllStatuses(fdv.getShowOnAllStatuses());
                fieldView.setShowOnStatusIds(fdv.getShowOnStatusIds());

                // New items are checked against the entity's default status; existing items are
                // checked against the currently selected status and group.
                if(isNewItem) {
                    newItemFieldsToShow(fieldView,fdv);
                }else{
                    showFieldBasedOnValueChange(fieldView,fdv);
                }

                // The type is compared as a string, which is what makes the UserStampField cast in
                // addDefaultUserStamp valid.
                if (CategoryFieldTypes.FIELD_RETURN_TYPE.UserStampField.toString()
                        .equals(fieldView.getFieldEntity().getType())) {
                    addDefaultUserStamp(fieldView);
                }

                // Runs after every property above is set, so initialization sees the final
                // configuration.
                fieldView.initializeFields();
            } catch (FieldViewCreateException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Shows the view when the status check passes for the given status and hides it with GONE
     * otherwise.
     */
    private void showFieldBasedOnStatuses(FieldView fieldView,PermissionField fdv, ReferenceId statusValue){
        if(checkIfCurrentStatusValueIsInRestrictedList(fdv,statusValue)){
            fieldView.setVisibility(View.VISIBLE);
        }else{
            fieldView.setVisibility(View.GONE);
        }
    }

    /**
     * A view is visible only when both the default status check and the group check (with an empty
     * group id) pass.
     */
    private void newItemFieldsToShow(FieldView fieldView,PermissionField fdv){
        //based on new item

        if(checkIfCurrentDefaultStatusIsInRestrictedList(fdv) &&
                checkIfCurrentGroupListValueIsInRestrictedList(fdv, "")){
            fieldView.setVisibility(View.VISIBLE);
        }else{
            fieldView.setVisibility(View.GONE);
        }

    }

    /**
     * Visible when the field shows on all statuses and all filter objects. If the status check
     * passes, the group check decides between VISIBLE and GONE. If the status check fails, the
     * final branch still makes the view VISIBLE. Example: status passes and group fails gives
     * GONE; status fails gives VISIBLE.
     */
    private void showFieldBasedOnValueChange(FieldView fieldView,PermissionField fdv){
        if(fdv.getShowOnAllStatuses() && fdv.getShowOnAllFilterEntityObjects()) {
            fieldView.setVisibility(View.VISIBLE);
        }else if(checkIfCurrentStatusValueIsInRestrictedList(fdv, selectedStatusReferenceId)){
            if (checkIfCurrentGroupListValueIsInRestrictedList(fdv, selectedGroupListItemId)) {
                fieldView.setVisibility(View.VISIBLE);
            } else {
                fieldView.setVisibility(View.GONE);
            }
        } else{
            fieldView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Before getView binds the container, the view is registered but not attached to any layout.
     */
    private void addToFieldsUIContainer(com.drarovo.ui.widgets.fields.FieldView view) {
        if (fieldUIContainer != null) {
            fieldUIContainer.addView(view);
        }
    }

    /**
     * Applies each update in order according to its type: a field value, a value inside the named
     * action container, or a permission level. A null or empty change set does nothing, and other
     * update types fall through without effect.
     */
    @Override
    public void applyChanges(EntityContainerChanges changes) {
        if (changes == null || changes.getUpdates() == null || changes.getUpdates().isEmpty()) {
            return;
        }
        for (IContainerUpdate update : changes.getUpdates()) {
            switch (update.getUpdateType()) {
                case UPDATE_VALUE:
                    setFieldValue(update.getFieldKey(), (IFieldValue) update.getData());
                    break;
                case UPDATE_ACTION:
                    ActionUIContainer container = (ActionUIContainer) getContainer("action_containers", update.getContainerKey());
                    container.setFieldValue(update.getFieldKey(),
                            (IFieldValue) update.getData(), null);
                    break;
                case UPDATE_PERMISSION:
                    FieldView view = getFieldView(update.getFieldKey());
                    view.setPermissionLevel((IFieldPermission.FieldPermissionLevel) update.getData());
                    break;
            }
        }
    }

    /**
     * Stops the highlight animation on every field and asks the search box's parent to bring the
     * search box back into focus.
     */
    protected void clearHighlightedFields() {
        Iterator<HashMap.Entry<String, FieldView>> iterator = fieldViews.entrySet().iterator();
        while (iterator.hasNext()) {
            HashMap.Entry<String, FieldView> pair = iterator.next();
            FieldView value = pair.getValue();
            value.stopAnimating();
            searchFieldsEdittext.getParent().requestChildFocus(searchFieldsEdittext, searchFieldsEdittext);
        }
    }

    /**
     * Turns on touch interception for the whole field container; with gainFocus the root view
     * takes focus so that no field keeps it. Failures are printed and otherwise ignored.
     */
    public void disableFields(boolean gainFocus) {
        try {
            if (fieldUIContainer != null) {
                fieldUIContainer.setInterceptTouchEvents(true);
                if (gainFocus) {
                    fieldUIContainer.getRootView().requestFocus();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void enableFieldButton() {
        try {
            if (fieldUIContainer != null) {
                fieldUIContainer.enableFieldButton();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An action counts as applied when its identifier from ActionMappingUtils is already among the
     * child keys under "actions".
     */
    private boolean hasBeenAlreadyApplied(Action action) {
        if (getChildrenKeys("actions") == null || getChildrenKeys("actions").isEmpty()) {
            return false;
        }

        String currentKey = ActionMappingUtils.getActionIdentifier(action, null);
        return getChildrenKeys("actions").contains(currentKey);
    }

    /**
     * Reverses disableFields by turning touch interception off again.
     */
    public void enableFields() {
        try {
            if (fieldUIContainer != null) {
                fieldUIContainer.setInterceptTouchEvents(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets each field to whatever IValueMapper gives for a null value of that field's type, then
     * clears the dirty flag so the reset is not reported as a user change. Fields whose definition
     * cannot be read because of a session error are skipped.
     */
    public void eraseAllFields() {
        Iterator<String> iterator = fieldViews.keySet().iterator();
        while (iterator.hasNext()) {
            String fieldKey = iterator.next();
            Field field = null;
            try {
                field = EntityManager.getEntityField(entity.getId(), fieldKey);
            } catch (InvalidUserSessionException e) {
                e.printStackTrace();
            }
            if (field != null) {

                IFieldValue value = IValueMapper.getFieldValue(field.getType(), null);
                setFieldValue(fieldKey, value, true);
                getFieldView(fieldKey).setDirty(false);
            }
        }
    }

    /**
     * Action keys are listed under "actions" while their containers are stored under
     * "action_containers"; keys without a container contribute nothing. Each container returns
     * data for all of its fields, filtered by the two flags.
     */
    public List<ActionData> getAllActionsData(boolean dirtyOnly, boolean validOnly) {
        List<ActionData> list = new ArrayList<>();
        if (getChildrenKeys("actions") == null || getChildrenKeys("actions").isEmpty()) {
            return list;
        }
        for (String actionKey : getChildrenKeys("actions")) {
            ActionUIContainer container = (ActionUIContainer) getContainer("action_containers", actionKey);
            if (container != null) {
                list.add(container.getActionData(IActionData.ACTION_FIELDS_FLAG.ALL, dirtyOnly, validOnly));
            }
        }
        return list;
    }

    public IAssetAppreciation getAssetAppreciationListener() {
        return assetAppreciationListener;
    }

    public IAssetDepreciation getAssetDepreciationListener() {
        return assetDepreciationListener;
    }

    public List<LinkedEntity> getAssociatedGroups() {
        return associatedGroups;
    }

    /**
     * The first property list comes from the entity's own fields; one list is then appended per
     * action container, taking only the first list that container reports.
     */
    @Override
    public EmailData getEmailData() {
        EmailDataUtils emailDataUtils = new EmailDataUtils();
        EmailData emailData = new EmailData();
        PropertyList entityPropertyList = emailDataUtils.getEntityProperties(
                getEntityObject().getDisplayName(), getFieldViews().values());
        emailData.add(entityPropertyList);
        Map<String, IUIFieldContainer> actions = childContainers.get("action_containers");
        if (actions != null && !actions.isEmpty()) {
            for (HashMap.Entry<String, IUIFieldContainer> action : actions.entrySet()) {
                IActionUIContainer container = (IActionUIContainer) action.getValue();
                PropertyList actionPropertyList = container.getEmailData().get(0);
                emailData.add(actionPropertyList);
            }
        }
        return emailData;
    }

    /**
     * Returns the field view itself as the value; null when there are no views or the key is
     * unknown.
     */
    @Override
    public com.drarovo.ui.widgets.fields.interfaces.IFieldValue getExternalFieldValue(String fieldKey) {
        if (fieldViews != null && fieldViews.size() != 0) {
            return fieldViews.get(fieldKey);
        } else {
            return null;
        }
    }

    @Override
    public void setExternalFieldValue(com.drarovo.ui.widgets.fields.interfaces.IFieldValue iFieldValue) {

    }

    /**
     * Any failure on the way, such as a missing view or a null value, results in null instead of
     * an exception.
     */
    @Override
    public String getFieldValueAsString(String fieldKey) {
        String result = null;
        try {
            result = getFieldViews().get(fieldKey).getFieldValue().getValueAsString();
        } catch (Exception e) {

        }
        return result;
    }


    /**
     * Extends the base map with the depreciation change and its date, when that panel exists and
     * the values are non-null.
     */
    @Override
    public Map<String, String> getFieldValuesAsString(boolean dirtyOnly, boolean validOnly) {
        Map<String, String> map = super.getFieldValuesAsString(dirtyOnly, validOnly);
        DeprecationUIContainer depreciationContainer = (DeprecationUIContainer) getContainer("depreciation_containers", "depreciation_containers");
        if(depreciationContainer !=  null) {
            if (depreciationContainer.getDepreciationChange() != null) {
                map.put("depreciation_change", depreciationContainer.getDepreciationChange());
            }
            if (depreciationContainer.getDepreciationChangeDate() != null) {
                map.put("depreciation_change_date", depreciationContainer.getDepreciationChangeDate());
            }
        }
        return map;
    }

    public List<LinkedEntity> getLinkedGroups() {
        return linkedGroups;
    }

    public HashMap<String, Object> getMapWithActionFieldsValues() {
        return mapWithActionFieldsValues;
    }

    public boolean getShowAuditHistory() {
        return showAuditHistory;
    }

    /**
     * Builds a reference from the object's id, entity id and display name; a null object gives
     * null.
     */
    private ReferenceId getReferenceId(com.drarovo.sdk.data.dao.EntityObject entityObject) {
        if (entityObject != null) {
            ReferenceId refId = new ReferenceId();
            refId.setId(entityObject.getId());
            refId.setEntityId(entityObject.getEntityId());
            refId.setDisplayName(entityObject.getDisplayName());
            return refId;
        }
        return null;
    }

    /**
     * Presets entity list fields that point at the entity of the static newEntityObj, matching ids
     * case-insensitively, to a reference to that object and marks them dirty. Views without a
     * source entity id are skipped.
     */
    private void setCurrentSelectedObject() {
        Iterator<HashMap.Entry<String, FieldView>> iterator = fieldViews.entrySet().iterator();
        while (iterator.hasNext()) {
            HashMap.Entry<String, FieldView> pair = iterator.next();
            FieldView value = pair.getValue();
            if (value instanceof EntityListField) {
                EntityListField entityListField = (EntityListField) value;
                String defaultFieldKey = entityListField.getSourceEntityId();
                if (defaultFieldKey == null) {
                    continue;
                }
                if (EntityDetailBaseFragment.newEntityObj != null && EntityDetailBaseFragment.newEntityObj.getEntityId().equalsIgnoreCase(defaultFieldKey)) {
                    ReferenceId currentSelected = getReferenceId(EntityDetailBaseFragment.newEntityObj);
                    HashMap<String, ReferenceId> defElements = new HashMap<>();
                    defElements.put(defaultFieldKey, currentSelected);
                    value.setFieldValue(new ReferenceIdFieldValue(defElements.get(defaultFieldKey)), true, isNewItem);
                    value.setDirty(true);
                }
            }
        }
    }

    /**
     * Groups action objects by their entity action id, keeping the order in which each id first
     * appears. Example: A1(a), A2(b), A3(a) gives {a: [A1, A3], b: [A2]}.
     */
    private LinkedHashMap<String, List<ActionObject>> getSortedActions(List<ActionObject> actionObjects) {
        LinkedHashMap<String, List<ActionObject>> linkedHashMap = new LinkedHashMap<>();
        for (ActionObject actionObject : actionObjects) {
            if (linkedHashMap.get(actionObject.getEntityAction().getId()) == null) {
                List<ActionObject> objectsOfAction = new ArrayList<>();
                objectsOfAction.add(actionObject);
                linkedHashMap.put(actionObject.getEntityAction().getId(), objectsOfAction);
            } else {
                List<ActionObject> objectsOfAction = linkedHashMap.get(actionObject.getEntityAction().getId());
                objectsOfAction.add(actionObject);
                linkedHashMap.put(actionObject.getEntityAction().getId(), objectsOfAction);
            }
        }
        return linkedHashMap;
    }

    @Override
    public View getView(ViewGroup parent) {
        // Inflated without attaching to the parent; the caller decides where the view goes.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.entity_relatvivelayout_container, parent, false);
        searchFieldsEdittext = v.findViewById(R.id.fields_filter_edt);
        fieldUIContainer = v.findViewById(R.id.field_container);
        auditHistoryViewStub = v.findViewById(R.id.entity_audit_history);
        actionsUIContainer = v.findViewById(R.id.actions_container);
        // Fields are built before the panels so that the panels take the last field as their
        // anchor.
        addEntityUIFields(true, true);
        // Existing items start non-interactive; new items start editable.
        if (!isNewItem) {
            disableFields(false);
        }


        if (showDepreciation) {
            addDeprecation(isLocked);
        }


        if (showAppreciation) {
            addAppreciation(isLocked);
        }

        // Clearing the search text removes the highlights; any other text runs a new search.
        searchFieldsEdittext.setListener(new ClearableEditText.CustomTextChangedListener() {
            @Override
            public void didClearText() {
                EntityRelativeLayoutUIContainer.this.clearHighlightedFields();
            }

            @Override
            public void performSearch(String text) {
                searchAndHighlightField(text);
            }
        });
        return v;
    }

    public void populateBarcodeFieldValue(Entity entity, String barcode) {
        // The entity's default field is used when it accepts barcode scans. Otherwise the value
        // goes to the first scanning field the iteration reaches. It is written with the dirty
        // flag, and when no field accepts scans nothing is written.
        if (getDefaultFieldKey() != null && getFieldView(getDefaultFieldKey()) != null
                && getFieldView(getDefaultFieldKey()).isFieldBarcodeScanner()) {
            setFieldValueWithDirty(getDefaultFieldKey(), barcode);
            return;
        }
        // fall back to the first field that accepts barcode scans
        Iterator<FieldView> iterator = getFieldViews().values().iterator();
        while (iterator.hasNext()) {
            FieldView fieldView = iterator.next();
            if (fieldView != null && fieldView.isFieldBarcodeScanner()) {
                setFieldValueWithDirty(fieldView.getFieldKey(), barcode);
                return;
            }
        }
    }

    private void populateFieldValues(com.drarovo.sdk.data.dao.EntityObject entityObject) {
        // A null locked or archived flag counts as not locked.
        boolean isViewOnly = entityObject.isLockedOrArchived() == null ? false : entityObject.isLockedOrArchived();

        for (FullEntityField field : FieldUtils.getEntityObjectFields(entityObject)) {

            // When the automatic update map has an entry for a field, that value wins over the
            // object's stored value; every other field takes the stored value.
            if (automaticUpdateFields != null && automaticUpdateFields.size() > 0) {

                if (automaticUpdateFields.containsKey(field.getFieldKey())) {
                    Object multChoice = automaticUpdateFields.get(field.getFieldKey());
                    IFieldValue val = IValueMapper.getFieldValue(field.getType(), multChoice);
                    setFieldValue(field.getFieldKey(), val, true);
                    // Multiple list fields get the mapped value set a second time, built as a
                    // fresh field value.
                    if (field.getType().toString().contentEquals(CategoryFieldTypes.FIELD_RETURN_TYPE.MultipleListField.toString())) {

                        IFieldValue multipleChoiceValue = IValueMapper.getFieldValue(field.getType(), multChoice);
                        setFieldValue(field.getFieldKey(), multipleChoiceValue, true);

                    }

                } else {
                    populateManualFieldValues(field);
                }

            } else {
                populateManualFieldValues(field);
            }

        }


        // Sent once, after all fields have been filled.
        sendFieldValuesSetCallback();
    }

    /**
     * Writes every entry of the action field map into its field and marks it dirty, so these
     * values count as changes, unlike eraseAllFields. Entries whose field definition fails to load
     * because of a session error are skipped.
     */
    public void populateFieldValuesFromActionMap() {
        for (HashMap.Entry<String, Object> entry : mapWithActionFieldsValues.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            Field field = null;
            try {
                field = EntityManager.getEntityField(entity.getId(), key);
            } catch (InvalidUserSessionException e) {
                e.printStackTrace();
            }
            if (field != null) {

                IFieldValue val = IValueMapper.getFieldValue(field.getType(), value);
                setFieldValue(key, val, false);
                getFieldView(key).setDirty(true);

            }
        }

    }

    public void populateManualFieldValues(FullEntityField field) {
        // A null stored value leaves the field untouched here.
        if (field != null && field.getValue() != null) {
            IFieldValue fieldValue = IValueMapper.getFieldValue(field.getType(), field.getValue());
            setFieldValue(field.getFieldKey(), fieldValue, true);
        }
        // This branch runs even when the value is null, so a multiple list field always receives
        // whatever IValueMapper gives for its value.
        if (field != null && field.getType().toString().contentEquals(CategoryFieldTypes.FIELD_RETURN_TYPE.MultipleListField.toString())) {
            IFieldValue multipleChoiceValue = IValueMapper.getFieldValue(field.getType(),
                    field.getValue());
            setFieldValue(field.getFieldKey(), multipleChoiceValue, true);
        }
        // Applies the container's current lock state to each populated field.
        setFieldLocked(field.getFieldKey(), this.isLocked);

    }

    /**
     * Reapplies status and group visibility to the existing views, using the current
     * selectedStatusReferenceId and selectedGroupListItemId, so callers set those first. Fields
     * without a view or with NONE permission are skipped.
     */
    public void refreshUiOnValueChange(){
        List<PermissionField> fieldscollection = getFieldsWithPermission(getFieldsOrder());

        for (PermissionField fdv : fieldscollection) {
            if (IFieldPermission.FieldPermissionLevel.NONE.compareTo(fdv.getPermission()) == 0) {
                continue;
            }

            FieldView fieldView = (FieldView) entityUiFieldViews.get(fdv.getKey());
            if(fieldView == null) {
                continue;
            }

            showFieldBasedOnValueChange(fieldView,fdv);
        }
    }

    /**
     * Removes every child of the field container, including the panels, and rebuilds the fields.
     */
    private void refreshAllViews() {
        //remove and destroy items then recreate them
        if (fieldUIContainer != null) {
            fieldUIContainer.removeAllViews();

        }
        addEntityUIFields(true, true);

        // The old panel is unregistered first; otherwise addDeprecation would find it, only toggle
        // its enabled state and never put it back in the emptied container.
        if (showDepreciation && childContainers != null  && childContainers.get("depreciation_containers") != null) {
            childContainers.remove("depreciation_containers");
            addDeprecation(isLocked);
        }
        if (showAppreciation && childContainers != null && childContainers.get("appreciation_containers") != null) {
            childContainers.remove("appreciation_containers");
            addAppreciation(isLocked);
        }
    }


    /**
     * Refuses to run on a locked object, with a toast, and ignores actions whose identifier is
     * already registered.
     */
    @Override
    public void runAction(Action action, MoveFocusCallback callback) {
        if (isLocked) {
            LogService.toast(getContext(), getContext().getString(R.string.can_not_run_action_locked_item));
            return;
        }
        if (hasBeenAlreadyApplied(action)) {
            return;
        }
    }

    /**
     * Matches the text case-insensitively as a substring of the field's UI value, then its string
     * value, then its title. The first match animates the field and scrolls it into view, and
     * fields with no match stop animating. Example: "pump" matches the title "Pump Model". Empty
     * text clears all highlights.
     */
    protected void searchAndHighlightField(String visibleText) {

        if (visibleText == null || TextUtils.isEmpty(visibleText)) {
            clearHighlightedFields();
            return;
        }
        Iterator<HashMap.Entry<String, FieldView>> iterator = fieldViews.entrySet().iterator();
        while (iterator.hasNext()) {
            HashMap.Entry<String, FieldView> pair = iterator.next();
            FieldView value = pair.getValue();
            if (value == null) {
                continue;
            }
            if (value.getUiValue() != null && value.getUiValue().toLowerCase()
                    .contains(visibleText.toLowerCase())) {
                value.startAnimating();

                value.getParent().requestChildFocus(value, value);
                continue;
            }
            if (value.getValueAsString() != null && value.getValueAsString().toLowerCase()
                    .contains(visibleText.toLowerCase())) {
                value.startAnimating();
                value.getParent().requestChildFocus(value, value);
                continue;
            }
            if (value.getTitleVal() != null && value.getTitleVal().toLowerCase()
                    .contains(visibleText.toLowerCase())) {
                value.startAnimating();
                value.getParent().requestChildFocus(value, value);
                continue;
            }
            value.stopAnimating();
        }
    }

    public void setAssetAppreciationListener(IAssetAppreciation assetAppreciationListener) {
        this.assetAppreciationListener = assetAppreciationListener;
    }

    public void setAssetDepreciationListener(IAssetDepreciation assetDepreciationListener) {
        this.assetDepreciationListener = assetDepreciationListener;
    }

    public void setAssociatedGroups(List<LinkedEntity> associatedGroups) {
        this.associatedGroups = associatedGroups;
    }

    public void setAutomaticUpdateFields(HashMap<String, Object> automaticUpdateFields) {
        this.automaticUpdateFields = automaticUpdateFields;
    }

    /**
     * Keys of defElements are source entity ids. A single entity list field receives the reference
     * itself, while a multiple entity list field receives a one-element ReferenceIds. Either way
     * the field is marked dirty.
     */
    public void setDefaultFieldValue(HashMap<String, ReferenceId> defElements) {
        Iterator<HashMap.Entry<String, FieldView>> iterator = fieldViews.entrySet().iterator();
        while (iterator.hasNext()) {
            HashMap.Entry<String, FieldView> pair = iterator.next();
            FieldView value = pair.getValue();
            if (value instanceof EntityListField) {
                EntityListField entityListField = (EntityListField) value;
                String defaultFieldKey = entityListField.getSourceEntityId();
                if (defElements.containsKey(defaultFieldKey)) {
                    value.setFieldValue(new ReferenceIdFieldValue(defElements.get(defaultFieldKey)), true, isNewItem);
                    value.setDirty(true);
                }
            }

            if (value instanceof MultipleEntityListField) {
                MultipleEntityListField entityListField = (MultipleEntityListField) value;
                String defaultFieldKey = entityListField.getSourceEntityId();
                if (defElements.containsKey(defaultFieldKey)) {
                    ReferenceIds referencesId = new ReferenceIds();
                    referencesId.add(defElements.get(defaultFieldKey));
                    value.setFieldValue(new ReferenceIdFieldValue(referencesId), true, isNewItem);
                    value.setDirty(true);
                }
            }
        }
    }

    /**
     * First presets fields that point at the static new object, then lets each view apply its own
     * default value.
     */
    public void setDefaultFieldsValuesFromExtraDetailsBundle() {
        setCurrentSelectedObject();
        if (CollectionUtils.isNullOrEmpty(fieldViews))
            return;
        Iterator<HashMap.Entry<String, FieldView>> iterator = fieldViews.entrySet().iterator();
        while (iterator.hasNext()) {
            HashMap.Entry<String, FieldView> pair = iterator.next();
            FieldView value = pair.getValue();
            if (value != null)
                value.setDefaultValue();
        }
    }

    @Override
    public void onValueChanged(com.drarovo.sdk.data.dao.EntityObject entityObject) {
        populateFieldValues(entityObject);
    }

    @Override
    public void setEntityObject(com.drarovo.sdk.data.dao.EntityObject entityObject) {
        super.setEntityObject(entityObject);
        // A null locked or archived flag counts as unlocked; an object that is not editable is
        // locked regardless.
        this.isLocked = entityObject.isLockedOrArchived() == null ? false : entityObject.isLockedOrArchived();
        if (!entityObject.isEditable()) {
            this.isLocked = true;
        }
        // Views are rebuilt before values are written, so the values land on the fresh views.
        refreshAllViews();
        populateFieldValues(entityObject);

        // Audit history is added only with audit view permission, when the object reports history
        // and the flag is set.
        if (PermissionUtil.canViewAudit(entityObject.getEntityId()) &&
                entityObject.getHasAuditHistory() != null &&
                entityObject.getHasAuditHistory() && showAuditHistory) {
            addAuditHistory();
        }
        // Emptied on each call so repeated calls do not add the action and group panels twice;
        // they are re-added in the order actions, linked groups, associated groups.
        actionsUIContainer.removeAllViews();
        if (showActionHistory) {
            addActionsList();
        }

        addLinkedGroups();
        // The panels are told about the new object whether they were just recreated or reused.
        if(childContainers.get("depreciation_containers") != null)
         ((DeprecationUIContainer)getContainer("depreciation_containers", "depreciation_containers")).setEntityObject(getEntityObject());
        if(childContainers.get("appreciation_containers") != null)
            ((AppreciationUIContainer)getContainer("appreciation_containers", "appreciation_containers")).setEntityObject(getEntityObject());
        addAssociatedGroups();
    }

    @Override
    public void populateFieldValues(Scan scan) {
        for (String currentKey : scan.getFieldsKeys()) {
            String currentValue = scan.getFieldValue(currentKey);
            if (currentValue != null) {
                setFieldValueWithDirty(currentKey, currentValue);
            }
        }
    }

    @Override
    public void setFieldValueChangedListener(String key, String fieldKey, IFieldValueChanged listener) {

        if (getFieldView(key) != null) {
            getFieldView(key).setOnfieldValueChangedListener(listener, fieldKey);
        }
    }

    /**
     * Called only for views whose type string is UserStampField; existing items keep their stored
     * stamp.
     */
    private void addDefaultUserStamp(FieldView fieldView) {
        if (isNewItem) {
            UserStampField userStampField = (UserStampField) fieldView;
            userStampField.setDefaultValue();
        }
    }

    /**
     * setEntityObject recomputes this flag from the object, so a value set here lasts only until
     * the next object is set.
     */
    public void setIsLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    public void setLinkedGroups(List<LinkedEntity> linkedGroups) {
        this.linkedGroups = linkedGroups;
    }

    public void setMapWithActionFieldsValues(HashMap<String, Object> mapWithActionFieldsValues) {
        this.mapWithActionFieldsValues = mapWithActionFieldsValues;
    }

    public void setOnObjectFilterChanged(Handler onObjectFilterChangedHandler) {
        this.onObjectFilterChanged = onObjectFilterChangedHandler;
    }

    public void setShowActionHistory(boolean showActionHistory) {
        this.showActionHistory = showActionHistory;
    }

    public void setShowAppreciation(boolean showAppreciation) {
        this.showAppreciation = showAppreciation;
    }

    public void setShowAssociatedGroups(boolean showAssociatedGroups) {
        this.showAssociatedGroups = showAssociatedGroups;
    }

    public void setShowAuditHistory(boolean showAuditHistory) {
        this.showAuditHistory = showAuditHistory;
    }

    public void setShowDepreciation(boolean showDepreciation) {
        this.showDepreciation = showDepreciation;
    }

    public void setShowLinkedGroups(boolean showLinkedGroups) {
        this.showLinkedGroups = showLinkedGroups;
    }

    public boolean isShowAppreciation() {
        return showAppreciation;
    }

    public boolean isShowDepreciation() {
        return showDepreciation;
    }

    /**
     * Stores the filter id and, when a handler is set, delivers an empty message to it directly on
     * the calling thread through dispatchMessage.
     */
    @Override
    protected void updateActionsVisibility(String entityObjectId) {
        this.filterByEntityObject = entityObjectId;
        if (this.onObjectFilterChanged != null) {
            this.onObjectFilterChanged.dispatchMessage(new Message());
        }
    }

    /**
     * Either branch leaves key mapped to view.
     */
    public void updateFieldViews(String key,FieldView view) {
        if(fieldViews.containsKey(key)) {
            fieldViews.replace(key, view);
        }else{
            fieldViews.put(key, view);
        }

    }

    /**
     * Returns null when the lookup fails because of a session error, which callers treat as "no
     * default field".
     */
    private String getDefaultFieldKey() {
        String defaultFieldKey = null;
        try {
            defaultFieldKey = EntityManager
                    .getEntityDefaultFieldKey(entity.getId());
        } catch (com.drarovo.data.exception.InvalidUserSessionException e) {
            LogService.err(getClass().getSimpleName(), e.getMessage(), e);
        }
        return defaultFieldKey;
    }
}
