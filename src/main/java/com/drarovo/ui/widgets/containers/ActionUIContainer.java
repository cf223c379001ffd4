/*
 * Builds the Android view for one action form and keeps it in step with the data behind it.
 * getView inflates a header and a field container, then creates field views through FieldFactory
 * for the action's own fields, its change-entity fields and any linked action's fields, and fills
 * them from the existing action object or from the user's default values. The inherited field-view
 * maps hold those views, and the add and remove listener callbacks here mirror them into
 * fieldUIContainer, so views can only be added once getView has run. Clicking the header collapses
 * or expands the fields, and the return button switches the form into return mode. getActionData
 * and getInvalidFields then read from whichever maps that mode selects.
 */
package com.drarovo.ui.widgets.containers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drarovo.R;
import com.drarovo.core.containers.actions.data.ActionData;
import com.drarovo.core.fields.values.ReferenceIdFieldValue;
import com.drarovo.core.utils.IValueMapper;
import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.data.interfaces.IactionContainerControls;
import com.drarovo.data.interfaces.IactionDelete;
import com.drarovo.data.model.PermissionField;
import com.drarovo.sdk.constants.CategoryFieldTypes;
import com.drarovo.sdk.data.dao.Action;
import com.drarovo.sdk.data.dao.ActionField;
import com.drarovo.sdk.data.dao.ActionObject;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.data.dao.Field;
import com.drarovo.sdk.data.dto.ActionCalculationFields;
import com.drarovo.sdk.data.dto.ChangeEntityObjectField;
import com.drarovo.sdk.data.dto.FullActionField;
import com.drarovo.sdk.data.dto.FullEntityField;
import com.drarovo.sdk.data.dto.ReferenceId;
import com.drarovo.sdk.data.dto.ReferenceIds;
import com.drarovo.sdk.util.FieldUtils;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.ActionManager;
import com.drarovo.ui.EntityManager;
import com.drarovo.ui.UiTemplateData;
import com.drarovo.ui.widgets.containers.callbacks.MoveFocusCallback;
import com.drarovo.ui.widgets.containers.interfaces.actions.IActionData;
import com.drarovo.ui.widgets.containers.interfaces.actions.IActionReturnListener;
import com.drarovo.ui.widgets.containers.interfaces.fields.ICreateFieldsCallback;
import com.drarovo.ui.widgets.fields.DisplayValueField;
import com.drarovo.ui.widgets.fields.EntityListField;
import com.drarovo.ui.widgets.fields.FieldView;
import com.drarovo.ui.widgets.fields.MultipleEntityListField;
import com.drarovo.ui.widgets.fields.exceptions.FieldViewCreateException;
import com.drarovo.ui.widgets.fields.factory.FieldFactory;
import com.drarovo.ui.widgets.fields.impl.ActionEntity;
import com.drarovo.ui.widgets.fields.impl.FieldEntity;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValueChanged;
import com.drarovo.ui.widgets.fields.utils.FieldViewIdGenerator;
import com.drarovo.utils.ActionPermissionUtil;
import com.drarovo.utils.AnimationUtil;
import com.drarovo.utils.CollectionUtils;
import com.drarovo.utils.DialogFactory;
import com.drarovo.utils.PermissionUtil;
import com.drarovo.utils.Util;
import com.drarovo.utils.interfaces.IActionReturned;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionUIContainer extends AbstractActionUIContainer implements View.OnClickListener {
    /**
     * Log tag passed to LogService and Log for every error this container reports.
     */
    private static final String TAG = "ActionUIContainer";

    /**
     * The title.
     */
    private TextView title;
    /**
     * The title container.
     */
    private View titleContainer;
    /**
     * The field ui container.
     */
    private ViewGroup fieldUIContainer;
    /**
     * The action return image.
     */
    private ImageView actionReturnImage;
    /**
     * The view id.
     */
    private int viewId = -1;
    /**
     * The fields visible.
     */
    private boolean fieldsVisible = false;
    /**
     * The read only.
     */
    private boolean readOnly = false;

    /**
     * The action returned.
     */
    private boolean actionReturned = false;

    /**
     * The multi line.
     */
    private boolean multiLine = true;

    /**
     * The action return listener.
     */
    private IActionReturnListener actionReturnListener;

    /**
     * The action container controls listener.
     */
    private IactionContainerControls actionContainerControlsListener;

    /**
     * The action delete listener.
     */
    private IactionDelete actionDeleteListener;

    /**
     * The current view.
     */
    private View mCurrentView;

    /**
     * The current action state.
     */
    private int mCurrentActionState = 1;

    /**
     * The action container id.
     */
    private String actionContainerId = null;

    /**
     * The focus callback.
     */
    private MoveFocusCallback focusCallback;

    /**
     * The show full description flag.
     */
    private boolean showFullDescriptionFlag;

    /**
     * Told which action was returned when the user presses the return button built in
     * addReturnButton; it may stay null, in which case nothing is notified.
     */
    private IActionReturned actionReturnedListener;

    /**
     * Supplies the id stamped on every action field view, prefills change-entity fields that
     * belong to the same entity, and is the source for getExternalFieldValue when a value is not
     * read from the form.
     */
    private final EntityObject entityObject;

    /**
     * Together with fragmentName equal to "UniquePathFragment", this selects the shorter build
     * path in buildUIActionFields, which creates no change-entity fields for this action.
     */
    private boolean isReturnActionFromBlanket;
    /**
     * Only compared against "UniquePathFragment", and only when isReturnActionFromBlanket is true,
     * so it can stay null for containers built with the shorter constructors.
     */
    private String fragmentName;


    /**
     * Instantiates a new action ui container.
     *
     * @param context      the context
     * @param action       the action
     * @param entityObject the entity object
     */
    public ActionUIContainer(Context context, Action action, EntityObject entityObject) {
        // The container registers itself as the add and remove listener, so every addFieldView
        // call from the superclass ends in onAddFieldView. That method needs fieldUIContainer,
        // which is only assigned in getView, so no field views may be added before then.
        super(context);
        setAction(action);
        this.entityObject = entityObject;
        setAddFieldViewListener(this);
        setRemoveFieldViewListener(this);
    }

    /**
     * Instantiates a new action ui container.
     *
     * @param context           the context
     * @param action            the action
     * @param entityObject      the entity object
     * @param actionContainerId the action container id
     */
    public ActionUIContainer(Context context, Action action, EntityObject entityObject, String actionContainerId) {
        // The container id given here is copied onto each ActionEntity created in
        // addFieldsToActionContainer and addLinkedAction.
        super(context);
        setAction(action);
        this.entityObject = entityObject;
        this.actionContainerId = actionContainerId;
        setAddFieldViewListener(this);
        setRemoveFieldViewListener(this);
    }

    /**
     * Used for the blanket return flow: the flag is kept locally for buildUIActionFields and is
     * also passed to the superclass through setReturnFlagfromListPathBlanket.
     */
    public ActionUIContainer(Context context, Action action, EntityObject entityObject, String actionContainerId,
                             boolean isReturnActionFromBlanket, String fragmentName) {
        super(context);
        setAction(action);
        this.isReturnActionFromBlanket = isReturnActionFromBlanket;
        setReturnFlagfromListPathBlanket(isReturnActionFromBlanket);
        this.fragmentName = fragmentName;
        this.entityObject = entityObject;
        this.actionContainerId = actionContainerId;
        setAddFieldViewListener(this);
        setRemoveFieldViewListener(this);
    }

    /**
     * Adds the fields to action container.
     *
     * @param fields  the fields
     * @param factory the factory
     */
    private void addFieldsToActionContainer(List<ActionField> fields, FieldFactory factory) {
        // A null or empty list adds nothing; otherwise the fields are added in list order, and
        // that order becomes their order in fieldUIContainer.
        if (fields != null && fields.size() > 0) {
            for (ActionField field : fields) {
                ActionEntity fieldEntity = new ActionEntity(field);
                fieldEntity.setActionContainerId(actionContainerId);
                FieldView fieldView = null;
                try {
                    // If the factory throws, the error is logged and fieldView stays null, so none
                    // of the configuration below runs for that field.
                    fieldView = factory.getActionFieldView(getContext(), fieldEntity, multiLine);
                    // The entity key comes from the action's own entity, looked up through
                    // EntityManager, and not from the entity object.
                    fieldView.setEntityKey(EntityManager.getEntity(action.getEntityId()).getKey());
                } catch (FieldViewCreateException e) {
                    LogService.err(TAG, e.getMessage(), e);
                }

                if (fieldView != null) {
                    // Each view gets a freshly generated id so that sibling views in the hierarchy
                    // do not share one.
                    fieldView.setId(FieldViewIdGenerator.generateCustomViewId());
                    fieldView.setFieldEntity(fieldEntity);
                    fieldView.setActionUIContainer(this);
                    fieldView.setDirty(true);
                    // A field counts as required when it is required for the action or when it can
                    // be edited on return, so getInvalidFields checks it in both cases.
                    if (field.getIsRequired() || field.getIsEditabledReturn()) {
                        fieldView.setIsRequired(true);
                    }
                    fieldView.setFilteredListIds(field.getFilteredListIds());
                    fieldView.setParentField(field.getParentField());
                    fieldView.setExtraDetails(field.getExtraDetails());
                    fieldView.setFilteredByDameValueForFieldWithId(field.getFilteredByDameValueForFieldWithId());
                    fieldView.setDisableMe(field.getDisableMe());
                    fieldView.setDescription(field.getDescription());
                    fieldView.setEntityObjId(entityObject.getId());

                    // Fields of the UserStampField type are given their default value straight
                    // away; the type match ignores case.
                    if (field.getType() != null && field.getType().equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.UserStampField.toString())) {
                        fieldView.setDefaultValue();
                    }

                }

                // addFieldView runs even when creation failed and fieldView is null.
                // initializeFields runs only on a real view, and only after it has been added and
                // fully configured.
                addFieldView(fieldView);
                if (fieldView != null) {
                    fieldView.initializeFields();

                }
            }
        }
    }

    /**
     * The complete linked action is fetched by id from ActionManager for its entity key, while the
     * fields themselves come from the inherited getLinkedActionFields list.
     */
    private void addLinkedAction(FieldFactory factory, Action linkedAction) {
        Action action = ActionManager.getActionForId(linkedAction.getId());
        if (getLinkedActionFields() != null) {
            for (ActionField field : getLinkedActionFields()) {
                ActionEntity fieldEntity = new ActionEntity(field);
                fieldEntity.setActionContainerId(actionContainerId);
                FieldView fieldView = null;
                try {
                    fieldView = factory.getActionFieldView(getContext(), fieldEntity, multiLine);
                    fieldView.setEntityKey(EntityManager.getEntity(action.getEntityId()).getKey());
                } catch (FieldViewCreateException e) {
                    LogService.err(TAG, e.getMessage(), e);
                }

                if (fieldView != null) {
                    fieldView.setId(FieldViewIdGenerator.generateCustomViewId());
                    fieldView.setFieldEntity(fieldEntity);
                    fieldView.setActionUIContainer(this);
                    fieldView.setDirty(true);
                    // Unlike the action's own fields, linked action fields are explicitly enabled
                    // here.
                    fieldView.setEnabled(true);
                    if (field.getIsRequired() || field.getIsEditabledReturn()) {
                        fieldView.setIsRequired(true);
                    }
                    fieldView.setFilteredListIds(field.getFilteredListIds());
                    fieldView.setParentField(field.getParentField());
                    fieldView.setExtraDetails(field.getExtraDetails());
                    fieldView.setFilteredByDameValueForFieldWithId(field.getFilteredByDameValueForFieldWithId());
                    fieldView.setDisableMe(field.getDisableMe());
                    fieldView.setDescription(field.getDescription());
                    fieldView.setEntityObjId(entityObject.getId());
                }
                // Linked views go through addLinkedFieldView rather than addFieldView, so they are
                // kept apart from the main action's field views.
                addLinkedFieldView(fieldView);
                if (fieldView != null) {
                    fieldView.initializeFields();
                }
            }
        }
        // Builds the linked action's change-entity fields. Each entry names an entity and a field
        // key, and the field definition is resolved through EntityManager.
        if (getLinkedActionChangeEntityObjectFields() != null && !getLinkedActionChangeEntityObjectFields().isEmpty()) {
            try {
                for (ChangeEntityObjectField changeEntityObjectField : getLinkedActionChangeEntityObjectFields()) {
                    ChangeEntityObjectField changeEntityObject = changeEntityObjectField.getEntity();
                    final Entity entity = EntityManager.getEntity(changeEntityObject.getId());
                    final Field entityField = EntityManager.getEntityField(changeEntityObject.getId(), changeEntityObjectField.getKey());
                    // When the user's access rules filter the field out, null comes back and the
                    // field is skipped without creating a view.
                    PermissionField permissionField = getFieldWithPermission(entityField, entity);
                    if (permissionField == null) {
                        continue;
                    }
                    try {
                        FieldEntity fieldEntity = new FieldEntity(permissionField);
                        FieldView fieldView = factory.getFieldView(getContext(), fieldEntity);
                        fieldView.setExtraDetails(entityField.getExtraDetails());
                        fieldView.setDisableMe(entityField.getDisableMe());
                        fieldView.setDescription(entityField.getDescription());
                        fieldView.setParentField(entityField.getParentField());
                        fieldView.setMultiLine();
                        fieldView.setActionUIContainer(this);
                        // The entity key is set twice in this block, and the later call with the
                        // changed entity's key is the one that remains.
                        fieldView.setEntityKey(EntityManager.getEntity(action.getEntityId()).getKey());
                        fieldView.setId(FieldViewIdGenerator.generateCustomViewId());
                        fieldView.setFieldEntity(fieldEntity);
                        fieldView.setActionUIContainer(this);
                        fieldView.setEntityKey(entity.getKey());
                        fieldView.setEnabled(true);
                        fieldView.setExtraDetails(entityField.getExtraDetails());
                        fieldView.setDisableMe(entityField.getDisableMe());
                        fieldView.setDescription(entityField.getDescription());
                        // The current value is prefilled only when the change targets the same
                        // entity as the entity object. For example, a change on entity "E1" with
                        // key "status" is prefilled from the entity object only when its entity id
                        // is also "E1".
                        if ((entityObject != null) && (changeEntityObject.getId().equals(entityObject.getEntityId()))) {
                            FullEntityField fullEntityField = FieldUtils.getEntityObjectField(entityObject, changeEntityObjectField.getKey());
                            if (fullEntityField != null) {
                                fieldView.setFieldValue(IValueMapper.getFieldValue(fieldView.getFieldEntity().getType(), fullEntityField.getValue()), true);
                            }
                        }
                        fieldView.setDisableMe(entityField.getDisableMe());
                        fieldView.setEntityNamePrefix(true);
                        fieldView.setVisibility(View.VISIBLE);
                        // Only views whose change type is not null are handed to
                        // addLinkedChangeTypeFieldView.
                        if (changeEntityObjectField.getChangeType() != null)
                            addLinkedChangeTypeFieldView(fieldView, changeEntityObjectField.getChangeType());
                        fieldView.initializeFields();
                        fieldView.initializeFields();
                        fieldView.setDirty(true);


                    } catch (FieldViewCreateException e) {
                        LogService.err(TAG, e.getMessage(), e);

                    }
                }
            } catch (InvalidUserSessionException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Without the "return" permission on this action, an error dialog is shown and no button is
     * added.
     */
    private void addReturnButton() {
        if (action != null && action.getId() != null) {
            if (!ActionPermissionUtil.hasPermission("return", action.getId())) {
                DialogFactory.showErrorActionPermissionError(getContext());
                return;
            }
        }
        // The button appears only for a returnable action that already has an action object which
        // has not been returned yet.
        if (action.getIsReturnable() && actionObject != null && !actionObject.getReturned()) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            // The dimension resource is in pixels and is truncated to an int before being used for
            // the margins. The same variable is then reused for the button's side padding.
            int leftRightPadding = (int) getContext().getResources().getDimension(R.dimen.general_main_item_left_right_padding);
            params.setMargins(leftRightPadding, leftRightPadding, leftRightPadding, leftRightPadding);
            final Button returnBtn = new Button(getContext());
            returnBtn.setLayoutParams(params);
            leftRightPadding = (int) getContext().getResources().getDimension(R.dimen.return_btn_left_right_padding);
            returnBtn.setGravity(Gravity.CENTER);
            returnBtn.setPadding(leftRightPadding, 0, leftRightPadding, 0);
            // getChangeReturnName is checked for null before it is unboxed, and the action's
            // custom return name is used only when that flag is true. Otherwise the default string
            // resource is shown.
            if(action.getChangeReturnName() != null && action.getChangeReturnName())
                returnBtn.setText(action.getReturnName());
            else
                returnBtn.setText(getContext().getText(R.string.action_return_btn));
            returnBtn.setTextColor(getContext().getResources().getColor(R.color.white));
            returnBtn.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.selector_btn_blue));
            // Pressing the button switches the form into return mode. It enables the return
            // values, shows the return and return-change fields, and sets
            // returnFieldsAreActivated, which changes what getActionData and getInvalidFields
            // read.
            returnBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enableActionFields(AbstractActionUIContainer.ENABLE_FIELDS.RETURN_VALUES);
                    displayReturnFields();
                    displayReturnChangeEntityFields();
                    returnFieldsAreActivated = true;
                    // INVISIBLE hides the button but keeps its space in the layout, so the fields
                    // below it do not shift.
                    returnBtn.setVisibility(View.INVISIBLE);
                    if(actionReturnedListener != null)
                        actionReturnedListener.onActionReturned(action);

                }
            });
            // getView calls this from the build callback after every field view has been added, so
            // the button ends up below the fields.
            fieldUIContainer.addView(returnBtn);
        }
    }


    /**
     * Adds the return fields separator.
     */
    private void addReturnFieldsSeparator() {
        // A 10dp bar, converted to pixels, that starts out GONE and is appended to the field
        // container.
        returnFieldsSeparator = new View(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.getPxFromDP(10, getContext()));
        returnFieldsSeparator.setLayoutParams(params);
        returnFieldsSeparator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.panda_blue));
        returnFieldsSeparator.setVisibility(View.GONE);
        fieldUIContainer.addView(returnFieldsSeparator);
    }

    /**
     * With an entity, the single field is run through PermissionUtil using the user's access rules
     * and the entity key; the first result is kept, or null when the field is filtered out.
     * Without an entity, the field is wrapped as it is. In both non-null cases the extra details
     * and parent field are copied from the source field.
     */
    private PermissionField attachPermissionsToFields(Field field, Entity entity) {
        PermissionField permissionField = null;
        if (entity != null) {
            final List<Field> permissionFields = new ArrayList<Field>();
            permissionFields.add(field);
            List<PermissionField> fieldPermissionFields = PermissionUtil.getFilteredPermissioFields(permissionFields, UiTemplateData.getAllSettings().getUserAccessRuleList(), entity.getKey());
            if (fieldPermissionFields != null && !fieldPermissionFields.isEmpty()) {
                permissionField = fieldPermissionFields.get(0);
                permissionField.setExtraDetails(field.getExtraDetails());
            }
        } else {
            permissionField = new PermissionField(field);
            permissionField.setExtraDetails(field.getExtraDetails());
        }
        if (permissionField != null) {
            permissionField.setParentField(field.getParentField());
        }
        return permissionField;
    }

    /**
     * Builds the ui action fields.
     *
     * @param callback            the callback
     * @param changeFieldsVisible whether the change entity fields are shown
     */
    private void buildUIActionFields(final ICreateFieldsCallback callback, final boolean changeFieldsVisible) {
        // A single factory creates every field view built during this pass.
        final FieldFactory factory = new FieldFactory();
        List<ActionField> fields = getFields();

        // isReturnActionFromBlanket is tested first, so fragmentName is only compared when that
        // flag is true. Containers built without a fragment name always take the else branch.
        if (isReturnActionFromBlanket && fragmentName.contentEquals("UniquePathFragment")) {
            addFieldsToActionContainer(fields, factory);
            // A linked action is added only while creating a new action, that is, when
            // actionObject is null.
            if (action != null && action.getLinkedAction() != null && actionObject == null) {
                addLinkedAction(factory, this.action.getLinkedAction());
            }
            // The callback runs synchronously once every view has been added, so everything
            // getView does in done happens before getView returns.
            callback.done();

        } else {
            addFieldsToActionContainer(fields, factory);

            if (getChangeEntityObjectFields() != null && !getChangeEntityObjectFields().isEmpty()) {
                try {
                    for (ChangeEntityObjectField changeEntityObjectField : getChangeEntityObjectFields()) {
                        ChangeEntityObjectField changeEntityObject = changeEntityObjectField.getEntity();
                        final Entity entity = EntityManager.getEntity(changeEntityObject.getId());
                        final Field entityField = EntityManager.getEntityField(changeEntityObject.getId(), changeEntityObjectField.getKey());
                        PermissionField permissionField = getFieldWithPermission(entityField, entity);
                        if (permissionField == null) {
                            continue;
                        }
                        try {
                            FieldEntity fieldEntity = new FieldEntity(permissionField);
                            FieldView fieldView = factory.getFieldView(getContext(), fieldEntity);
                            fieldView.setExtraDetails(entityField.getExtraDetails());
                            fieldView.setDescription(entityField.getDescription());
                            fieldView.setParentField(entityField.getParentField());
                            fieldView.setActionUIContainer(this);
                            fieldView.setEntityKey(EntityManager.getEntity(action.getEntityId()).getKey());
                            fieldView.setId(FieldViewIdGenerator.generateCustomViewId());
                            fieldView.setFieldEntity(fieldEntity);
                            fieldView.setActionUIContainer(this);
                            fieldView.setEntityKey(entity.getKey());
                            // Change-entity fields on this path are marked as action fields; the
                            // linked path does not mark them.
                            fieldView.setActionField(true);
                            fieldView.setExtraDetails(entityField.getExtraDetails());
                            fieldView.setDescription(entityField.getDescription());
                            if ((entityObject != null) && (changeEntityObject.getId().equals(entityObject.getEntityId()))) {
                                FullEntityField fullEntityField = FieldUtils.getEntityObjectField(entityObject, changeEntityObjectField.getKey());
                                if (fullEntityField != null) {
                                    fieldView.setFieldValue(IValueMapper.getFieldValue(fieldView.getFieldEntity().getType(), fullEntityField.getValue()), true);
                                }
                            }
                            // getView passes actionObject == null here, so change fields are
                            // visible for a new action and hidden for an existing one until
                            // displayChangeEntityFields is called.
                            fieldView.setVisibility(changeFieldsVisible ? View.VISIBLE : View.GONE);
                            fieldView.setEntityNamePrefix(true);
                            if (changeEntityObjectField.getChangeType() != null)
                                addChangeTypeFieldView(fieldView, changeEntityObjectField.getChangeType());
                            fieldView.setDisableMe(entityField.getDisableMe());
                            fieldView.initializeFields();
                            fieldView.setDirty(true);
                        } catch (FieldViewCreateException e) {
                            LogService.err(TAG, e.getMessage(), e);
                        }

                    }
                } catch (InvalidUserSessionException e) {
                    // A session failure stops building the remaining change fields, but the linked
                    // action and callback.done below still run.
                    LogService.err(TAG, e.getMessage(), e);
                }
            }
            if (action != null && action.getLinkedAction() != null && actionObject == null) {
                addLinkedAction(factory, this.action.getLinkedAction());
            }
            callback.done();
        }
    }

    /**
     * Filter fields.
     *
     * @param fields     the fields
     * @param filterFlag the filter flag
     * @return the list
     */
    private List<ActionField> filterFields(List<ActionField> fields, boolean filterFlag) {
        // Returns, in their original order, the fields whose return flag equals filterFlag. A null
        // list throws.
        List<ActionField> filteredFields = new ArrayList<>();
        for (ActionField field : fields) {
            if (field.getIsReturnField() == filterFlag) {
                filteredFields.add(field);
            }
        }
        return filteredFields;

    }

    /**
     * Delegates to attachPermissionsToFields, so the result is null when the field is filtered out
     * by the user's access rules.
     */
    private PermissionField getFieldWithPermission(Field field, Entity entity) {
        return attachPermissionsToFields(field, entity);

    }

    /**
     * Populate field values.
     */
    private void populateFieldValues() {
        // Copies each non-null value stored in the action object into the view with the same key,
        // mapped to a field value by type. Fields without a value are skipped, so their views keep
        // whatever they already show.
        if (actionObject != null) {
            for (FullActionField field : FieldUtils.getActionObjectFields(getActionObject())) {
                if (field != null && field.getValue() != null) {
                    IFieldValue value =
                            IValueMapper.getFieldValue(field.getType(), field.getValue());
                    setFieldValue(field.getFieldKey(), value, field.getType());
                }
            }
        }
        // The values-set callback is sent even when there is no action object and nothing was
        // copied.
        sendFieldValuesSetCallback();

    }

    /**
     * Works on a merged copy of the default and open field views, in which an open view replaces a
     * default view that has the same key. Each entity-list view is matched to a default by its
     * source entity id.
     */
    private void setDefaultFieldValue(HashMap<String, ReferenceId> defaultItems) {
        Map<String, FieldView> updateViews = new HashMap<>(fieldViews);
        updateViews.putAll(openFieldViews);
        for (Map.Entry<String, FieldView> viewEntry : updateViews.entrySet()) {
            FieldView fieldView = viewEntry.getValue();

            if (fieldView instanceof EntityListField) {
                EntityListField viewField = (EntityListField) fieldView;
                String key = viewField.getSourceEntityId();
                // For example, with defaults {"E1": ref}, an EntityListField whose source entity
                // is "E1" is given ref and marked dirty.
                if (defaultItems.containsKey(key)) {
                    viewField.setFieldValue(new ReferenceIdFieldValue(defaultItems.get(key)), true, true);
                    viewField.setDirty(true);
                }
            }

            if (fieldView instanceof MultipleEntityListField) {
                MultipleEntityListField viewField = (MultipleEntityListField) fieldView;
                String key = viewField.getSourceEntityId();
                if (defaultItems.containsKey(key)) {
                    // A multiple-entity list receives the single default wrapped in a one-element
                    // ReferenceIds.
                    ReferenceIds valueSet = new ReferenceIds();
                    valueSet.add(defaultItems.get(key));
                    viewField.setFieldValue(new ReferenceIdFieldValue(valueSet), true, true);
                    viewField.setDirty(true);
                }
            }
        }
    }


    /**
     * Same matching as setDefaultFieldValue, but the merged copy holds the default and returned
     * field views, with a returned view winning on a shared key.
     */
    private void setDefaultFieldValuesForReturnedItems(HashMap<String, ReferenceId> defaultItems) {
        Map<String, FieldView> updateViews = new HashMap<>(fieldViews);
        updateViews.putAll(returnedFieldViews);
        for (Map.Entry<String, FieldView> viewEntry : updateViews.entrySet()) {
            FieldView fieldView = viewEntry.getValue();

            if (fieldView instanceof EntityListField) {
                EntityListField viewField = (EntityListField) fieldView;
                String key = viewField.getSourceEntityId();
                if (defaultItems.containsKey(key)) {
                    viewField.setFieldValue(new ReferenceIdFieldValue(defaultItems.get(key)), true, true);
                    viewField.setDirty(true);
                }
            }

            if (fieldView instanceof MultipleEntityListField) {
                MultipleEntityListField viewField = (MultipleEntityListField) fieldView;
                String key = viewField.getSourceEntityId();
                if (defaultItems.containsKey(key)) {
                    ReferenceIds valueSet = new ReferenceIds();
                    valueSet.add(defaultItems.get(key));
                    viewField.setFieldValue(new ReferenceIdFieldValue(valueSet), true, true);
                    viewField.setDirty(true);
                }
            }
        }
    }


    private void setDefaultUserFieldValues() {
        try {
            // The user's default references are keyed by entity id, and for duplicate entity ids
            // the later one wins. For example, the list [A(E1), B(E2), C(E1)] gives {E1: C, E2:
            // B}.
            List<ReferenceId> defaultItems = UiTemplateData.getUser().getDefaultValues();
            if (defaultItems != null && defaultItems.size() != 0) {
                HashMap<String, ReferenceId> defaultValues = new HashMap();
                for (ReferenceId item : defaultItems) {
                    defaultValues.put(item.entityId, item);
                }
                if (defaultValues.size() > 0) {
                    // The same defaults go first to the default and open views and then to the
                    // default and returned views, so views in fieldViews are set twice.
                    setDefaultFieldValue(defaultValues);
                    setDefaultFieldValuesForReturnedItems(defaultValues);
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing user, is logged as a stack trace, and defaults
            // already applied before the failure stay in place.
            LogService.err(TAG, Arrays.toString(e.getStackTrace()));
        }
    }

    /**
     * Makes every change-entity view visible, across all change-type groups.
     */
    public void displayChangeEntityFields() {
        for (Map<String, FieldView> viewsMap : getChangeFieldViews().values()) {
            for (Map.Entry<String, FieldView> viewEntry : viewsMap.entrySet()) {
                FieldView field = viewEntry.getValue();
                field.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The return-mode counterpart of displayChangeEntityFields; the return button calls it.
     */
    public void displayReturnChangeEntityFields() {
        for (Map<String, FieldView> viewsMap : getReturnChangeFieldViews().values()) {
            for (Map.Entry<String, FieldView> viewEntry : viewsMap.entrySet()) {
                FieldView field = viewEntry.getValue();
                field.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Makes every returned field view visible.
     */
    public void displayReturnFields() {
        for (Map.Entry<String, FieldView> viewEntry : getReturnedFieldViews().entrySet()) {
            FieldView field = viewEntry.getValue();
            field.setVisibility(View.VISIBLE);
        }
        if (getReturnedFieldViews() != null)
            getReturnedFieldViews().size();

    }

    /**
     * Hides every default field view and enables every returned view. Open views stay on screen
     * only if they are already enabled.
     */
    public void enableOnlyReturnFields() {
        for (Map.Entry<String, FieldView> viewEntry : getFieldViews().entrySet()) {
            FieldView field = viewEntry.getValue();
            field.setVisibility(View.GONE);
        }

        for (Map.Entry<String, FieldView> viewEntry : getReturnedFieldViews().entrySet()) {
            FieldView field = viewEntry.getValue();
            field.setFieldEnabled(true, false);
        }

        for (Map.Entry<String, FieldView> viewEntry : getOpenFieldViews().entrySet()) {
            FieldView field = viewEntry.getValue();
            if (!field.isFieldEnabled())
                field.setVisibility(View.GONE);
        }
    }

    /**
     * Gets the action container id.
     *
     * @return the action container id
     */
    public String getActionContainerId() {
        // Null unless a container id was given in a constructor or through setActionContainerId.
        return actionContainerId;
    }

    @Override
    public ActionData getActionData(IActionData.ACTION_FIELDS_FLAG flag, boolean dirtyOnly, boolean validOnly) {
        ActionData actionData;
        // Return mode applies only when the action has return fields and the return button has
        // been pressed. In that mode the default, return, return-change and open values are sent
        // separately, and the data is flagged to create return fields.
        if (hasReturnFields && returnFieldsAreActivated) {
            // The action object id is null for a new action, so the data then describes a
            // creation.
            actionData = new ActionData(getAction().getId(), getActionObject() != null ? getActionObject().getId() : null);
            actionData.setDefaultValues(getFieldValuesAsString(IActionData.ACTION_FIELDS_FLAG.DEFAULT_FIELDS, dirtyOnly, validOnly));
            actionData.setReturnValues(getFieldValuesAsString(dirtyOnly, validOnly));
            actionData.setChangeValues(getChangeFieldValuesAsString(IActionData.ACTION_FIELDS_FLAG.RETURN_FIELDS, dirtyOnly, validOnly));
            actionData.setOpenValues(getOpenFieldValuesAsString(dirtyOnly, validOnly));
            actionData.setCreateReturnFields(true);
        } else {
            // Otherwise the flag ALL uses the overload without a flag, any other flag filters
            // through the flag overload, and change values come from the default change fields.
            Map<String, String> fieldValues = flag == IActionData.ACTION_FIELDS_FLAG.ALL ? getFieldValuesAsString(dirtyOnly, validOnly) : getFieldValuesAsString(flag, dirtyOnly, validOnly);
            actionData = new ActionData(getAction().getId(), getActionObject() != null ? getActionObject().getId() : null, fieldValues);
            actionData.setOpenValues(getOpenFieldValuesAsString(dirtyOnly, validOnly));

            actionData.setChangeValues(getChangeFieldValuesAsString(IActionData.ACTION_FIELDS_FLAG.DEFAULT_FIELDS, dirtyOnly, validOnly));
        }


        // Linked action values are attached in both modes. Any exception is printed and the data
        // is returned without the linked parts that were not yet set.
        try {

            actionData.setLinkedActionDefaultValues(getLinkedFieldValuesAsString(dirtyOnly, validOnly));
            actionData.setLinkedChangeValues(getChangeFieldValuesAsString(IActionData.ACTION_FIELDS_FLAG.DEFAULT_FIELDS, dirtyOnly, validOnly));
            actionData.setLinkedChangeReturnhangeValues(getChangeFieldValuesAsString(IActionData.ACTION_FIELDS_FLAG.RETURN_FIELDS, dirtyOnly, validOnly));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return actionData;

    }

    @Override
    public String getEntitySourceId() {
        // Reports the action's entity id rather than the entity object's.
        return action.getEntityId();
    }

    @Override
    public IFieldValue getExternalFieldValue(String key, boolean inForm) {
        IFieldValue fieldValue = null;
        // In the form, the three view maps are merged so that on a shared key an open view wins
        // over a returned view, which wins over a default view. The matching FieldView itself is
        // returned as the value, or null when the maps are empty or the key is absent.
        if (inForm) {
            Map<String, FieldView> keyFieldViewMap = new HashMap<>();
            keyFieldViewMap.putAll(fieldViews);
            keyFieldViewMap.putAll(returnedFieldViews);
            keyFieldViewMap.putAll(openFieldViews);
            if (CollectionUtils.isNullOrEmpty(keyFieldViewMap)) {
                return null;
            }
            fieldValue = keyFieldViewMap.get(key);
        } else {
            // Outside the form, the value is read from the entity object and typed through the
            // field's declared type. An unknown field gives null, and a type string that is not an
            // enum constant makes valueOf throw IllegalArgumentException.
            Field field = CategoryFieldTypes.getField(entityObject.getEntityId(), key);
            if (field != null) {
                Object actualValue = FieldUtils.getFieldValue(entityObject.getFieldValue(key), CategoryFieldTypes.FIELD_RETURN_TYPE.valueOf(field.getType()).getTypeClass());
                FullEntityField fullEntityField = new FullEntityField(key, actualValue, field, CategoryFieldTypes.FIELD_RETURN_TYPE.valueOf(field.getType()));
                fieldValue = IValueMapper.getFieldValue(fullEntityField.getType(), fullEntityField.getValue());
            }
        }
        return fieldValue;
    }

    /**
     * Collects entity-list views whose source entity id matches, ignoring case, from the default,
     * returned and open maps in that order. A view held in more than one map appears more than
     * once.
     */
    public List<FieldView> getFieldViewByTypeAndSourceId(String sourceEntityId) {
        List<FieldView> fieldViewsList = new ArrayList<>();
        for (Map.Entry<String, FieldView> viewEntry : getFieldViews().entrySet()) {
            boolean isEntityLinkedFieldType = false;
            // The type is matched by the runtime class's simple name against the enum names, so
            // only instances of exactly EntityListField or MultipleEntityListField match, not
            // views of other classes.
            if (viewEntry.getValue() != null && (viewEntry.getValue().getClass().getSimpleName().
                    equals(CategoryFieldTypes.FIELD_RETURN_TYPE.EntityListField.toString()) ||
                    viewEntry.getValue().getClass().getSimpleName().equals(CategoryFieldTypes.FIELD_RETURN_TYPE.MultipleEntityListField.toString()))) {
                isEntityLinkedFieldType = true;
            }
            if (isEntityLinkedFieldType) {
                if (viewEntry.getValue().getFieldEntity().getSourceEntityId().equalsIgnoreCase(sourceEntityId)) {
                    fieldViewsList.add(viewEntry.getValue());
                }
            }
        }
        for (Map.Entry<String, FieldView> viewEntry : getReturnedFieldViews().entrySet()) {
            boolean isEntityLinkedFieldType = false;
            if (viewEntry.getValue() != null && (viewEntry.getValue().getClass().getSimpleName().
                    equals(CategoryFieldTypes.FIELD_RETURN_TYPE.EntityListField.toString()) ||
                    viewEntry.getValue().getClass().getSimpleName().equals(CategoryFieldTypes.FIELD_RETURN_TYPE.MultipleEntityListField.toString()))) {
                isEntityLinkedFieldType = true;
            }
            if (isEntityLinkedFieldType) {
                if (viewEntry.getValue().getFieldEntity().getSourceEntityId().equalsIgnoreCase(sourceEntityId)) {
                    fieldViewsList.add(viewEntry.getValue());
                }
            }
        }
        for (Map.Entry<String, FieldView> viewEntry : getOpenFieldViews().entrySet()) {
            boolean isEntityLinkedFieldType = false;
            if (viewEntry.getValue() != null && (viewEntry.getValue().getClass().getSimpleName().
                    equals(CategoryFieldTypes.FIELD_RETURN_TYPE.EntityListField.toString()) ||
                    viewEntry.getValue().getClass().getSimpleName().equals(CategoryFieldTypes.FIELD_RETURN_TYPE.MultipleEntityListField.toString()))) {
                isEntityLinkedFieldType = true;
            }
            if (isEntityLinkedFieldType) {
                if (viewEntry.getValue().getFieldEntity().getSourceEntityId().equalsIgnoreCase(sourceEntityId)) {
                    fieldViewsList.add(viewEntry.getValue());
                }
            }
        }
        return fieldViewsList;
    }

    /**
     * Gets the first child.
     *
     * @return the first child
     */
    public View getFirstChild() {
        // getChildAt returns null when the container has no children.
        return fieldUIContainer.getChildAt(0);
    }

    /**
     * Gets the invalid fields.
     *
     * @return the invalid fields
     */
    public List<String> getInvalidFields() {
        // The local map shadows the inherited fieldViews. It is the returned views in return mode
        // and the default views otherwise.
        List<String> invalidFields = new ArrayList<>();
        Map<String, FieldView> fieldViews = returnFieldsAreActivated ? this.returnedFieldViews : this.fieldViews;
        for (Map.Entry<String, FieldView> viewEntry : fieldViews.entrySet()) {
            try {
                // A view is reported, by its title, only when it is required, not disabled and not
                // valid. An exception from one view is logged and the check moves on to the next.
                if (viewEntry.getValue().isFieldRequired()) {
                    if (!viewEntry.getValue().isDisableMe()) {
                        if (!viewEntry.getValue().isValid()) {
                            invalidFields.add(viewEntry.getValue().getTitleVal());
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        // Open views are checked in both modes.
        if (openFieldViews != null && openFieldViews.size() > 0) {
            for (Map.Entry<String, FieldView> viewEntry : openFieldViews.entrySet()) {
                try {
                    if (viewEntry.getValue().isFieldRequired()) {
                        if (!viewEntry.getValue().isDisableMe()) {
                            if (!viewEntry.getValue().isValid()) {
                                invalidFields.add(viewEntry.getValue().getTitleVal());
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
        // Change views are checked from the return-change maps in return mode and from the default
        // change maps otherwise, never from both.
        if (returnFieldsAreActivated) {
            if (!returnChangeFieldViews.isEmpty()) {
                for (Map<String, FieldView> viewsMap : returnChangeFieldViews.values()) {
                    for (Map.Entry<String, FieldView> viewEntry : viewsMap.entrySet()) {
                        try {
                            if (viewEntry.getValue().isFieldRequired()) {
                                if (!viewEntry.getValue().isDisableMe()) {
                                    if (!viewEntry.getValue().isValid()) {
                                        invalidFields.add(viewEntry.getValue().getTitleVal());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                }
            }
        } else {
            if (!changeFieldViews.isEmpty()) {
                for (Map<String, FieldView> viewsMap : changeFieldViews.values()) {
                    for (Map.Entry<String, FieldView> viewEntry : viewsMap.entrySet()) {
                        try {
                            if (viewEntry.getValue().isFieldRequired()) {
                                if (!viewEntry.getValue().isDisableMe()) {
                                    if (!viewEntry.getValue().isValid()) {
                                        invalidFields.add(viewEntry.getValue().getTitleVal());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                }
            }
        }
        // Titles come back in map iteration order and can repeat when several views share a title.
        return invalidFields;
    }

    /**
     * Gets the last child.
     *
     * @return the last child
     */
    public View getLastChild() {
        // With no children the index is -1, for which getChildAt returns null.
        return fieldUIContainer.getChildAt(fieldUIContainer.getChildCount() - 1);
    }

    /**
     * Gets the title container.
     *
     * @return the title container
     */
    public View getTitleContainer() {
        return titleContainer;
    }

    /**
     * Gets the view.
     *
     * @param parent the parent
     * @return the view
     */
    @Override
    public View getView(ViewGroup parent) {
        // Inflating with a null parent means the root's layout params from the XML are not
        // applied; the caller attaches the returned view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.action_view, null);
        title = (TextView) view.findViewById(R.id.action_title);
        TextView description = view.findViewById(R.id.action_description);
        titleContainer = view.findViewById(R.id.action_header_layout);
        titleContainer.setOnClickListener(this);
        fieldUIContainer = (ViewGroup) view.findViewById(R.id.action_fields_container);

        actionReturnImage = (ImageView) view.findViewById(R.id.action_return_image);
        ImageView deleteBtn =(ImageView) view.findViewById(R.id.delete_action_img);
        // The delete button is wired only for an existing action object, and it is visible only
        // when that object can be deleted and the container is not locked.
        if (actionObject != null) {
            deleteBtn.setVisibility(actionObject.isCanBeDeleted() && (!getIsLocked()) ? View.VISIBLE : View.GONE);
            deleteBtn.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            deleteBtn.setOnClickListener(this);
        }
        // An empty or null header falls back to the action's name.
        if (TextUtils.isEmpty(actionHeader)) {
            // custom action name not used
            actionHeader = action.getName();
        }

        title.setText(actionHeader);
        description.setText(actionDescription);
        // The callback adds the return button unless the container is locked or read only, fills
        // in saved values, and then picks an enable mode. A returned action, or a returnable one
        // whose object is returned, gets RETURNED_VALUES. A returnable, unreturned one shows the
        // return image, gets DEFAULT and the user defaults. Any other existing object gets
        // DEFAULT. A new action gets NEW_ACTION and the user defaults.
        buildUIActionFields(new ICreateFieldsCallback() {
            @Override
            public void done() {
                if (!getIsLocked()) {
                    if (!readOnly) {
                        addReturnButton();
                    }
                }
                populateFieldValues();
                if (actionReturned) {
                    actionReturnImage.setVisibility(View.GONE);
                    enableActionFields(ENABLE_FIELDS.RETURNED_VALUES);
                } else if (actionObject != null) {
                    if (action.getIsReturnable() && actionObject != null && actionObject.getReturned()) {
                        actionReturnImage.setVisibility(View.GONE);
                        enableActionFields(ENABLE_FIELDS.RETURNED_VALUES);

                    } else if (action.getIsReturnable() && actionObject != null && !actionObject.getReturned()) {
                        actionReturnImage.setVisibility(View.VISIBLE);
                        enableActionFields(ENABLE_FIELDS.DEFAULT);
                        setDefaultUserFieldValues();
                    } else {
                        actionReturnImage.setVisibility(View.GONE);
                        enableActionFields(ENABLE_FIELDS.DEFAULT);
                    }

                } else {
                    actionReturnImage.setVisibility(View.GONE);
                    enableActionFields(ENABLE_FIELDS.NEW_ACTION);
                    setDefaultUserFieldValues();
                }
            }
        }, actionObject == null);
        // Locking runs after the fields are built, so it covers all of them. It applies when the
        // container is locked or the user lacks the "edit" permission on this action.
        if ((getIsLocked()) || (!ActionPermissionUtil.hasPermission("edit", action.getId()))) {
            setActionAsLocked();
        }
        // Kept so that getmCurrentView can return it later.
        mCurrentView = view;
        return view;
    }

    /**
     * Gets the mCurrentActionState.
     *
     * @return the mCurrentActionState.
     */
    public int getmCurrentActionState() {
        return mCurrentActionState;
    }

    /**
     * The state is only stored and returned here; it starts at 1.
     */
    public void setmCurrentActionState(int mCurrentActionState) {
        this.mCurrentActionState = mCurrentActionState;
    }

    /**
     * Gets the mCurrentView.
     *
     * @return the mCurrentView.
     */
    public View getmCurrentView() {
        return mCurrentView;
    }

    /**
     * Sets the mCurrentView.
     *
     * @param mCurrentView the mCurrentView to set.
     */
    public void setmCurrentView(View mCurrentView) {
        this.mCurrentView = mCurrentView;
    }

    /**
     * Hide header layout.
     */
    public void hideHeaderLayout() {
        // Does nothing before getView has assigned the header.
        if (titleContainer != null)
            titleContainer.setVisibility(View.GONE);
    }

    /**
     * Checks if is action returned.
     *
     * @return true, if is action returned
     */
    public boolean isActionReturned() {
        return actionReturned;
    }

    /**
     * Checks if is fields visible.
     *
     * @return true, if is fields visible
     */
    public boolean isFieldsVisible() {
        return fieldsVisible;
    }

    @Override
    public void onAddFieldView(FieldView fieldView, boolean visible) {
        // Both branches add the view to fieldUIContainer; only its starting visibility differs, so
        // hidden fields keep their place for a later display call.
        if (visible) {
            fieldView.setVisibility(View.VISIBLE);
            fieldUIContainer.addView(fieldView);
        } else {
            fieldView.setVisibility(View.GONE);
            fieldUIContainer.addView(fieldView);
        }
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_header_layout:
                // Collapsing is always done locally and then reported. When expanding with a
                // controls listener set, the listener receives this container and handles the
                // expansion; without one, the fields expand here.
                if (fieldsVisible) {
                    setFieldsGone();
                    if (actionContainerControlsListener != null) {
                        actionContainerControlsListener.onActionCollapsed();
                    }
                } else {
                    if (actionContainerControlsListener != null) {
                        actionContainerControlsListener.onActionExpand(this);
                    } else {
                        setFieldsVisible();
                    }
                }
                break;
            case R.id.delete_action_img:
                // Nothing happens without a delete listener. With one, a confirmation is shown,
                // and the handler's callback deletes by the action object's entity object id and
                // id, then shows a toast.
                if (actionDeleteListener != null) {
                    DialogFactory.showErrorWithHandler(getContext(), getContext().getString(R.string.are_you_sure_you_want_to_delete_action), new Handler(new Handler.Callback() {

                        @Override
                        public boolean handleMessage(Message msg) {
                            actionDeleteListener.deleteAction(actionObject.getEntityObjectId(), actionObject.getId());
                            LogService.toast(getContext(), getContext().getString(R.string.deleting_action));
                            return true;
                        }
                    }));
                }
                break;
        }
    }

    @Override
    public void onRemoveFieldView(FieldView fieldView) {
        // Only removes the view from the layout; whatever the superclass keeps for that view is up
        // to its own removal path.
        fieldUIContainer.removeView(fieldView);
    }

    /**
     * Only open field views whose keys appear in the calculation result are updated, each value
     * typed by its view's field type. Any exception stops the loop and is swallowed, so views
     * already set keep their new values.
     */
    public void populateActionCalculationFieldsWithValue(ActionCalculationFields actionCalculationFields) {
        if (actionCalculationFields != null) {
            try {
                for (Map.Entry<String, FieldView> viewEntry : getOpenFieldViews().entrySet()) {
                    if (actionCalculationFields.containsKey(viewEntry.getKey())) {
                        IFieldValue field = IValueMapper.getFieldValue(
                                viewEntry.getValue().getFieldEntity().getType(),
                                actionCalculationFields.get(viewEntry.getKey()));
                        setFieldValue(viewEntry.getKey(),
                                field, CategoryFieldTypes.FIELD_RETURN_TYPE.valueOf(viewEntry.getValue().getFieldEntity().getType()));
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Every field that has a stored value in the action object is cleared by setting its view to
     * null. Fields without a stored value are left as they are.
     */
    public void removeFieldValues() {
        if (actionObject != null) {
            for (FullActionField field : FieldUtils.getActionObjectFields(getActionObject())) {
                if (field != null && field.getValue() != null) {
                    IValueMapper.getFieldValue(field.getType(), field.getValue());
                    setFieldValue(field.getFieldKey(), null, field.getType());
                }
            }
        }


    }

    /**
     * Removes the title click listener.
     */
    public void removeTitleClickListener() {
        titleContainer.setOnClickListener(null);
    }

    public void repopulateOnEntityObjectSelected(EntityObject entityObject, Map<String, String> map) {
        // Forwards the selected entity object to each DisplayValueField of the action. The cast
        // expects a view with that key to exist and to be of that class.
        for (ActionField actionField : getAction().getActionFields()) {
            if (actionField.getType().equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.DisplayValueField.toString()))
                ((DisplayValueField) getFieldView(actionField.getKey())).repopulateOnEntityObjectSelected(entityObject, map);
        }
        // The values-set callback tells listeners that the display fields may have changed.
        sendFieldValuesSetCallback();
    }

    public void repopulateOnEntityObjectsSelected(List<EntityObject> entityObjectList, Map<String, String> map) {
        for (ActionField actionField : getAction().getActionFields()) {
            if (actionField.getType().equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.DisplayValueField.toString()))
                ((DisplayValueField) getFieldView(actionField.getKey())).repopulateOnEntityObjectsSelected(entityObjectList, map);
        }
        sendFieldValuesSetCallback();
    }

    /**
     * Sets the action container controls listener.
     *
     * @param actionContainerControlsListener the actionContainerControlsListener to set
     */
    public void setActionContainerControlsListener(IactionContainerControls actionContainerControlsListener) {
        this.actionContainerControlsListener = actionContainerControlsListener;
    }

    /**
     * Sets the action container id.
     *
     * @param actionContainerId the action container id
     */
    public void setActionContainerId(String actionContainerId) {
        // Only field views created afterwards receive the new id; views that already exist keep
        // the old one.
        this.actionContainerId = actionContainerId;
    }

    /**
     * Sets the action delete listener.
     *
     * @param actionDeleteListener the actionDeleteListener to set
     */
    public void setActionDeleteListener(IactionDelete actionDeleteListener) {
        this.actionDeleteListener = actionDeleteListener;
    }

    /**
     * Does nothing; the title is taken from the action header.
     *
     * @param value the action name
     */
    public void setActionName(String value) {
    }

    /**
     * Sets the action return listener.
     *
     * @param actionReturnListener the actionReturnListener to set
     */
    public void setActionReturnListener(IActionReturnListener actionReturnListener) {
        this.actionReturnListener = actionReturnListener;
    }

    /**
     * Sets the action returned.
     *
     * @param actionReturned the actionReturned to set
     */
    public void setActionReturned(boolean actionReturned) {
        // Read only inside getView's build callback, so it must be set before getView to take
        // effect.
        this.actionReturned = actionReturned;
    }

    public void setActionReturnedListener(IActionReturned actionReturnedListener) {
        this.actionReturnedListener = actionReturnedListener;
    }

    @Override
    public void setFieldValueChangedListener(String tag, String fieldKey, IFieldValueChanged fieldValueChanged) {
        // The tag is used to find the view; the listener is attached with fieldKey only when such
        // a view exists.
        if (getFieldView(tag) != null) {
            getFieldView(tag).setOnfieldValueChangedListener(fieldValueChanged, fieldKey);
        }
    }

    @Override
    public void onValueChanged(ActionObject actionObject) {
        // Refills every view from this container's own action object through populateFieldValues.
        populateFieldValues();
    }

    /**
     * Ignores the given layout params.
     *
     * @param lp the layout params
     */
    public void setLayoutParams(LinearLayout.LayoutParams lp) {
    }

    /**
     * Sets the fields gone.
     */
    public void setFieldsGone() {
        // The flag is updated before the animation starts, so the next header click makes the
        // opposite choice.
        fieldsVisible = false;
        AnimationUtil.collapse(fieldUIContainer);
    }

    /**
     * Sets the fields visible.
     */
    public void setFieldsVisible() {
        fieldsVisible = true;
        AnimationUtil.expand(fieldUIContainer);
    }


    /**
     * Sets the fields visible now.
     */
    public void setFieldsVisibleNOW() {
        // Shows the fields at once, with no expand animation, while keeping the flag in step with
        // onClick.
        fieldsVisible = true;
        fieldUIContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the focus callback.
     *
     * @param focusCallback the focusCallback to set
     */
    public void setFocusCallback(MoveFocusCallback focusCallback) {
        this.focusCallback = focusCallback;
    }

    /**
     * Sets the multi line.
     *
     * @param multiLine the multiLine to set
     */
    public void setMultiLine(boolean multiLine) {
        // Read when action field views are created, so only a call before getView affects them.
        this.multiLine = multiLine;
    }

    /**
     * Sets the read only.
     */
    public void setReadOnly() {
        // Checked only in getView's build callback, so it must be called before getView to stop
        // the return button from being added.
        this.readOnly = true;
    }

    public void setReturnActionLabel() {
        // title is assigned in getView, so this must run after it; without a return name the
        // header is left unchanged.
        if (action.getReturnName() != null)
            title.setText(action.getReturnName());
    }

    /**
     * Sets the show full description flag.
     *
     * @param showFullDescriptionFlag the showFullDescriptionFlag to set
     */
    public void setShowFullDescriptionFlag(boolean showFullDescriptionFlag) {
        // The flag is only stored here and read back through isShowFullDescriptionFlag.
        this.showFullDescriptionFlag = showFullDescriptionFlag;
    }

    /**
     * Returns the show full description flag.
     *
     * @return show full description flag
     */
    public boolean isShowFullDescriptionFlag() {
        return showFullDescriptionFlag;
    }


}
