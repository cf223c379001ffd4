package com.drarovo.ui.widgets.containers;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.drarovo.R;
import com.drarovo.core.utils.IValueMapper;
import com.drarovo.sdk.data.dao.DepreciationFormField;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.ui.widgets.containers.interfaces.containers.IUIFieldContainer;
import com.drarovo.ui.widgets.fields.FieldView;
import com.drarovo.ui.widgets.fields.exceptions.FieldViewCreateException;
import com.drarovo.ui.widgets.fields.factory.FieldFactory;
import com.drarovo.ui.widgets.fields.impl.DepreciationEntity;
import com.drarovo.ui.widgets.fields.interfaces.IFieldPermission;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;
import com.drarovo.ui.widgets.fields.utils.FieldViewIdGenerator;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * abstract container class for depreciation or appreciation container
 */
public abstract class AbstractMarketValueUIContainer extends RelativeLayout implements IUIFieldContainer, CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private static final String TAG = "AbstractMarketValue";

    private Context context;
    private final LayoutInflater layoutInflater;
    TextView label;
    private EntityObject entityObject;
    SwitchCompat toggle;
    Button button;
    private RelativeLayout fieldsContainer;
    private boolean enabled;
    private boolean isActive;
    private boolean formFieldsAreAdded;
    private RelativeLayout headerLayout;
    IFieldPermission.FieldPermissionLevel permissionLevel;

     // fieldKey -> FieldView/IFieldValue
    private Map<String, FieldView> containerFields;
    private Map<String, Set<String>> fieldKeys;

    public AbstractMarketValueUIContainer(Context context) {
        super(context);
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        init();
    }

    public AbstractMarketValueUIContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        init();
    }

    public AbstractMarketValueUIContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        init();
    }

    /**
     * Stores isActive as text under the subclass flag key, for example "object_appreciation" ->
     * "false".
     */
    private void addFlag(Map<String, String> map) {
        String flag = getFlag();
        Boolean isActive = this.isActive;
        String string = isActive.toString();
        map.put(flag, string);
    }

    private void addFormFields() {
        List<DepreciationFormField> fields = getContainerFields();
        int lastId = 0;
        final FieldFactory factory = new FieldFactory();
        FieldView fieldView;
        for (DepreciationFormField field : fields) {
            int viewId = FieldViewIdGenerator.generateCustomViewId();
            try {
                fieldView = factory.getDepreciationFieldView(context, new DepreciationEntity(field));
                fieldView.setId(viewId);
                // Each field is placed below the last field created successfully. The first field
                // gets anchor 0, which RelativeLayout reads as "no anchor", so it sits at the top.
                fieldView.setLayoutParams(createLayoutParams(lastId));
                // a view that failed to be created does not become the anchor of the next one
                lastId = viewId;
                fieldView.setFieldEnabled(true, true);
                if (permissionLevel != null) {
                    fieldView.setPermissionLevel(permissionLevel);
                }
                addFieldView(fieldView);
                fieldView.initializeFields();
            } catch (FieldViewCreateException e) {
                Log.e(TAG, "failed to create fields", e);
            }
        }
        // Values are applied only after every field is registered, because subclasses look fields
        // up by key through containerFields.
        setValues(entityObject);
        onFieldsAdded();
        // Set last, so the fields are built only once: later checks of the toggle just show them
        // again.
        formFieldsAreAdded = true;
    }

    private ViewGroup.LayoutParams createLayoutParams(int lastViewId) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, lastViewId);
        return lp;
    }

    /**
     * get values of fields:
     *
     * @param dirtyOnly if true, return only modified fields
     * @param withValidation if true, make sure that fields are valid
     * @return map of field values
     */
    private Map<String, IFieldValue> getValues(boolean dirtyOnly, boolean withValidation) {
        Map<String, IFieldValue> values = new HashMap<>();
        // An unchecked container reports no values, whatever its fields hold.
        if(!isActive) {
            return values;
        }
        for (Map.Entry<String, FieldView> entry : containerFields.entrySet()) {
            if (dirtyOnly && !entry.getValue().isDirty()) {
                continue;
            }
            if (withValidation && !entry.getValue().isValid()) {
                continue;
            }
            values.put(entry.getKey(), entry.getValue());
        }

        return values;
    }

    /**
     * inflate layout, initialize container layout and fields layout
     */
    private void init() {
        // With attachToRoot true the returned view is this container itself, so the lookups below
        // search the inflated children.
        View v = layoutInflater.inflate(R.layout.asset_app_depreciation, this, true);
        toggle = (SwitchCompat) v.findViewById(R.id.asset_appdep_toggle);
        label = (TextView) v.findViewById(R.id.asset_appdep_label);
        headerLayout = (RelativeLayout) v.findViewById(R.id.header_layout);
        toggle.setOnCheckedChangeListener(this);
        if(permissionLevel == IFieldPermission.FieldPermissionLevel.CAN_VIEW){
            setHeaderBackground(false);
            toggle.setEnabled(false);
        }

        fieldsContainer = (RelativeLayout) v.findViewById(R.id.asset_appdep_fields);
        button = (Button) v.findViewById(R.id.asset_appdep_button);
        // This runs inside the superclass constructor, before subclass field initializers, so
        // subclass fields are not yet set when initializeUI is called.
        initializeUI();

        // These maps are created after initializeUI, so initializeUI must not add or look up
        // fields.
        fieldKeys = new HashMap<>();
        containerFields = new HashMap<>();
    }

    /**
     * Groups keep insertion order, so validateFields reports the first invalid field in the order
     * the fields were added.
     */
    private void putFieldKey(String group, String fieldKey) {
        Set<String> keys = fieldKeys.get(group);
        if (keys == null) {
            keys = new LinkedHashSet<>();
            fieldKeys.put(group, keys);
        }
        keys.add(fieldKey);
    }

    private void setHeaderBackground(boolean enabled) {
        headerLayout.setEnabled(enabled);
        if(!enabled){
            headerLayout.setBackgroundResource(R.drawable.bg_border_on_bottom_disabled);
        }
        else{
            headerLayout.setBackgroundResource(R.drawable.bg_border_on_bottom);
        }
    }

    abstract List<DepreciationFormField> getContainerFields();

    protected abstract String getFlag();

    /**
     * assign actions to views
     */
    abstract void initializeUI();

    /**
     * called after all form fields are added to UI
     */
    protected abstract void onFieldsAdded();

    /**
     * add field view to the layout and collect data
     * @param fieldView created field view
     * @return success status
     */
    @Override
    public boolean addFieldView(FieldView fieldView) {
        // Locking is decided once, when the field is added. setEnabled does not touch fields that
        // were already added.
        if (!enabled) {
            fieldView.setLocked(true);
        }
        fieldsContainer.addView(fieldView);

        String key = fieldView.getFieldEntity().getKey();
        // A second view with the same key replaces the first in the map but stays in the layout.
        // The group sets ignore the duplicate key.
        containerFields.put(key, fieldView);
        putFieldKey("all_fields", key);
        if (fieldView.getFieldEntity().getIsRequired()) {
            putFieldKey("required_fields", key);
        }

        return true;
    }

    @Override
    public boolean removeFieldView(FieldView fieldView) {
        return false;
    }

    EntityObject getEntityObject() {
        return entityObject;
    }

    FieldView getFielView(String fieldKey) {
        return containerFields.get(fieldKey);
    }

    public Set<String> getFieldKeys() {
        return containerFields.keySet();
    }

    String getFieldType(String fieldKey) {
        // Throws NullPointerException if the key does not belong to an added field.
        return containerFields.get(fieldKey).getFieldEntity().getType();
    }

    /**
     * get value of a single field
     *
     * @param key field key
     * @return field value, or null if the field doesn't exist in the container
     */
    @Override
    public IFieldValue getFieldValue(String key) {
        FieldView fieldView = containerFields.get(key);
        return fieldView != null ? fieldView.getFieldValue() : null;
    }

    /**
     * Returns the value as a string representation of the Container field with the specified key.
     *
     * @param key the key of the field whose value representation is to be returned.
     * @return the value of the specified field as a string, or null if the corresponding field
     * doesn't exist in the container.
     */
    @Override
    public String getFieldValueAsString(String key) {
        FieldView fieldView = containerFields.get(key);
        // Returns null for an unknown key. For a known key the field value is expected to be
        // non-null.
        return fieldView != null ? fieldView.getFieldValue().getValueAsString() : null;
    }

    /**
     * get fields for current group
     *
     * @return field key value pairs
     */
    @Override
    public Map<String, IFieldValue> getFieldValues() {
        return getValues(false, false);
    }

    /**
     * get fields for current group
     * @param dirtyOnly get only dirty fields
     * @param withValidation get only valid fields
     * @return field key value pairs
     */
    @Override
    public Map<String, String> getFieldValuesAsString(boolean dirtyOnly, boolean withValidation) {
        Map<String, String> values = new HashMap<>();
        if(isActive) {
            for (Map.Entry<String, FieldView> entry : containerFields.entrySet()) {
                if (dirtyOnly && !entry.getValue().isDirty()) {
                    continue;
                }
                if (withValidation && !entry.getValue().isValid()) {
                    continue;
                }
                values.put(entry.getKey(), entry.getValue().getValueAsString());
            }

            if (dirtyOnly && !values.isEmpty()) {
                addFlag(values);
            }
        }

        // The flag entry is always present, even when the container is inactive or no field
        // qualifies.
        addFlag(values);

        return values;
    }

    /**
     * get single field view for current group
     *
     * @param key field key
     * @return FieldView object
     */
    @Override
    public FieldView getFieldView(String key) {
        return containerFields != null ? containerFields.get(key) : null;
    }

    /**
     * @return all field view models of the given container
     */
    @Override
    public Map<String, FieldView> getFieldViews() {
        return containerFields;
    }

    public IFieldPermission.FieldPermissionLevel getPermissionLevel() {
        return permissionLevel;
    }

    /**
     * checks the collected field keys of the container
     * @return true if field keys are collected
     */
    @Override
    public boolean hasFields() {
        return !fieldKeys.isEmpty();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isActive follows the switch. The read and validate methods treat an unchecked container
        // as empty and valid.
        isActive = isChecked;
        if (isChecked) {
            if (formFieldsAreAdded) {
                fieldsContainer.setVisibility(VISIBLE);
            } else {
                // Fields are built lazily on the first check, using whatever entityObject is set
                // at that moment.
                addFormFields();
                fieldsContainer.setVisibility(VISIBLE);
            }
            label.setVisibility(VISIBLE);
        } else {
            // Unchecking only hides the fields. Views and values are kept and reappear on the next
            // check.
            fieldsContainer.setVisibility(GONE);
        }
    }

    void removeFieldColumnsLimit(String fieldKey) {
        try {
            FieldView fieldView = containerFields.get(fieldKey);
            if (fieldView != null) {
                fieldView.setMultiLineField();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract void setValues(EntityObject entityObject);

    /**
     * set the object and update visibility of the fields
     *
     * @param entityObject object to show, may be null
     */
    void setEntityObject(EntityObject entityObject) {
        this.entityObject = entityObject;
        updateFieldsVisibility();
    }

    protected abstract void updateFieldsVisibility();

    /**
     * set value of a single field
     *
     * @param key field key
     * @param fieldValue new value
     */
    void setFieldValue(String key, IFieldValue fieldValue) {
        // The key must belong to an added field, or this throws NullPointerException.
        containerFields.get(key).setFieldValue(fieldValue, true, true);
    }

    public void resetField(String fieldKey) {
        FieldView fieldView = containerFields.get(fieldKey);
        if (fieldView != null) {
            // Resets to the value the mapper produces for null input of the field's type.
            fieldView.setFieldValue(IValueMapper.getFieldValue(fieldView.getFieldEntity().getType(), null), true);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Reapplied so the header background reflects the new enabled state.
        setPermissionLevel(permissionLevel);
    }

    /**
     * check if field is valid
     *
     * @param groupName group name
     * @param fieldKey field key
     * @return boolean flag indicating if field is valid
     */
    @Override
    public boolean validate(String groupName, String fieldKey) {
        FieldView fieldView = containerFields.get(fieldKey);
        // Throws NullPointerException for a key with no field.
        return fieldView.isValid();
    }

    /**
     * check if whole container is valid
     *
     * @return boolean flag and first invalid
     */
    @Override
    public Pair<Boolean, String> validateAll() {
        // An inactive container always counts as valid.
        if(!isActive){
            return new Pair<>(true, null);
        }
        // HashMap order, so the reported first invalid name need not match the display order.
        for (Map.Entry<String, FieldView> entry : containerFields.entrySet()) {
            if (!entry.getValue().isValid()) {
                return new Pair<>(false, entry.getValue().getFieldEntity().getName());
            }
        }
        return new Pair<>(true, null);
    }

    /**
     * check if group of fields is valid
     *
     * @param groupName group name
     * @return boolean flag and first invalid
     */
    @Override
    public Pair<Boolean, String> validateFields(String groupName, boolean allFields) {
        if(!isActive){
            return new Pair<>(true, null);
        }
        Set<String> members = fieldKeys.get(groupName);
        // The only groups filled are "all_fields" and "required_fields". Any other name counts as
        // valid.
        if (members == null) {
            return new Pair<>(true, null);
        }

        for (String fieldKey : members) {
            // Every group member has a view, because addFieldView fills both maps together.
            FieldView fieldView = containerFields.get(fieldKey);
            if (!fieldView.isValid()) {
                return new Pair<>(false, fieldView.getFieldEntity().getName());
            }
        }
        return new Pair<>(true, null);
    }

    @Override
    public Map<String, IFieldValue> getFieldValues(boolean dirtyOnly, boolean withValidation) {
        Map<String, IFieldValue> values = new HashMap<>();
        if(!isActive) {
            return values;
        }
        for (Map.Entry<String, FieldView> entry : containerFields.entrySet()) {
            if (dirtyOnly && !entry.getValue().isDirty()) {
                continue;
            }
            if (withValidation && !entry.getValue().isValid()) {
                continue;
            }
            values.put(entry.getKey(), entry.getValue().getFieldValue());
        }
        return values;
    }

    void setFieldValue(String key, IFieldValue fieldValue, boolean isDirty) {
        containerFields.get(key).setFieldValue(fieldValue, isDirty, true);
    }

    public void setPermissionLevel(IFieldPermission.FieldPermissionLevel permissionLevel) {
        this.permissionLevel = permissionLevel;
        if (permissionLevel == IFieldPermission.FieldPermissionLevel.CAN_VIEW && toggle != null) {
            setHeaderBackground(false);
            toggle.setEnabled(false);
        } else {
            setHeaderBackground(enabled);
            toggle.setEnabled(enabled);
        }
    }
}
