/*
 * Tracks on-screen field views by field key, files their keys into named groups, and holds nested
 * child containers grouped by container type. A field view enters through addFieldView, which
 * files its key under "all_fields" and, when they apply, "required_fields" and "filtered_fields".
 * For entity list fields whose source entity matches filterByEntityId, addFieldView also hooks
 * this container as the value-change listener. When such a field changes, the selected reference
 * id decides which filtered fields are shown and lets the subclass update its actions. Value
 * collection and validation check this container's own field views first and then go into its
 * child containers. Subclasses define how changes are applied, how a scan fills values, and how
 * actions follow the active id.
 */
package com.drarovo.ui.widgets.containers;

import android.content.Context;
import android.util.Pair;
import android.view.View;

import com.drarovo.core.containers.EntityContainerChanges;
import com.drarovo.core.containers.entities.EntityContainer;
import com.drarovo.core.utils.IValueMapper;
import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.data.model.EmailData;
import com.drarovo.sdk.constants.CategoryFieldTypes;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.Field;
import com.drarovo.sdk.data.dao.Scan;
import com.drarovo.sdk.data.dao.Status;
import com.drarovo.sdk.data.dto.ReferenceId;
import com.drarovo.sdk.data.interfaces.IField;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.EntityManager;
import com.drarovo.ui.fragments.IIntentChooser;
import com.drarovo.ui.fragments.IValuePicker;
import com.drarovo.ui.widgets.containers.entities.UIFieldTypes;
import com.drarovo.ui.widgets.containers.interfaces.containers.IEntityUIContainer;
import com.drarovo.ui.widgets.containers.interfaces.containers.IUIFieldContainer;
import com.drarovo.ui.widgets.containers.interfaces.fields.IFieldViewAddListener;
import com.drarovo.ui.widgets.containers.interfaces.fields.IFieldViewRemoveListener;
import com.drarovo.ui.widgets.fields.CreatedAtField;
import com.drarovo.ui.widgets.fields.FieldView;
import com.drarovo.ui.widgets.fields.StatusField;
import com.drarovo.ui.widgets.fields.UpdatedAtField;
import com.drarovo.ui.widgets.fields.impl.FieldEntity;
import com.drarovo.ui.widgets.fields.interfaces.IEntityValueChangeListener;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;
import com.drarovo.ui.widgets.fields.utils.FieldUIUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts both as the container and as the listener for its own entity list fields, so one object
 * receives a selection change and updates the visibility of the fields it holds.
 */
public abstract class AbstractEntityUIContainer<T> extends EntityContainer<T> implements IEntityUIContainer, IEntityValueChangeListener {
    private static final String TAG = "AbstractEntityUIContainer";
    /**
     * Keyed by the field entity's key; adding a second view with the same key replaces the first
     * here, while the key stays only once in each group set.
     */
    protected final Map<String, FieldView> fieldViews;
    /**
     * Field keys organized by groups
     */
    private final Map<String, Set<String>> fieldKeys;
    /**
     * Child containers keyed first by their getType() value and then by the key given to
     * putContainer, which also records that key in fieldKeys under a group derived from the type.
     */
    final Map<String, Map<String, IUIFieldContainer>> childContainers;
    private IFieldViewAddListener addFieldViewListener;
    private IFieldViewRemoveListener removeFieldViewListener;
    private IValuePicker valuePicker;
    private IIntentChooser intentChooser;
    /**
     * Compared with a list field's source entity id in hasEntityListener; while it is null, no
     * field gets this container as its listener.
     */
    private String filterByEntityId; // Entity id whose value will be used to filter fields in this container.
    /**
     * Package-visible so classes in the same package can set it; this class only returns it
     * through getFilterByEntityObject.
     */
    String filterByEntityObject;

    private Context context;
    /**
     * Will be true when the item needs to populate default value
     */
    boolean isNewItem;

    /**
     * Creates the empty maps and then registers this object with the inherited
     * setValueChangedListener, so that registration never sees uninitialised maps.
     */
    protected AbstractEntityUIContainer(Context context) {
        this.context = context;
        fieldViews = new HashMap<>();
        fieldKeys = new HashMap<>();
        childContainers = new HashMap<>();
        this.setValueChangedListener(this);
    }

