/*
 * Holds the field views of one action and sorts each into a bucket: plain action fields, return
 * fields, open fields, linked-action fields, and change-type views grouped by entity key. The add
 * methods decide each bucket from the view's entity and from the ActionField that ActionManager
 * finds for its key. They also record the key under named key sets and tell an optional add
 * listener. enableActionFields later walks the buckets and sets each view's enabled and required
 * state for a mode. The read methods gather values as strings or IFieldValue objects, filtered by
 * dirty and valid flags. validateAll and validateFields walk the buckets in a fixed order and
 * report the first invalid field's name.
 */
package com.drarovo.ui.widgets.containers;

import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.drarovo.core.containers.actions.ActionContainer;
import com.drarovo.core.utils.IValueMapper;
import com.drarovo.data.model.EmailData;
import com.drarovo.sdk.constants.CategoryFieldTypes;
import com.drarovo.sdk.data.dao.ActionField;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.ActionManager;
import com.drarovo.ui.fragments.IIntentChooser;
import com.drarovo.ui.fragments.IValuePicker;
import com.drarovo.ui.widgets.containers.interfaces.actions.IActionData;
import com.drarovo.ui.widgets.containers.interfaces.containers.IActionUIContainer;
import com.drarovo.ui.widgets.containers.interfaces.fields.IActionFieldViewAddListener;
import com.drarovo.ui.widgets.containers.interfaces.fields.IFieldViewRemoveListener;
import com.drarovo.ui.widgets.containers.utils.EmailDataUtils;
import com.drarovo.ui.widgets.fields.FieldView;
import com.drarovo.ui.widgets.fields.impl.ActionEntity;
import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;
import com.drarovo.utils.CollectionUtils;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Abstract base for action containers; it keeps the Context it is built with, and setContext can
 * replace it later.
 */
public abstract class AbstractActionUIContainer extends ActionContainer implements IActionUIContainer {

    /**
     * Tag used by this class's Log and LogService messages.
     */
    private static final String TAG = "AbstractEntityContainer";
    /**
     * Maps parent to child fields
     */
    private final Map<String, ActionField> childParentMapping = new HashMap<String, ActionField>();
    /**
     * Maps child to parent fields
     */
    private final Map<String, ActionField> parentChildMapping = new HashMap<String, ActionField>();
    /**
     * Separator shown above the return fields
     */
    View returnFieldsSeparator;
    /**
     * Set to true by addFieldView when it files a return field; nothing in this class sets it back
     * to false.
     */
    boolean hasReturnFields;
    /**
     * Chooses which plain bucket validateAll checks and which change-group map it checks.
     * validateFields only falls back to returnedFieldViews when this is true.
     */
    boolean returnFieldsAreActivated;
    /**
     * FieldViews map
     */
    final Map<String, FieldView> fieldViews;
    /**
     * Returned field views map
     */
    final Map<String, FieldView> returnedFieldViews;
    /**
     * Open field views map
     */
    final Map<String, FieldView> openFieldViews;
    /**
     * Field views from the linked action
     */
    private final Map<String, FieldView> linkedFieldViews;
    /**
     * Two-level map from entity key to (field key to view). Filled by addChangeTypeFieldView in
     * "open" mode, by addFieldView for views whose entity is not an ActionEntity and that are
     * neither open nor return fields, and by addLinkedFieldView for views whose entity is not an
     * ActionEntity.
     */
    final Map<String, Map<String, FieldView>> changeFieldViews;
    /**
     * Same shape as changeFieldViews, but only addChangeTypeFieldView in "return" mode fills it.
     */
    final Map<String, Map<String, FieldView>> returnChangeFieldViews;
    /**
     * Change field views from the linked action
     */
    private final Map<String, Map<String, FieldView>> linkedChangeFieldViews;
    /**
     * Named key sets used by validateFields: "open_fields", "return_fields", "all_fields",
     * "required_fields" and "linked_action_fields". LinkedHashSet keeps insertion order, so fields
     * are checked in the order they were added, and a repeated key is stored once.
     */
    private final Map<String, Set<String>> fieldKeys;
    private IValuePicker valuePicker;
    private IIntentChooser intentChooser;
    /**
     * Only stored by setIsLocked and read by getIsLocked; setActionAsLocked locks the views
     * without touching this flag.
     */
    private boolean mIsLocked;
    private IActionFieldViewAddListener addFieldViewListener;
    private IFieldViewRemoveListener removeFieldViewListener;
    /**
     * Only stored and read through its setter and getter.
     */
    private boolean returnFlagfromListPathBlanket;
    private Context context;

    /**
     * Every map is created empty here, so the getters and loops never see a null map.
     */
    AbstractActionUIContainer(Context context) {
        super();
        this.context = context;
        fieldViews = new HashMap<>();
        returnedFieldViews = new HashMap<>();
        openFieldViews = new HashMap<>();
        linkedFieldViews = new HashMap<>();
        changeFieldViews = new HashMap<>();
        returnChangeFieldViews = new HashMap<>();
        linkedChangeFieldViews = new HashMap<>();
        fieldKeys = new HashMap<>();
    }

    private IActionFieldViewAddListener getAddFieldViewListener() {
        return addFieldViewListener;
    }

    private IFieldViewRemoveListener getRemoveFieldViewListener() {
        return removeFieldViewListener;
    }

    private boolean isReturnFieldsAreActivated() {
        return returnFieldsAreActivated;
    }

    /**
     * A non-return view is always suitable. A return view is suitable only when an action object
     * exists and reports getReturned() as true; with no action object the result is false.
     */
    private boolean isSuitableToAdd(boolean isReturn) {
        if (!isReturn) return true;
        return isReturn && getActionObject() != null && getActionObject().getReturned();
    }

    /**
     * Creates the set for a name the first time a key is filed under it, then adds the key to that
     * set.
     */
    private void putFieldKey(String key, String fieldKey) {
        Set<String> keys = fieldKeys.get(key);
        if (keys == null) {
            keys = new LinkedHashSet<>();
            fieldKeys.put(key, keys);
        }
        keys.add(fieldKey);
    }

    /**
     * Show a sepparator between the returned fields and the rest of the fields
     */
    private void showReturnFieldsSepparator() {
        // The separator is only assigned from outside this class; while it is null, showing it is
        // skipped.
        if (returnFieldsSeparator != null)
            returnFieldsSeparator.setVisibility(View.VISIBLE);
    }

    @Override
    public String getType() {
        // Constant type string reported for every container of this kind.
        return "action_containers";
    }

    /**
     * Registers a change-type view by mode, compared without regard to case, so mode must not be
     * null. "open" registers only when there is no action object or it has no creation time.
     * "return" registers only when there is no action object or it is not yet returned. Any other
     * mode, or a failed condition, drops the view silently.
     */
    void addChangeTypeFieldView(FieldView fieldView, final String mode) {
        String fieldKey = fieldView.getFieldEntity().getKey();
        if (mode.equalsIgnoreCase("open")) {
            if (getActionObject() == null
                    || (getActionObject() != null && getActionObject().getCreatedAt() == null)) {
                // The open flag later tells removeFieldView which group map to remove this view
                // from.
                fieldView.setIsOpenField(true);
                // Views are grouped by entity key; a second view with the same field key in the
                // same group replaces the first.
                if (changeFieldViews.containsKey(fieldView.getEntityKey())) {
                    changeFieldViews.get(fieldView.getEntityKey()).put(fieldKey, fieldView);
                } else {
                    Map<String, FieldView> listFieldViews = new HashMap<String, FieldView>();
                    listFieldViews.put(fieldKey, fieldView);
                    changeFieldViews.put(fieldView.getEntityKey(), listFieldViews);
                }
                if (getAddFieldViewListener() != null) {
                    getAddFieldViewListener().onAddFieldView(fieldView, isSuitableToAdd(false));
                }
            }
        } else {
            if (mode.equalsIgnoreCase("return")) {
                if (getActionObject() == null
                        || !getActionObject().getReturned()) {
                    // Marked not-open, so removeFieldView looks for it in returnChangeFieldViews.
                    fieldView.setIsOpenField(false);
                    if (returnChangeFieldViews.containsKey(fieldView.getEntityKey())) {
                        returnChangeFieldViews.get(fieldView.getEntityKey()).put(fieldKey, fieldView);
                    } else {
                        Map<String, FieldView> listFieldViews = new HashMap<String, FieldView>();
                        listFieldViews.put(fieldKey, fieldView);
                        returnChangeFieldViews.put(fieldView.getEntityKey(), listFieldViews);
                    }
                    if (getAddFieldViewListener() != null) {
                        // In this branch the action object is null or not returned, so
                        // isSuitableToAdd(true) evaluates to false here.
                        getAddFieldViewListener().onAddFieldView(fieldView, isSuitableToAdd(true));
                    }
                }
            }
        }

    }

    /**
     * Files one view by precedence: open field (its ActionField says so), then return field (its
     * ActionEntity flag), then plain ActionEntity, then a change group keyed by entity key. It
     * returns false only for a null view, and true otherwise.
     */
    @Override
    public boolean addFieldView(FieldView fieldView) {
        if (fieldView == null) return false;
        String key = fieldView.getFieldEntity().getKey();
        boolean returned = false;
        if (fieldView.getFieldEntity() instanceof ActionEntity)
            returned = ((ActionEntity) fieldView.getFieldEntity()).getIsReturnField();
        // A null ActionField is allowed here: the field is then treated as not open, and the null
        // is stored as the tag.
        ActionField actionField = ActionManager.getActionField(action, key);
        boolean isOpenField = actionField != null && actionField.getIsOpenField();
        // The ActionField tag is read back by enableActionFields to decide the required and
        // editable states.
        fieldView.setTag(actionField);
        if (isOpenField) {
            putFieldKey("open_fields", key);
            this.openFieldViews.put(key, fieldView);
        } else if (returned) {
            putFieldKey("return_fields", key);
            returnedFieldViews.put(key, fieldView);
            hasReturnFields = true;
        } else if (fieldView.getFieldEntity() instanceof ActionEntity) {
            fieldViews.put(key, fieldView);
        } else {
            // Views whose entity is not an ActionEntity go into changeFieldViews, never into
            // returnChangeFieldViews, on this path.
            if (changeFieldViews.containsKey(fieldView.getEntityKey())) {
                changeFieldViews.get(fieldView.getEntityKey()).put(key, fieldView);
            } else {
                Map<String, FieldView> listFieldViews = new HashMap<String, FieldView>();
                listFieldViews.put(key, fieldView);
                changeFieldViews.put(fieldView.getEntityKey(), listFieldViews);
            }

        }
        // Every key added here lands in "all_fields", whatever bucket it went to.
        putFieldKey("all_fields", key);
        // Every non-open field lands in "required_fields" whether or not it is marked required; an
        // open field lands there only when its entity is marked required. For example, an optional
        // plain field is still checked by validateFields("required_fields", ...).
        if (fieldView.getFieldEntity().getIsRequired() || !isOpenField) {
            putFieldKey("required_fields", key);
        }
        if (getAddFieldViewListener() != null) {
            // Open fields are reported as non-return, so the listener gets true; other fields get
            // the result of isSuitableToAdd for their return flag.
            if (isOpenField) {
                getAddFieldViewListener().onAddFieldView(fieldView, isSuitableToAdd(false));
            } else
                getAddFieldViewListener().onAddFieldView(fieldView, isSuitableToAdd(returned));
        }
        return true;
    }