    // package method
    AbstractEntityUIContainer(Context context, Entity entity) {
        // Chains first so the maps and the listener registration are in place before the entity is
        // applied.
        this(context);
        if (entity != null) {
            // The filter id is taken from the entity before setEntity is called, so any field view
            // added from then on is checked against it.
            filterByEntityId = entity.getFilterFieldsBy();
            setEntity(entity);
        }
    }

    /**
     * Empties a group's key set in place rather than removing it, so the group entry stays in
     * fieldKeys; a group that was never created is ignored.
     */
    private void clearFieldKey(String key) {
        Set<String> keys = fieldKeys.get(key);
        if (keys != null) {
            keys.clear();
        }
    }

    abstract public void applyChanges(EntityContainerChanges entityContainerChanges);

    private IFieldViewAddListener getAddFieldViewListener() {
        return addFieldViewListener;
    }

    /**
     * Merges the string values of every child container of one type into one map; when several
     * children share a key, the last one iterated wins, and HashMap order leaves that unspecified.
     * A missing or empty type gives an empty map.
     */
    private Map<String, String> getFieldValuesAsStringForContainers(String childContainerType, boolean dirtyOnly,
                                                                    boolean validOnly) {
        Map<String, String> values = new HashMap<>();
        Map<String, IUIFieldContainer> containers = childContainers.get(childContainerType);
        if (containers != null && !containers.isEmpty()) {
            for (IUIFieldContainer childContainer : containers.values()) {
                values.putAll(childContainer.getFieldValuesAsString(dirtyOnly, validOnly));
            }
        }
        return values;
    }

    /**
     * Same merge as the string version, but it keeps the IFieldValue objects and passes both
     * filters through to each child.
     */
    private Map<String, IFieldValue> getFieldValuesForContainers(String childContainerType, boolean dirtyOnly,
                                                                 boolean validOnly) {
        Map<String, IFieldValue> values = new HashMap<>();
        Map<String, IUIFieldContainer> containers = childContainers.get(childContainerType);
        if (containers != null && !containers.isEmpty()) {
            for (IUIFieldContainer childContainer : containers.values()) {
                values.putAll(childContainer.getFieldValues(dirtyOnly, validOnly));
            }
        }
        return values;
    }

    private IFieldViewRemoveListener getRemoveFieldViewListener() {
        return removeFieldViewListener;
    }

    /**
     * Unfiltered merge of child values via getFieldValues(), used by the no-argument
     * getFieldValues.
     */
    private Map<? extends String, ? extends IFieldValue> getValuesForContainers(String childContainerType) {
        Map<String, IFieldValue> values = new HashMap<>();
        Map<String, IUIFieldContainer> containers = childContainers.get(childContainerType);
        if (containers != null && !containers.isEmpty()) {
            for (IUIFieldContainer childContainer : containers.values()) {
                values.putAll(childContainer.getFieldValues());
            }
        }
        return values;
    }

    abstract public void populateFieldValues(Scan entity);

    protected abstract void updateActionsVisibility(String activeScanParentId);

    /**
     * Only EntityListField and MultipleEntityListField types qualify, and only when their source
     * entity id equals filterByEntityId exactly; with filter "12", a source of "12" gives true and
     * "13" gives false.
     */
    private boolean hasEntityListener(Field fieldEntity) {
        if (fieldEntity.getType().compareTo("EntityListField") == 0
                || fieldEntity.getType().compareTo("MultipleEntityListField") == 0) {
            if (filterByEntityId == null) return false;
            return filterByEntityId.compareTo(fieldEntity.getSourceEntityId()) == 0;
        }
        return false;
    }

    /**
     * Creates the group's set on first use; LinkedHashSet drops duplicate keys and keeps insertion
     * order, so validateFields checks a group in the order its fields were added.
     */
    private void putFieldKey(String groupType, String key) {
        Set<String> keys = fieldKeys.get(groupType);
        if (keys == null) {
            keys = new LinkedHashSet<>();
            fieldKeys.put(groupType, keys);
        }
        keys.add(key);
    }

    /**
     * Does nothing when the group or the key is absent.
     */
    private void removeFieldKey(String groupType, String key) {
        Set<String> keys = fieldKeys.get(groupType);
        if (keys != null) {
            keys.remove(key);
        }
    }

    /**
     * Unknown keys are skipped silently, so populateFieldValues can pass keys that have no view
     * here.
     */
    private void setFieldDirty(String key, boolean set) {
        if (fieldViews.get(key) != null)
            fieldViews.get(key).setDirty(set);
    }