    /**
     * Every view passed here is marked open and grouped by entity key in linkedChangeFieldViews,
     * whatever the mode argument is. The listener always receives true, because
     * isSuitableToAdd(false) is always true.
     */
    void addLinkedChangeTypeFieldView(FieldView fieldView, final String mode) {
        String fieldKey = fieldView.getFieldEntity().getKey();
        fieldView.setIsOpenField(true);
        if (linkedChangeFieldViews.containsKey(fieldView.getEntityKey())) {
            linkedChangeFieldViews.get(fieldView.getEntityKey()).put(fieldKey, fieldView);
        } else {
            Map<String, FieldView> listFieldViews = new HashMap<String, FieldView>();
            listFieldViews.put(fieldKey, fieldView);
            linkedChangeFieldViews.put(fieldView.getEntityKey(), listFieldViews);
        }
        if (getAddFieldViewListener() != null) {
            getAddFieldViewListener().onAddFieldView(fieldView, isSuitableToAdd(false));
        }


    }

    /**
     * Files a view from the linked action. ActionEntity views go into linkedFieldViews; other
     * views go into changeFieldViews, not linkedChangeFieldViews. Keys are recorded under
     * "linked_action_fields" and "all_fields", and the listener is always told true. The view must
     * not be null, since its entity key is read at once.
     */
    void addLinkedFieldView(FieldView fieldView) {
        String key = fieldView.getFieldEntity().getKey();
        boolean linked = false;
        if (fieldView.getFieldEntity() instanceof ActionEntity)
            linked = true;

        ActionField actionField = ActionManager.getActionField(action, key);
        fieldView.setTag(actionField);

        putFieldKey("linked_action_fields", key);
        if (linked) {
            linkedFieldViews.put(key, fieldView);
        } else {
            if (changeFieldViews.containsKey(fieldView.getEntityKey())) {
                changeFieldViews.get(fieldView.getEntityKey()).put(key, fieldView);
            } else {
                Map<String, FieldView> listFieldViews = new HashMap<String, FieldView>();
                listFieldViews.put(key, fieldView);
                changeFieldViews.put(fieldView.getEntityKey(), listFieldViews);
            }
        }
        putFieldKey("all_fields", key);
        // Unlike addFieldView, only fields whose entity is marked required join "required_fields"
        // here.
        if (fieldView.getFieldEntity().getIsRequired()) {
            LogService.log(TAG, "addFieldView : field: " + fieldView);
            putFieldKey("required_fields", key);
        }
        if (getAddFieldViewListener() != null)
            getAddFieldViewListener().onAddFieldView(fieldView, true);
    }

    /**
     * Applies a mode to the buckets, setting each view's enabled and required state and then
     * calling postInitField. It acts only on views already added, so it must run after the add
     * calls. The linked buckets are never touched.
     */
    public void enableActionFields(ENABLE_FIELDS enable) {
        switch (enable) {
            // New action: plain, open and change views are enabled and returned views disabled.
            // Required states come from the ActionField tag when one is present.
            case NEW_ACTION:
                for (Map.Entry<String, FieldView> entry : fieldViews.entrySet()) {
                    ActionField actionField = (ActionField) entry.getValue().getTag();
                    entry.getValue().setFieldEnabled(true, false);
                    if (actionField != null)
                        entry.getValue().setIsRequired(actionField.getIsRequired());
                    entry.getValue().postInitField();
                }
                for (Map.Entry<String, FieldView> entry : openFieldViews.entrySet()) {
                    ActionField actionField = (ActionField) entry.getValue().getTag();
                    entry.getValue().setFieldEnabled(true, false);
                    if (actionField != null)
                        entry.getValue().setIsRequired(actionField.getIsRequired());
                    entry.getValue().postInitField();
                }
                for (Map<String, FieldView> listFieldViews : changeFieldViews.values()) {
                    for (Map.Entry<String, FieldView> entryFieldView : listFieldViews.entrySet()) {
                        entryFieldView.getValue().setFieldEnabled(true, false);
                        ActionField actionField = (ActionField) entryFieldView.getValue().getTag();
                        if (actionField != null)
                            entryFieldView.getValue().setIsRequired(actionField.getIsRequired());
                        entryFieldView.getValue().postInitField();
                    }
                }
                for (Map.Entry<String, FieldView> entry : returnedFieldViews.entrySet()) {
                    ActionField actionField = (ActionField) entry.getValue().getTag();
                    entry.getValue().setFieldEnabled(false, false);
                    if (actionField != null)
                        entry.getValue().setIsRequired(actionField.getIsRequired());
                    entry.getValue().postInitField();
                }
                break;
            // Return entry: the separator is shown and plain and return-change views are enabled.
            // Change views are disabled, and returned views are enabled with the return-specific
            // required flag.
            case RETURN_VALUES:
                showReturnFieldsSepparator();
                for (Map.Entry<String, FieldView> entry : fieldViews.entrySet()) {
                    ActionField actionField = (ActionField) entry.getValue().getTag();
                    entry.getValue().setFieldEnabled(true, true);
                    if (actionField != null)
                        entry.getValue().setIsRequired(actionField.getIsRequired());
                    entry.getValue().postInitField();
                }
                for (Map.Entry<String, FieldView> entry : openFieldViews.entrySet()) {
                    ActionField actionField = (ActionField) entry.getValue().getTag();
                    // Open views always carry a non-null tag, because addFieldView files a view as
                    // open only when its ActionField was found. Whether the view is enabled
                    // follows the field's return flag.
                    entry.getValue().setFieldEnabled(actionField.getIsReturnField(), false);
                    entry.getValue().setIsRequired(actionField.getIsRequiredReturn());
                    entry.getValue().postInitField();
                }
                for (Map<String, FieldView> listFieldViews : returnChangeFieldViews.values()) {
                    for (Map.Entry<String, FieldView> entryFieldView : listFieldViews.entrySet()) {
                        ActionField actionField = (ActionField) entryFieldView.getValue().getTag();
                        entryFieldView.getValue().setFieldEnabled(true, true);
                        if (actionField != null)
                            entryFieldView.getValue().setIsRequired(actionField.getIsRequired());

                        entryFieldView.getValue().postInitField();
                    }
                }
                // The original change-type inputs are disabled while return values are being
                // entered.
                for (Map<String, FieldView> listFieldViews : changeFieldViews.values()) {
                    for (Map.Entry<String, FieldView> entryFieldView : listFieldViews.entrySet()) {
                        ActionField actionField = (ActionField) entryFieldView.getValue().getTag();
                        entryFieldView.getValue().setFieldEnabled(false, false);
                        if (actionField != null)
                            entryFieldView.getValue().setIsRequired(actionField.getIsRequired());
                        entryFieldView.getValue().postInitField();
                    }
                }

                for (Map.Entry<String, FieldView> entry : returnedFieldViews.entrySet()) {
                    entry.getValue().setFieldEnabled(true, false);
                    ActionField actionField = (ActionField) entry.getValue().getTag();
                    if (actionField != null)
                        entry.getValue().setIsRequired(actionField.getIsRequiredReturn());
                    // Only this branch calls initializeFields, and it does so on returned views
                    // before postInitField.
                    entry.getValue().initializeFields();
                    entry.getValue().postInitField();
                }
                break;
            // Already returned: no field stays required. Open and returned views are editable only
            // when getIsEditabledReturn allows it; change views are disabled and return-change
            // views enabled.
            case RETURNED_VALUES:
                showReturnFieldsSepparator();
                for (Map.Entry<String, FieldView> entry : fieldViews.entrySet()) {
                    entry.getValue().setFieldEnabled(true, true);
                    ActionField actionField = (ActionField) entry.getValue().getTag();
                    // The required flag is cleared only when a tag is present; a view without a
                    // tag keeps its current required state.
                    if (actionField != null)
                        entry.getValue().setIsRequired(false);
                    entry.getValue().postInitField();
                }
                for (Map.Entry<String, FieldView> entry : openFieldViews.entrySet()) {
                    ActionField actionField = (ActionField) entry.getValue().getTag();
                    if (actionField != null) {
                        entry.getValue().setFieldEnabled(actionField.getIsEditabledReturn(), false);
                        entry.getValue().setIsRequired(false);
                        entry.getValue().postInitField();
                    }
                }

                for (Map<String, FieldView> listFieldViews : returnChangeFieldViews.values()) {
                    for (Map.Entry<String, FieldView> entryFieldView : listFieldViews.entrySet()) {
                        ActionField actionField = (ActionField) entryFieldView.getValue().getTag();
                        entryFieldView.getValue().setFieldEnabled(true, true);
                        if (actionField != null)
                            entryFieldView.getValue().setIsRequired(false);
                        entryFieldView.getValue().postInitField();
                    }
                }
                for (Map<String, FieldView> listFieldViews : changeFieldViews.values()) {
                    for (Map.Entry<String, FieldView> entryFieldView : listFieldViews.entrySet()) {
                        ActionField actionField = (ActionField) entryFieldView.getValue().getTag();
                        entryFieldView.getValue().setFieldEnabled(false, false);
                        if (actionField != null)
                            entryFieldView.getValue().setIsRequired(false);
                        entryFieldView.getValue().postInitField();
                    }
                }

                for (Map.Entry<String, FieldView> entry : returnedFieldViews.entrySet()) {
                    ActionField actionField = (ActionField) entry.getValue().getTag();
                    entry.getValue().setFieldEnabled(actionField.getIsEditabledReturn(), false);
                    entry.getValue().setIsRequired(false);
                    entry.getValue().postInitField();
                }
                break;
            // DEFAULT and any unlisted value: open views follow the tag's editable and required
            // flags. Returned, plain and return-change views are enabled, and their required state
            // is left as is; changeFieldViews are not touched.
            case DEFAULT:
            default:
                for (Map.Entry<String, FieldView> entry : openFieldViews.entrySet()) {
                    ActionField actionField = (ActionField) entry.getValue().getTag();
                    if (actionField != null) {
                        entry.getValue().setFieldEnabled(actionField.getIsEditable(), false);
                        entry.getValue().setIsRequired(actionField.getIsRequired());
                    }
                    entry.getValue().postInitField();
                }
                for (Map.Entry<String, FieldView> entry : returnedFieldViews.entrySet()) {
                    entry.getValue().setFieldEnabled(true, true);
                    entry.getValue().postInitField();
                }
                for (Map.Entry<String, FieldView> entry : fieldViews.entrySet()) {
                    entry.getValue().setFieldEnabled(true, true);
                    entry.getValue().postInitField();
                }
                for (Map<String, FieldView> listFieldViews : returnChangeFieldViews.values()) {
                    for (Map.Entry<String, FieldView> entryFieldView : listFieldViews.entrySet()) {
                        entryFieldView.getValue().setFieldEnabled(true, true);
                        entryFieldView.getValue().postInitField();
                    }
                }
                break;
        }
    }

    /**
     * DEFAULT_FIELDS reads changeFieldViews and every other flag reads returnChangeFieldViews. The
     * result maps each entity key to its field values as strings, and a group with no surviving
     * values is left out. For example, group "e1" with a dirty field "a" and a clean field "b",
     * read with dirty=true, gives {"e1": {"a": ...}}.
     */
    Map<String, Map<String, String>> getChangeFieldValuesAsString(IActionData.ACTION_FIELDS_FLAG flag, boolean dirty, boolean valid) {
        Map<String, Map<String, String>> fieldKeyValue = new HashMap<String, Map<String, String>>();
        Map<String, Map<String, FieldView>> itemViews = null;
        if (flag.compareTo(IActionData.ACTION_FIELDS_FLAG.DEFAULT_FIELDS) == 0)
            itemViews = changeFieldViews;
        else
            itemViews = returnChangeFieldViews;
        for (String itemKey : itemViews.keySet()) {
            Map<String, String> list = new HashMap<String, String>();
            for (Map.Entry<String, FieldView> view : itemViews.get(itemKey).entrySet()) {
                // dirty=true keeps only dirty views and valid=true keeps only valid views; with
                // both false every view is kept. Null strings are stored as null here.
                if ((dirty && !view.getValue().isDirty()) || (valid && !view.getValue().isValid()))
                    continue;
                list.put(view.getKey(), view.getValue().getValueAsString());
            }
            if (!list.isEmpty())
                fieldKeyValue.put(itemKey, list);
        }
        return fieldKeyValue;
    }