    /**
     * Nothing happens when there are no filtered fields or the id is null. Fields shown for the id
     * are set VISIBLE; all others are set to GONE.
     */
    private void setFilteredFieldsVisibility(String id) {
        // The group check comes first, so a null id returns only when filtered fields exist; with
        // no filtered fields the id is never looked at.
        if (fieldKeys.get("filtered_fields") != null && !fieldKeys.get("filtered_fields").isEmpty()) {
            if (id == null) {
                return; // Nothing to do here.
            }
            // Each filtered key needs a registered view, since getFieldView's result is used
            // without a null check; removeFieldView drops keys from this group too, which keeps
            // the two in step.
            for (String key : fieldKeys.get("filtered_fields")) {
                FieldView fieldView = this.getFieldView(key);
                if (FieldUIUtils.isVisible((IField) fieldView.getFieldEntity().getEntity(), id)) {
                    fieldView.setVisibility(View.VISIBLE);
                } else {
                    fieldView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public boolean addFieldView(FieldView fieldView) {
        // The view's field entity must be a FieldEntity, because this cast is needed for the key,
        // the required flag and the underlying Field.
        FieldEntity fieldEntity = (FieldEntity) fieldView.getFieldEntity();
        final String key = fieldEntity.getKey();
        fieldViews.put(key, fieldView);

        // Every view's key goes into all_fields, which removeAllFields and removeFieldView later
        // clear.
        putFieldKey("all_fields", key);

        if (fieldEntity.getIsRequired()) {
            putFieldKey("required_fields", key);
        }

        // Fields not shown on every filter entity object get their visibility decided later by
        // setFilteredFieldsVisibility when a listened list field changes.
        if (!fieldEntity.getEntity().getShowOnAllFilterEntityObjects()) {
            putFieldKey("filtered_fields", key);
        }

        // Only list fields pointing at the filter entity report back, through
        // onEntityValueChanged.
        if (hasEntityListener(fieldEntity.getEntity()) ) {
            fieldView.setEntityValueChangeListener(this);
        }

        // The outside listener is told last, after all indexes are updated, so it already sees the
        // view as registered; the method always returns true.
        if (getAddFieldViewListener() != null) {
            getAddFieldViewListener().onAddFieldView(fieldView);
        }
        return true;
    }

    @Override
    public Set<String> getChildrenKeys(String groupType) {
        // Returns the live set, or null for a group that was never created; changing the returned
        // set changes this container's index.
        return fieldKeys.get(groupType);
    }

    @Override
    public IUIFieldContainer getContainer(String groupType, String key) {
        // Returns null when the group is missing or empty or the key is absent; any exception is
        // logged and null is returned.
        try {
            final Map<String, IUIFieldContainer> containers = childContainers.get(groupType);
            if (containers != null && !containers.isEmpty()) {
                return containers.get(key);
            }
        } catch (Exception e) {
            LogService.err(TAG, e.getMessage(), e);
        }
        return null;
    }

    @Override
    public Map<String, Map<String, IUIFieldContainer>> getContainers() {
        // Returns the live nested map, not a copy.
        return childContainers;
    }

    protected Context getContext() {
        return context;
    }

    /**
     * Returns the value of the first view whose type matches the StatusField name, ignoring case,
     * cast to Status; with several status views, HashMap order decides which one, and null means
     * none was found.
     */
    public Status getCurrentStatus() {
        if (fieldViews != null) {
            Set<String> keySet = fieldViews.keySet();
            for (String key : keySet) {
                if (fieldViews.get(key) != null) {
                    String type = fieldViews.get(key).getType();
                    if (type.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.StatusField.toString())) {
                        return (Status) fieldViews.get(key).getValue();
                    }
                }
            }
        }

        return null;
    }

    @Override
    public EmailData getEmailData() {
        // Returns null at this level.
        return null;
    }

    @Override
    public String getEntitySourceId() {
        // Null until an entity has been set on the base container.
        if (getEntity() != null) {
            return getEntity().getId();
        }
        return null;
    }

    @Override
    public IFieldValue getFieldValue(String key) {
        // Null for a key with no registered view.
        if (fieldViews.get(key) != null) {
            return fieldViews.get(key).getFieldValue();
        } else {
            return null;
        }
    }

    @Override
    public Map<String, IFieldValue> getFieldValues() {
        // Collects every own view's value unfiltered; appreciation container values are added
        // afterwards with putAll, so they overwrite own values on a shared key.
        Map<String, IFieldValue> values = new HashMap<>();
        for (Map.Entry<String, FieldView> entry : fieldViews.entrySet()) {
            values.put(entry.getKey(), entry.getValue().getFieldValue());
        }
        // hasContainers is true if any container type exists, even with no appreciation
        // containers; the helper then just returns an empty map.
        if (hasContainers()) {
            final Map<? extends String, ? extends IFieldValue> appreciationValues = getValuesForContainers
                    ("appreciation_containers");
            values.putAll(appreciationValues);
        }
        return values;
    }

    @Override
    public Map<String, String> getFieldValuesAsString(boolean dirtyOnly, boolean validOnly) {
        Map<String, String> values = new HashMap<>();
        for (Map.Entry<String, FieldView> entry : fieldViews.entrySet()) {
            // && binds tighter than ||, so the two filters are independent: with dirtyOnly true
            // and validOnly false, a clean field is skipped and a dirty invalid field is kept.
            if (dirtyOnly && !entry.getValue().isDirty() || (validOnly && !entry.getValue().isValid())) {
                continue;
            }
            values.put(entry.getKey(), entry.getValue().getValueAsString());
        }
        // Children are asked with dirtyOnly false while validOnly is passed on; depreciation
        // values are added after appreciation values, so depreciation wins on a shared key.
        if (hasContainers()) {
            final Map<String, String> appreciationValues = getFieldValuesAsStringForContainers
                    ("appreciation_containers", false, validOnly);
            values.putAll(appreciationValues);
            final Map<String, String> depreciationValues = getFieldValuesAsStringForContainers
                    ("depreciation_containers", false, validOnly);
            values.putAll(depreciationValues);
        }
        return values;
    }

    @Override
    public FieldView getFieldView(String key) {
        // Same result as a plain map lookup: null for an unknown key.
        if (fieldViews.get(key) != null) {
            return fieldViews.get(key);
        } else {
            return null;
        }
    }

    @Override
    public Map<String, Set<String>> getFieldViewKeys() {
        // Returns the live group map, including the groups filled by putContainer.
        return fieldKeys;
    }

    @Override
    public Map<String, FieldView> getFieldViews() {
        return fieldViews;
    }

    public String getFilterByEntityId() {
        return filterByEntityId;
    }

    public String getFilterByEntityObject() {
        return filterByEntityObject;
    }

    @Override
    public IIntentChooser getIntentChooser() {
        return intentChooser;
    }

    @Override
    public String getType() {
        // A putContainer that groups by getType, as this class's does, files this container under
        // this name.
        return "action_containers";
    }

    /**
     * Collects the titles of views that are visible, required and invalid, so fields hidden with
     * GONE by the filter are never reported; the order follows the HashMap.
     */
    public List<String> getInvalidFields(boolean validateAll) {
        List<String> invalidFields = new ArrayList<>();
        if (fieldViews != null && !fieldViews.isEmpty()) {
            Set<String> keySet = fieldViews.keySet();
            for (String key : keySet) {
                FieldView fieldView = fieldViews.get(key);
                if (fieldView != null && fieldView.getVisibility() == View.VISIBLE
                        && fieldView.isFieldRequired() && !fieldView.isValid()) {
                    invalidFields.add(fieldView.getTitleVal());
                }
            }
        }
        return invalidFields;
    }

    @Override
    public IValuePicker getValuePicker() {
        return valuePicker;
    }

    @Override
    public boolean hasContainers() {
        // True once any container type has an entry; removeContainer leaves an emptied type map in
        // place, so the answer stays true after removals.
        return !childContainers.isEmpty();
    }

    /**
     * CreatedAt and UpdatedAt views are excluded, so their dirtiness alone does not count; child
     * containers are not checked.
     */
    public boolean hasDirtyFields() {
        for (Map.Entry<String, FieldView> entry : fieldViews.entrySet()) {
            if (entry.getValue() != null && entry.getValue().isDirty() &&
                    (!(entry.getValue() instanceof CreatedAtField)) &&
                    (!(entry.getValue() instanceof UpdatedAtField))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasFields() {
        // True once any group has been created, even if its set has since been emptied, because
        // clearFieldKey and removeFieldKey keep group entries.
        return !fieldKeys.isEmpty();
    }

    @Override
    public boolean hasIntentChooser() {
        // Reports true even before setIntentChooser has been called, so getIntentChooser can still
        // return null.
        return true;
    }

    @Override
    public boolean hasActionRunSupport() {
        return true;
    }

    @Override
    public boolean hasValuePicker() {
        return valuePicker != null;
    }

    @Override
    public void onEntityValueChanged(FieldView fieldView, IFieldValue fieldValue) {
        // The changed value must hold a ReferenceId; a null id leaves field visibility as it is
        // but is still passed to updateActionsVisibility.
        ReferenceId referenceId = (ReferenceId) fieldValue.getValue();
        setFilteredFieldsVisibility(referenceId.id);
        this.updateActionsVisibility(referenceId.id);
    }

    /**
     * Populate field values, optionally marking them as dirty.
     *
     * @param values  the values
     * @param isDirty whether the populated fields are marked as dirty
     */
    public void populateFieldValues(Map<String, IFieldValue> values, boolean isDirty) {
        // Each entry is set on its own; a failure is logged and the loop goes on. Unknown keys are
        // skipped, and a false isDirty never clears an existing dirty flag.
        for (Map.Entry<String, IFieldValue> entry : values.entrySet()) {
            try {
                setFieldValue(entry.getKey(), entry.getValue());
                if (isDirty)
                    setFieldDirty(entry.getKey(), isDirty);
            } catch (Exception e) {
                LogService.err(TAG, e.getMessage(), e);
            }
        }
    }

    @Override
    public boolean putContainer(String key, IUIFieldContainer uiFieldContainer) {
        // The type's map is created with a small capacity on first use and stored back; putting
        // the same key again under the same type replaces the earlier container.
        Map<String, IUIFieldContainer> containerMap = childContainers.get(uiFieldContainer.getType());
        if (containerMap == null) {
            containerMap = new HashMap<>(5);
        }
        containerMap.put(key, uiFieldContainer);
        childContainers.put(uiFieldContainer.getType(), containerMap);
        // validateFields skips keys with no field view, so container keys recorded in a group pass
        // its own-field check there.
        putFieldKey(UIFieldTypes.getTypeForContainer(uiFieldContainer.getType()), key);
        return true;
    }

    /**
     * Child containers are kept, and the remove listener is not notified, unlike in
     * removeFieldView.
     */
    protected void removeAllFields() {
        // The field groups are cleared; container keys in other groups stay.
        fieldViews.clear();
        clearFieldKey("all_fields");
        clearFieldKey("required_fields");
        clearFieldKey("filtered_fields");
    }

    /**
     * Removes only the entry from the type's map; any exception is logged and ignored.
     */
    void removeContainer(String groupType, String key) {
        try {
            final Map<String, IUIFieldContainer> containers = childContainers.get(groupType);
            if (containers != null && !containers.isEmpty()) {
                containers.remove(key);
            }
        } catch (Exception e) {
            LogService.err(TAG, e.getMessage(), e);
        }
    }

    @Override
    public boolean removeFieldView(FieldView fieldView) {
        // Removes by the view's key, so if another view replaced it under that key, the
        // replacement is the one dropped; the listener is told afterwards, and the method always
        // returns true.
        fieldViews.remove(fieldView.getFieldEntity().getKey());
        removeFieldKey("all_fields", fieldView.getFieldEntity().getKey());
        removeFieldKey("required_fields", fieldView.getFieldEntity().getKey());
        removeFieldKey("filtered_fields", fieldView.getFieldEntity().getKey());
        if (getRemoveFieldViewListener() != null) {
            getRemoveFieldViewListener().onRemoveFieldView(fieldView);
        }
        return true;
    }

    /**
     * Maps null through IValueMapper for the field's type to get an empty value of the matching
     * kind; unknown keys do nothing.
     */
    public void resetField(String key) {
        FieldView fieldView = fieldViews.get(key);
        if (fieldView != null) {
            fieldView.setFieldValue(IValueMapper.getFieldValue(fieldView.getFieldEntity().getType(), null), true);
        }
    }

    /**
     * Gets the entity's field definitions from EntityManager; status fields are handled
     * separately, and every other field excluded from replication is reset to an empty value.
     */
    public void resetUnreplicableFields(String entityId) {
        // Fields excluded from replication are reset; the status field falls back to the entity's default status.
        try {
            List<Field> allFields = EntityManager.getAllFieldsForEntity(entityId);
            for (Field field : allFields) {
                if (field.getType().contentEquals("StatusField")) {
                    // The view under a status field's key must be a StatusField or absent.
                    StatusField statusField = (StatusField) this.fieldViews.get(field.getKey());
                    // The default status is used only when the status is not replicated and the
                    // entity has a non-empty default status map; "id" and "name" are read from it,
                    // and entityId must be numeric, as "42" becomes 42, because a
                    // NumberFormatException is not caught here.
                    if ((!field.getIncludeInReplication()) && (entity.getDefaultStatus() != null) && (entity.getDefaultStatus().size() > 0) && statusField != null) {
                        String statusId = entity.getDefaultStatus().get("id");
                        String statusName = entity.getDefaultStatus().get("name");
                        statusField.updateFieldValue(new Status(0L, statusId, statusName, Integer.parseInt(entityId)));
                        // Marked dirty so that hasDirtyFields reports the new status.
                        statusField.setDirty(true);
                    }
                    // A replicated status is set back to its own value and the UI is redrawn from
                    // it.
                    if (field.getIncludeInReplication() && statusField != null) {
                        statusField.setValue(statusField.getValue());
                        statusField.updateUIValue();
                    }
                } else {
                    if (!(field.getIncludeInReplication())) {
                        resetField(field.getKey());
                    }
                }
            }
        } catch (InvalidUserSessionException e) {
            // A session failure stops the loop, so fields after that point keep their values.
            LogService.err(TAG, "could not reset some fields while replicating " + e.getMessage());
        }
    }

    /**
     * Tells each registered view that populating is done; views are visited in HashMap order.
     */
    void sendFieldValuesSetCallback() {
        if (fieldViews != null && fieldViews.size() > 0) {
            Set<Map.Entry<String, FieldView>> fieldsSet = fieldViews.entrySet();
            Iterator<Map.Entry<String, FieldView>> i = fieldsSet.iterator();
            while (i.hasNext()) {
                Map.Entry<String, FieldView> me = i.next();
                me.getValue().onFieldValuesAddedFinish();
            }
        }
    }

    protected void setAddFieldViewListener(IFieldViewAddListener fieldViewListener) {
        addFieldViewListener = fieldViewListener;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    void setFieldLocked(String key, boolean locked) {
        if (fieldViews.get(key) != null) {
            fieldViews.get(key).setLocked(locked);
        }
    }

    /**
     * Does nothing for an unknown key and leaves the dirty flag unchanged.
     */
    void setFieldValue(String key, IFieldValue value) {
        if (fieldViews.get(key) != null) {
            fieldViews.get(key).setFieldValue(value, true);
        }
    }

    /**
     * Turns the string into a typed value with IValueMapper, based on the field's type, before
     * setting it.
     */
    public void setFieldValue(String key, String value) {
        if (fieldViews.get(key) != null) {
            FieldView fieldView = fieldViews.get(key);
            fieldView.setFieldValue(IValueMapper.getFieldValue(fieldView.getFieldEntity().getType(), value), true);
        }

    }

    /**
     * @param key       key associated with the field whose value needs to be set.
     * @param value     the value to be set.
     * @param isDefault specified that this is a default field value
     */
    void setFieldValue(String key, IFieldValue value, boolean isDefault) {
        // Passes the container's isNewItem flag along with isDefault, so the view gets both to
        // handle default values.
        if (fieldViews.get(key) != null) {
            fieldViews.get(key).setFieldValue(value, true, isDefault, isNewItem);
        }
    }

    /**
     * Same conversion as the public string setter, then marks the field dirty so it passes a
     * dirtyOnly filter.
     */
    void setFieldValueWithDirty(String key, String value) {
        if (fieldViews.get(key) != null) {
            FieldView fieldView = fieldViews.get(key);
            fieldView.setFieldValue(IValueMapper.getFieldValue(fieldView.getFieldEntity().getType(), value), true);
            fieldView.setDirty(true);
        }
    }

    public void setFilterByEntityId(String filterByEntityId) {
        this.filterByEntityId = filterByEntityId;
    }

    @Override
    public void setIntentChooser(IIntentChooser intentChooser) {
        this.intentChooser = intentChooser;
    }

    protected void setRemoveFieldViewListener(IFieldViewRemoveListener fieldViewListener) {
        removeFieldViewListener = fieldViewListener;
    }

    @Override
    public void setValuePicker(IValuePicker valuePicker) {
        this.valuePicker = valuePicker;
    }

    @Override
    public boolean validate(String groupType, String key) {
        // The key must have a registered view, because the lookup result is used without a null
        // check.
        return fieldViews.get(key).isValid();
    }

    @Override
    @SuppressWarnings("unchecked")
    public Pair<Boolean, String> validateAll() {
        // Returns false with the name of the first invalid own field in iteration order; an
        // exception from a field is logged and that field counts as passing.
        for (Map.Entry<String, FieldView> entry : fieldViews.entrySet()) {
            try {
                if (!entry.getValue().isValid()) {
                    return new Pair<>(false, entry.getValue().getFieldEntity().getName());
                }
            } catch (Exception e) {
                LogService.err(TAG, e.getMessage(), e);
            }
        }
        if (hasContainers()) {
            // Children of every type are checked, and the first failing child's pair is returned
            // unchanged; if everything passes, the result is (true, null).
            final Collection<Map<String, IUIFieldContainer>> containerMaps = childContainers.values();
            for (Map<String, IUIFieldContainer> containerMap : containerMaps) {
                final Collection<IUIFieldContainer> containers = containerMap.values();
                for (IUIFieldContainer container : containers) {
                    Pair<Boolean, String> nameAndStatus = container.validateAll();
                    if (!nameAndStatus.first) {
                        return nameAndStatus;
                    }
                }
            }
        }
        return new Pair<>(true, null);
    }

    /**
     * Validates fields
     *
     * @param containerGroup the container group name
     * @return false if any of the field fails to pass validation else returns true
     */
    @SuppressWarnings("unchecked")
    @Override
    public Pair<Boolean, String> validateFields(String containerGroup, boolean required) {
        // Only keys in the named group are checked, in insertion order; keys with no view are
        // skipped, and the required flag is used only when passed to children.
        Set<String> keys = fieldKeys.get(containerGroup);
        if (keys != null && !keys.isEmpty()) {
            for (String key : keys) {
                FieldView fieldView = fieldViews.get(key);
                if (fieldView != null) {
                    if (!fieldView.isValid()) {
                        return new Pair<>(false, fieldView.getFieldEntity().getName());
                    }
                }
            }
        }
        if (hasContainers()) {
            // Every child of every type is asked about the same group, and the first failure is
            // returned as it is.
            final Collection<Map<String, IUIFieldContainer>> containerMaps = childContainers.values();
            for (Map<String, IUIFieldContainer> containerMap : containerMaps) {
                final Collection<IUIFieldContainer> containers = containerMap.values();
                for (IUIFieldContainer container : containers) {
                    final Pair<Boolean, String> nameAndStatus = container.validateFields(containerGroup, required);
                    if (!nameAndStatus.first) {
                        return nameAndStatus;
                    }
                }
            }
        }
        return new Pair<>(true, null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, IUIFieldContainer> getContainers(String groupType) {
        // Returns the live map for the type, or null if no container of that type was ever put.
        return this.childContainers.get(groupType);
    }

    @Override
    public Map<String, IFieldValue> getFieldValues(boolean dirtyOnly, boolean validOnly) {
        Map<String, IFieldValue> values = new HashMap<>();
        for (Map.Entry<String, FieldView> entry : fieldViews.entrySet()) {
            // Same independent filters as getFieldValuesAsString, but here dirtyOnly is also
            // passed to the children; depreciation values go in last and win on shared keys.
            if (dirtyOnly && !entry.getValue().isDirty() || validOnly && !entry.getValue().isValid()) {
                continue;
            }
            values.put(entry.getKey(), entry.getValue().getFieldValue());
        }
        if (hasContainers()) {
            final Map<String, IFieldValue> appreciationValues = getFieldValuesForContainers
                    ("appreciation_containers", dirtyOnly, validOnly);
            values.putAll(appreciationValues);
            final Map<String, IFieldValue> depreciationValues = getFieldValuesForContainers
                    ("depreciation_containers", dirtyOnly, validOnly);
            values.putAll(depreciationValues);
        }
        return values;
    }

}