    /**
     * Returns the live map held by this container, so changes made through it affect this
     * container.
     */
    Map<String, Map<String, FieldView>> getChangeFieldViews() {
        return this.changeFieldViews;
    }

    /**
     * Filled by setParentChildRelationships, keyed by the parent field's key, with the child
     * ActionField as the value.
     */
    @Override
    public Map<String, ActionField> getChildParentRelationship() {
        return childParentMapping;
    }

    Context getContext() {
        return this.context;
    }

    /**
     * The email payload holds one entry built from the action name, the plain fields and the
     * returned fields; open and change fields are not passed in.
     */
    @Override
    public EmailData getEmailData() {
        EmailDataUtils emailDataUtils = new EmailDataUtils();
        EmailData emailData = new EmailData();
        emailData.add(emailDataUtils.getActionProperties(getAction().getName(), getFieldViews(), getReturnedFieldViews()));
        return emailData;
    }


    /**
     * Returns null when there is no action object. Otherwise getValue reads actionObject at call
     * time, so it reflects later changes to that field's value.
     */
    @Override
    public IFieldValue getFieldValue(final String fieldKey) {
        if (actionObject == null) {
            return null;
        }
        return new IFieldValue() {

            @Override
            public void setValue(Object value) {

            }

            @Override
            public Object getValue() {
                return actionObject.getFieldValue(fieldKey);
            }

            @Override
            public String getValueAsString() {
                return null;
            }

            @Override
            public boolean isValid() {
                return false;
            }

        };
    }

    @Override
    public String getFieldValueAsString(String fieldKey) {
        // Checks plain views first, then open views; returned views are not consulted, and null
        // means no match.
        if (fieldViews.get(fieldKey) != null)
            return fieldViews.get(fieldKey).getValueAsString();
        if (openFieldViews.get(fieldKey) != null)
            return openFieldViews.get(fieldKey).getValueAsString();
        return null;
    }

    @Override
    public Map<String, IFieldValue> getFieldValues() {
        //Key-Value pairs by design
        Map<String, IFieldValue> fieldKeyValue = new HashMap<String, IFieldValue>();
        // Plain, returned and open values are merged in that order, so a later bucket overwrites
        // an earlier one that shares a key.
        for (Map.Entry<String, FieldView> view : this.fieldViews.entrySet()) {
            fieldKeyValue.put(view.getKey(), view.getValue().getFieldValue());
        }
        for (Map.Entry<String, FieldView> view : this.returnedFieldViews.entrySet()) {
            fieldKeyValue.put(view.getKey(), view.getValue().getFieldValue());
        }
        for (Map.Entry<String, FieldView> view : this.openFieldViews.entrySet()) {
            fieldKeyValue.put(view.getKey(), view.getValue().getFieldValue());
        }
        return fieldKeyValue;
    }

    /**
     * Get field values
     *
     * @return map key value pairs
     */
    Map<String, String> getFieldValuesAsString(IActionData.ACTION_FIELDS_FLAG flag, boolean dirty, boolean valid) {
        //Key-Value pairs by design
        Map<String, String> fieldKeyValue = new HashMap<String, String>();
        // Any flag other than RETURN_FIELDS selects the plain views.
        Map<String, FieldView> itemViews = flag.equals(IActionData.ACTION_FIELDS_FLAG.RETURN_FIELDS) ? returnedFieldViews : fieldViews;
        for (Map.Entry<String, FieldView> view : itemViews.entrySet()) {
            if ((dirty && !view.getValue().isDirty()) || (valid && !view.getValue().isValid()))
                continue;
            // A null string value is stored as "", so every view that passes the filter still
            // appears in the result.
            if (view.getValue().getValueAsString() != null)
                fieldKeyValue.put(view.getKey(), view.getValue().getValueAsString());
            else
                fieldKeyValue.put(view.getKey(), "");
        }
        return fieldKeyValue;
    }

    /**
     * Lookup order is plain, then returned, then open; null when no bucket holds the key. Change
     * and linked views are never returned here.
     */
    @Override
    public FieldView getFieldView(String fieldKey) {
        try {
            FieldView view = fieldViews.get(fieldKey);
            if (view != null) {
                return view;
            }
            view = returnedFieldViews.get(fieldKey);
            if (view == null) {
                view = openFieldViews.get(fieldKey);
                if (view == null) {
                    return null;
                } else {
                    return view;
                }
            } else {
                return view;
            }
        } catch (Exception e) {
            Log.e(TAG, "CAN'T FIND FIELD:" + fieldKey, e);
            return null;
        }
    }

    /**
     * Return the fields in this entity
     *
     * @return
     */
    @Override
    public Map<String, FieldView> getFieldViews() {
        return fieldViews;
    }

    @Override
    public IIntentChooser getIntentChooser() {
        return intentChooser;
    }

    /**
     * Reports only the flag stored by setIsLocked.
     */
    boolean getIsLocked() {
        return this.mIsLocked;
    }

    /**
     * Same dirty and valid filter as the other readers, but views whose string value is null are
     * left out rather than stored as "".
     */
    Map<String, String> getLinkedFieldValuesAsString(boolean dirty, boolean valid) {
        Map<String, String> fieldKeyValue = new HashMap<String, String>();
        for (Map.Entry<String, FieldView> view : linkedFieldViews.entrySet()) {
            if ((dirty && !view.getValue().isDirty()) || (valid && !view.getValue().isValid()))
                continue;
            if (view.getValue().getValueAsString() == null)
                continue;
            fieldKeyValue.put(view.getKey(), view.getValue().getValueAsString());
        }
        return fieldKeyValue;
    }

    /**
     * Open-field counterpart of getLinkedFieldValuesAsString: it uses the same filter and also
     * leaves out null strings.
     */
    Map<String, String> getOpenFieldValuesAsString(boolean dirty, boolean valid) {
        Map<String, String> fieldKeyValue = new HashMap<String, String>();
        for (Map.Entry<String, FieldView> view : openFieldViews.entrySet()) {
            if ((dirty && !view.getValue().isDirty()) || (valid && !view.getValue().isValid()))
                continue;
            if (view.getValue().getValueAsString() == null)
                continue;
            fieldKeyValue.put(view.getKey(), view.getValue().getValueAsString());
        }
        return fieldKeyValue;
    }

    /**
     * Return the open fields in this entity
     *
     * @return
     */
    public Map<String, FieldView> getOpenFieldViews() {
        return openFieldViews;
    }

    /**
     * Maps child field to parent field
     *
     * @return
     */
    @Override
    public Map<String, ActionField> getParentChildRelationShip() {
        // Filled by setParentChildRelationships, keyed by the child field's key, with the parent
        // ActionField as the value.
        return parentChildMapping;
    }

    Map<String, Map<String, FieldView>> getReturnChangeFieldViews() {
        return this.returnChangeFieldViews;
    }

    /**
     * Get return field views
     *
     * @return
     */
    public Map<String, FieldView> getReturnedFieldViews() {
        return returnedFieldViews;
    }

    @Override
    public IValuePicker getValuePicker() {
        return valuePicker;
    }

    /**
     * type 2 checks returned views and type 1 checks open views; any other value returns false.
     * The result is true as soon as one view in the chosen bucket is enabled.
     */
    public boolean hasEnabledFields(int type) {
        if (type == 2) {
            for (Map.Entry<String, FieldView> entry : returnedFieldViews.entrySet()) {
                {
                    if (entry.getValue().isFieldEnabled())
                        return true;
                }
            }
        }
        if (type == 1) {
            for (Map.Entry<String, FieldView> entry : openFieldViews.entrySet()) {
                {
                    if (entry.getValue().isFieldEnabled())
                        return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean hasFields() {
        // True once any key has been filed by putFieldKey; removeFieldView leaves the key sets
        // alone, so removal does not make this false.
        return !fieldKeys.isEmpty();
    }

    @Override
    public boolean hasIntentChooser() {
        return true;
    }

    @Override
    public boolean hasValuePicker() {
        return true;
    }

    public boolean isReturnFlagfromListPathBlanket() {
        return returnFlagfromListPathBlanket;
    }

    /**
     * Mirrors addFieldView's precedence so a view is taken from the same bucket it was put in. The
     * key sets are not updated. It expects ActionManager to find an ActionField for the key, since
     * that field's open flag is read directly.
     */
    @Override
    public boolean removeFieldView(FieldView fieldView) {
        String fieldKey = fieldView.getFieldEntity().getKey();
        boolean returned = false;
        if (fieldView.getFieldEntity() instanceof ActionEntity)
            returned = ((ActionEntity) fieldView.getFieldEntity()).getIsReturnField();
        ActionField actionField = ActionManager.getActionField(action, fieldKey);
        boolean isOpenField = actionField.getIsOpenField();
        if (isOpenField)
            this.openFieldViews.remove(fieldKey);
        else if (returned)
            returnedFieldViews.remove(fieldKey);
        else if (fieldView.getFieldEntity() instanceof ActionEntity) {
            fieldViews.remove(fieldKey);
        } else {
            // For change-type views, the open flag set by addChangeTypeFieldView picks
            // changeFieldViews or returnChangeFieldViews.
            Map<String, Map<String, FieldView>> groups = fieldView.isOpenField() ? changeFieldViews : returnChangeFieldViews;
            if (groups.get(fieldView.getEntityKey()) != null)
                groups.get(fieldView.getEntityKey()).remove(fieldKey);
        }
        if (getRemoveFieldViewListener() != null)
            getRemoveFieldViewListener().onRemoveFieldView(fieldView);
        return true;

    }

    /**
     * Resets only the first view found, in plain, returned and open order, by setting the value
     * IValueMapper builds for its type from null. Change and linked views are not reached.
     */
    @Override
    public void resetField(String fieldKey) {
        FieldView fieldView = fieldViews.get(fieldKey);
        if (fieldView != null) {
            IFieldValue value = IValueMapper.getFieldValue(fieldView.getFieldEntity().getType(), null);
            fieldView.setFieldValue(value, true);

        } else {
            fieldView = returnedFieldViews.get(fieldKey);
            if (fieldView != null) {
                IFieldValue value = IValueMapper.getFieldValue(fieldView.getFieldEntity().getType(), null);
                fieldView.setFieldValue(value, true);
            } else {
                fieldView = openFieldViews.get(fieldKey);
                if (fieldView != null) {
                    IFieldValue value = IValueMapper.getFieldValue(fieldView.getFieldEntity().getType(), null);
                    fieldView.setFieldValue(value, true);
                }

            }
        }

    }


    /**
     * Tells plain, open and returned views that values have finished loading. Null map entries are
     * skipped; change and linked views get no callback.
     */
    void sendFieldValuesSetCallback() {
        if (!CollectionUtils.isNullOrEmpty(fieldViews)) {
            for (Map.Entry<String, FieldView> valueEntry : fieldViews.entrySet()) {
                FieldView view = valueEntry.getValue();
                if (view != null)
                    view.onFieldValuesAddedFinish();
            }
        }
        if (!CollectionUtils.isNullOrEmpty(openFieldViews)) {
            for (Map.Entry<String, FieldView> valueEntry : openFieldViews.entrySet()) {
                FieldView view = valueEntry.getValue();
                if (view != null)
                    view.onFieldValuesAddedFinish();
            }
        }
        if (!CollectionUtils.isNullOrEmpty(returnedFieldViews)) {
            for (Map.Entry<String, FieldView> valueEntry : returnedFieldViews.entrySet()) {
                FieldView view = valueEntry.getValue();
                if (view != null)
                    view.onFieldValuesAddedFinish();
            }
        }
    }

    /**
     * Locks every bucket except the linked ones and calls postInitField on each view; mIsLocked
     * itself is left unchanged.
     */
    void setActionAsLocked() {

        for (Map.Entry<String, FieldView> entry : fieldViews.entrySet()) {
            entry.getValue().setLocked(true);
            entry.getValue().postInitField();
        }
        for (Map.Entry<String, FieldView> entry : openFieldViews.entrySet()) {
            entry.getValue().setLocked(true);
            entry.getValue().postInitField();
        }
        for (Map<String, FieldView> listFieldViews : returnChangeFieldViews.values()) {
            for (Map.Entry<String, FieldView> entryFieldView : listFieldViews.entrySet()) {
                entryFieldView.getValue().setLocked(true);
                entryFieldView.getValue().postInitField();
            }
        }
        for (Map<String, FieldView> listFieldViews : changeFieldViews.values()) {
            for (Map.Entry<String, FieldView> entryFieldView : listFieldViews.entrySet()) {
                entryFieldView.getValue().setLocked(true);
                entryFieldView.getValue().postInitField();
            }
        }
        for (Map.Entry<String, FieldView> entry : returnedFieldViews.entrySet()) {
            entry.getValue().setLocked(true);
            entry.getValue().postInitField();
        }
    }

    /**
     * May stay null; each add method checks for a listener before calling it.
     */
    void setAddFieldViewListener(IActionFieldViewAddListener addFieldViewListener) {
        this.addFieldViewListener = addFieldViewListener;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Finds the view through getFieldView, then classifies it again as addFieldView does, and
     * writes the value only into the matching bucket. A key with no view returns quietly. It
     * expects ActionManager to find an ActionField for the key.
     */
    public void setFieldValue(String fieldKey, IFieldValue fieldValue, CategoryFieldTypes.FIELD_RETURN_TYPE dataType) {
        FieldView view = getFieldView(fieldKey);
        if (view == null) {
            return;
        }
        IFieldEntity fieldEntity = view.getFieldEntity();
        boolean returned = false;
        if (fieldEntity instanceof ActionEntity)
            returned = ((ActionEntity) fieldEntity).getIsReturnField();
        boolean isOpenField = ActionManager.getActionField(action, fieldKey).getIsOpenField();
        if (isOpenField) {
            if (openFieldViews.get(fieldKey) != null) {
                IFieldValue convertedValue = prepareValue(fieldValue);
                openFieldViews.get(fieldKey).setFieldValue(convertedValue, true, true);
            }
        } else if (returned) {
            if (returnedFieldViews.get(fieldKey) != null) {
                IFieldValue convertedValue = prepareValue(fieldValue);
                returnedFieldViews.get(fieldKey).setFieldValue(convertedValue, true, true);
            }
        } else if (fieldEntity instanceof ActionEntity && fieldViews.get(fieldKey) != null) {
            IFieldValue convertedValue = prepareValue(fieldValue);
            fieldViews.get(fieldKey).setFieldValue(convertedValue, true, true);
        } else {
            // Reached when the view is neither open nor return and is not a plain ActionEntity
            // view held in fieldViews, so the value is not written.
            Log.e(TAG, "CAN'T FIND FIELD:" + fieldKey);
        }
        // For a DateTimeStampField, a plain view is marked clean after the write. For example,
        // setting a timestamp this way leaves it out of getFieldValuesAsString(true, false).
        if (dataType == CategoryFieldTypes.FIELD_RETURN_TYPE.DateTimeStampField) {
            if (fieldViews.get(fieldKey) != null) {
                fieldViews.get(fieldKey).setDirty(false);
            }
        }
    }

    @Override
    public void setIntentChooser(IIntentChooser intentChooser) {
        this.intentChooser = intentChooser;
    }

    public void setIsLocked(boolean mIsLocked) {
        this.mIsLocked = mIsLocked;
    }

    @Override
    protected void setParentChildRelationships() {
        // For each entity-list or multiple-entity-list field that has a source entity id and a
        // parent "id", the parent field is resolved and the pair is recorded in both maps. If one
        // parent has several children, the last child wins. Any exception is logged and stops the
        // remaining fields.
        try {
            for (ActionField actionField : getFields()) {
                if ((actionField.getType().equals(CategoryFieldTypes.FIELD_RETURN_TYPE.EntityListField.toString()) || actionField.getType()
                        .equals(CategoryFieldTypes.FIELD_RETURN_TYPE.MultipleEntityListField.toString())) && actionField.getSourceEntityId() != null) {
                    if (actionField.getParentField() != null && actionField.getParentField().get("id") != null) {
                        ActionField parentField = ActionManager.getFieldFromId(getAction(), actionField.getParentField().get("id"));

                        if (parentField != null) {
                            childParentMapping.put(parentField.getKey(), actionField);
                            parentChildMapping.put(actionField.getKey(), parentField);
                        }
                    }
                }

            }
        } catch (Exception e) {
            LogService.err(getClass().getSimpleName(), e.getMessage(), e);
        }
    }

    /**
     * May stay null; removeFieldView checks for a listener before calling it.
     */
    void setRemoveFieldViewListener(IFieldViewRemoveListener listener) {
        this.removeFieldViewListener = listener;
    }

    /**
     * Set this before calling validateAll or validateFields, since both read it to choose their
     * buckets.
     */
    public void setReturnFieldsAreActivated(boolean returnFieldsAreActivated) {
        this.returnFieldsAreActivated = returnFieldsAreActivated;
    }

    public void setReturnFlagfromListPathBlanket(boolean returnFlagfromListPathBlanket) {
        this.returnFlagfromListPathBlanket = returnFlagfromListPathBlanket;
    }


    @Override
    public void setValuePicker(IValuePicker valuePicker) {
        this.valuePicker = valuePicker;
    }

    @Override
    public boolean validate(String listName, String key) {
        // "return_fields" selects returned views and any other list name selects plain views. The
        // key must be present in the chosen map, since the view found is used directly.
        Map<String, FieldView> fields = "return_fields".compareTo(listName) == 0 ? returnedFieldViews : fieldViews;
        FieldView field = fields.get(key);
        return field.isValid();
    }

    @Override
    public Pair<Boolean, String> validateAll() {
        // Checks plain or returned views first (chosen by the activation flag), then open views,
        // then return-change or change groups. The first invalid view returns false with its
        // entity name. An exception during a check is logged and that field counts as passing.
        Map<String, FieldView> fields = returnFieldsAreActivated ? returnedFieldViews : fieldViews;
        for (Map.Entry<String, FieldView> field : fields.entrySet()) {
            try {
                if (!field.getValue().isValid()) {
                    return new Pair<Boolean, String>(Boolean.FALSE, field.getValue().getFieldEntity().getName());
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        if (openFieldViews != null && openFieldViews.size() > 0) {
            for (Map.Entry<String, FieldView> field : openFieldViews.entrySet()) {
                try {
                    if (!field.getValue().isValid()) {
                        return new Pair<Boolean, String>(Boolean.FALSE, field.getValue().getFieldEntity().getName());
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
        if (returnFieldsAreActivated) {
            if (!returnChangeFieldViews.isEmpty()) {
                for (Map<String, FieldView> entry : returnChangeFieldViews.values()) {
                    for (Map.Entry<String, FieldView> field : entry.entrySet()) {
                        try {
                            if (!field.getValue().isValid()) {
                                return new Pair<Boolean, String>(Boolean.FALSE, field.getValue().getFieldEntity().getName());
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                }
            }
        } else {
            if (!changeFieldViews.isEmpty()) {
                for (Map<String, FieldView> entry : changeFieldViews.values()) {
                    for (Map.Entry<String, FieldView> field : entry.entrySet()) {
                        try {
                            if (!field.getValue().isValid()) {
                                return new Pair<Boolean, String>(Boolean.FALSE, field.getValue().getFieldEntity().getName());
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                }
            }
        }
        return new Pair<Boolean, String>(Boolean.TRUE, null);
    }


    /**
     * Check if fields are ok or not
     * @param key
     * @param returnField
     */
    @Override
    public Pair<Boolean, String> validateFields(String key, boolean returnField) {
        Set<String> fieldKeys = this.fieldKeys.get(key);
        if (fieldKeys == null) {
            return new Pair<Boolean, String>(Boolean.TRUE, null);
        }
        for (String fieldKey : fieldKeys) {
            FieldView view = fieldViews.get(fieldKey);
            if (isReturnFieldsAreActivated() && view == null) {
                view = returnedFieldViews.get(fieldKey);
            }
            if (view == null) {
                view = openFieldViews.get(fieldKey);
            }
            if (view != null) {
                // A return field fails on any invalid value, except when returnField is requested
                // while return mode is off, where only an editable invalid field fails.
                if (view.getFieldEntity() instanceof ActionEntity && ((ActionEntity) view.getFieldEntity()).getIsReturnField()) {
                    if ((returnField && !isReturnFieldsAreActivated()) ? view.getFieldEntity().getIsEditable() && (!view.isValid()) : !view.isValid()) {
                        return new Pair<Boolean, String>(Boolean.FALSE, view.getFieldEntity().getName());
                    }
                } else if (returnField ? view.getFieldEntity().getIsEditable() && (!view.isValid()) : !view.isValid()) {
                    return new Pair<Boolean, String>(Boolean.FALSE, view.getFieldEntity().getName());
                }
            }
        }
        return new Pair<Boolean, String>(Boolean.TRUE, null);
    }

    /**
     * Merges returned values and then plain values, so a plain view wins a shared key. Open views
     * are not included here.
     */
    @Override
    public Map<String, IFieldValue> getFieldValues(boolean isDirty, boolean isValid) {
        Map<String, IFieldValue> fieldKeyValue = new HashMap<String, IFieldValue>();
        fieldKeyValue.putAll(getFieldValues(IActionData.ACTION_FIELDS_FLAG.RETURN_FIELDS, isDirty, isValid));
        fieldKeyValue.putAll(getFieldValues(IActionData.ACTION_FIELDS_FLAG.DEFAULT_FIELDS, isDirty, isValid));
        return fieldKeyValue;
    }

    /**
     * Get field values
     *
     * @return map key value pairs
     */
    @Override
    public Map<String, String> getFieldValuesAsString(boolean dirty, boolean valid) {
        // Merges returned, plain and open strings in that order; a later bucket overwrites an
        // earlier one that shares a key.
        Map<String, String> fieldKeyValue = new HashMap<String, String>();
        fieldKeyValue.putAll(getFieldValuesAsString(IActionData.ACTION_FIELDS_FLAG.RETURN_FIELDS, dirty, valid));
        fieldKeyValue.putAll(getFieldValuesAsString(IActionData.ACTION_FIELDS_FLAG.DEFAULT_FIELDS, dirty, valid));
        fieldKeyValue.putAll(getOpenFieldValuesAsString(dirty, valid));
        return fieldKeyValue;
    }

    /**
     * Any flag other than RETURN_FIELDS selects plain views, with the same dirty and valid filter
     * as the string readers.
     */
    private Map<? extends String, ? extends IFieldValue> getFieldValues(IActionData.ACTION_FIELDS_FLAG flag, boolean dirty, boolean valid) {
        Map<String, IFieldValue> fieldKeyValue = new HashMap<String, IFieldValue>();
        Map<String, FieldView> itemViews = flag.equals(IActionData.ACTION_FIELDS_FLAG.RETURN_FIELDS) ? returnedFieldViews : fieldViews;
        for (Map.Entry<String, FieldView> view : itemViews.entrySet()) {
            if ((dirty && !view.getValue().isDirty()) || (valid && !view.getValue().isValid()))
                continue;
            fieldKeyValue.put(view.getKey(), view.getValue().getFieldValue());
        }
        return fieldKeyValue;
    }

    /**
     * Returns its argument unchanged; setFieldValue passes every value through here before writing
     * it.
     */
    private IFieldValue prepareValue(IFieldValue value) {
        return value;
    }

    /**
     * Modes for enableActionFields; DEFAULT shares its branch with the switch's default case.
     */
    public enum ENABLE_FIELDS {
        NEW_ACTION,
        RETURN_VALUES,
        DEFAULT,
        RETURNED_VALUES
    }
}
