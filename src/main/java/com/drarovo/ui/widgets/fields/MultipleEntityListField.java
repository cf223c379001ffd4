/*
 * A form field view that holds a list of picked entity objects for a reference-to-many field and
 * shows their display names joined by commas. Tapping the text first makes sure the source
 * entity's field metadata is cached, fetching it from the web service if needed, and then opens a
 * value picker. The scanner button goes through an intent chooser first and passes the scanned
 * code on to that picker. Each picker result goes through updateFieldValue, which copies the list,
 * rebuilds the stored ReferenceIdsFieldValue from the ids, refreshes the text, marks the field
 * dirty and notifies a registered listener.
 */
package com.drarovo.ui.widgets.fields;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.core.fields.values.ReferenceIdsFieldValue;
import com.drarovo.core.utils.IValueMapper;
import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.sdk.ApiWebService;
import com.drarovo.sdk.constants.CategoryFieldTypes;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.data.dto.ReferenceId;
import com.drarovo.sdk.data.dto.ReferenceIds;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.webservice.calls.callback.Callback;
import com.drarovo.ui.EntityManager;
import com.drarovo.ui.UiTemplateData;
import com.drarovo.ui.fragments.IValueSetCallback;
import com.drarovo.ui.widgets.MaterialProgressFactory;
import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;
import com.drarovo.ui.widgets.fields.interfaces.IFieldPermission;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValidator;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValueChanged;
import com.drarovo.ui.widgets.fields.validators.EntityListMultiValueValidator;
import com.drarovo.utils.CollectionUtils;
import com.drarovo.utils.DialogFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The field's value is the list of picked objects, and a null list means nothing has been seeded
 * or picked yet. Several methods treat null differently from an empty list.
 */
public class MultipleEntityListField extends FieldView<List<EntityObject>> {

    public MultipleEntityListField(Context context, IFieldEntity fieldEntity, boolean isActionField, boolean multiline) {
        super(context, fieldEntity, isActionField, multiline);
    }

    public MultipleEntityListField(Context context, IFieldEntity fieldEntity) {
        super(context, fieldEntity);
    }

    public MultipleEntityListField(Context context, IFieldEntity fieldEntity, AttributeSet attrs) {
        super(context, fieldEntity, attrs);
    }

    public MultipleEntityListField(Context context, IFieldEntity fieldEntity, AttributeSet attrs, int defStyleAttr) {
        super(context, fieldEntity, attrs, defStyleAttr);
    }

    public MultipleEntityListField(Context context, IFieldEntity fieldEntity, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, fieldEntity, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Kept as a private copy by setFieldVal. While it is null, updateUIValue builds the text from
     * the stored reference ids instead.
     */
    private List<EntityObject> value;
    private TextView multiText;
    private ImageView rightArrow;
    /**
     * Exactly two characters long, because every join below removes the trailing separator by
     * cutting the last two characters.
     */
    private static final String SEPERATPOR = ", ";
    /**
     * Set together with viewFieldKey by setOnfieldValueChangedListener, and sendValueToObserver
     * does nothing unless both are present.
     */
    private IFieldValueChanged iFieldValueChanged;
    private String viewFieldKey;
    private ImageView scanner;

    @Override
    public List<EntityObject> getValue() {
        return value;
    }

    @Override
    public void setValue(List<EntityObject> value) {
        // Copies the list and marks the field dirty, but unlike updateFieldValue it neither
        // refreshes the text nor notifies the listener.
        setFieldVal(value);
        setDirty(true);
    }

    private void setFieldVal(List<EntityObject> value) {
        // A null argument is ignored, so this can never reset value back to null. Copying keeps
        // later changes to the caller's list out of this field.
        if (value != null)
            this.value = new ArrayList<>(value);
    }

    public String getSourceEntityId() {
        return getFieldEntity().getSourceEntityId();
    }

    @Override
    public IFieldValidator getValidator() {
        return new EntityListMultiValueValidator();
    }

    @Override
    public String getValueAsString() {
        return getValuesAsString();
    }

    @Override
    void initUI() {
        // The views found here are used by initializeFields and the other methods, so initUI must
        // run first.
        View.inflate(getContext(), R.layout.ifields_multi_entity_field, this);
        title = this.findViewById(R.id.title);
        multiText = this.findViewById(R.id.multi_text);
        scanner = this.findViewById(R.id.scanner);
        rightArrow = this.findViewById(R.id.right_arrow);
    }

    @Override
    public void initializeFields() {
        // The scanner is made visible only when the social integration settings exist and the
        // display-barcode setting is on.
        if (UiTemplateData.getAllSettings().getSettings().getSocialIntegration() != null && UiTemplateData.getAllSettings().getSettings().getDisplayBarcode()) {
            scanner.setVisibility(VISIBLE);
            scanner.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBarcodeScannerPicker();
                }
            });
        }

        createTitle(title);
        multiText.setOnClickListener(v -> {
            loadEntityMetaData(getFieldEntity().getSourceEntityId());
        });
        scanner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showBarcodeScannerPicker();
            }
        });
        // A marquee only scrolls while the TextView is selected, so setSelected(true) is what
        // starts it.
        multiText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        multiText.setSelected(true);
    }

    /**
     * Matches the source entity in the cached list by case-insensitive id. If it already has
     * fields, the picker opens at once; otherwise it is fetched asynchronously and the picker
     * opens in the callback. If no entity matches, or the session is invalid, nothing opens.
     */
    private void loadEntityMetaData(String sourceEntityId) {
        try {
            List<Entity> allEntities = EntityManager.getAllEntities();
            for (Entity entity : allEntities) {
                if (entity.getId().equalsIgnoreCase(sourceEntityId)) {
                    if (entity.getFields() != null && entity.getFields().size() > 0) {
                        showValuePicker(null);
                        break;
                    } else {
                        ApiWebService.Entities.executeGetEntity(true, sourceEntityId, new Callback<Entity>() {

                            @Override
                            public Context getApplicationContext() {
                                return getContext();
                            }

                            @Override
                            public void onError(String message, int errorCode) {
                                DialogFactory.showError(getApplicationContext(), message);
                            }

                            @Override
                            public void showProgress(boolean enable) {
                                if (enable) {
                                    try {
                                        MaterialProgressFactory.show(getApplicationContext(), "Loading " + EntityManager.getEntityNameById(sourceEntityId
                                        ) + " Details");
                                    } catch (InvalidUserSessionException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    MaterialProgressFactory.hide();
                                }
                            }

                            @Override
                            public void onLoadDone(boolean isCached, Entity entity) {
                                if (entity != null && entity.getId() != null && !TextUtils.isEmpty(entity.getId())) {
                                    int index = -1;
                                    // The loop has no break, so if several cached entities match
                                    // case-insensitively, the last index wins.
                                    for (int i = 0; i < allEntities.size(); i++) {
                                        if (allEntities.get(i).getId().equalsIgnoreCase(entity.getId())) {
                                            index = i;
                                        }
                                    }
                                    // Replacing the cached entry and re-running initEntityFields
                                    // lets the next tap find fields and skip the fetch. The picker
                                    // opens even when the fetch returned no usable entity.
                                    if (index != -1) {
                                        allEntities.set(index, entity);
                                        EntityManager.setAllEntities(allEntities);
                                    }
                                    CategoryFieldTypes.initEntityFields(getContext(), allEntities);
                                }
                                showValuePicker(null);
                            }
                        });
                    }
                    // Stops the scan after the matching entity, whether the picker opened directly
                    // or a fetch was started.
                    break;
                }
            }
        } catch (InvalidUserSessionException e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored reference ids seed the list only while value is still null. Later calls keep the
     * list the user has built, except that an empty list with updateUi set clears it, and only
     * refresh the text when updateUi is set.
     */
    @Override
    public void setFieldValue(IFieldValue fieldValue, boolean updateUi) {
        // The field value is stored before the null check, so passing null clears it without
        // touching the list.
        this.fieldValue = fieldValue;
        if (getFieldValue() == null) {
            return;
        }
        ReferenceIds referenceIds = (ReferenceIds) getFieldValue().getValue();
        // Filtering happens only when a non-empty filter list exists and there are ids to filter.
        if (filteredListIds != null && filteredListIds.size() > 0 && fieldValue != null && !CollectionUtils.isNullOrEmpty(referenceIds))
            referenceIds = getFilteredReferenceIds(referenceIds, filteredListIds);
        // Example: with empty ids, updateUi set and value [a, b], value becomes [] and the text
        // becomes empty. If value is still null, it stays null and the text comes from the stored
        // ids.
        if (referenceIds == null || referenceIds.isEmpty()) {
            if (updateUi) {
                if (this.value != null)
                    setFieldVal(new ArrayList<>());
                updateUIValue();
            }
        } else {
            if (this.value == null) {
                initializeFieldValue(referenceIds);
            }
            if (updateUi)
                updateUIValue();
        }
    }

    /**
     * Keeps the original order, skips null entries and drops ids not in the filter. Example: ids
     * [1, 2, 3] with filter [3, 1] gives [1, 3].
     */
    private ReferenceIds getFilteredReferenceIds(ReferenceIds referenceIds, List<String> filteredListIds) {
        ReferenceIds newReferenceIdsObject = new ReferenceIds();
        for (ReferenceId referenceId : referenceIds) {
            if (referenceId == null)
                continue;
            if (CollectionUtils.stringListContainsString(filteredListIds, referenceId.getId())) {
                newReferenceIdsObject.add(referenceId);
            }
        }
        return newReferenceIdsObject;
    }

    private void initializeFieldValue(ReferenceIds referenceIds) {
        // Starts from a fresh list, so any earlier entries are discarded. Each reference id
        // becomes a new object carrying only its id and display name.
        setFieldVal(new ArrayList<>(referenceIds.size()));
        for (ReferenceId referenceId : referenceIds) {
            EntityObject entityObject = new EntityObject();
            entityObject.setId(referenceId.id);
            entityObject.setDisplayName(referenceId.displayName);
            value.add(entityObject);
        }
        updateUIValue();
    }


    @Override
    public void setMultiLineField() {
        super.setMultiLineField();
        // Assumes the title's parent is a RelativeLayout; any other parent makes this cast throw.
        RelativeLayout box = (RelativeLayout) title.getParent();
        box.setMinimumHeight((int) getResources().getDimension(R.dimen.fv_height));
        multiText.setMaxLines(3);
        multiText.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        multiText.setSingleLine(false);
    }

    @Override
    public void setOnfieldValueChangedListener(IFieldValueChanged iFieldValueChanged, String fieldId) {
        this.iFieldValueChanged = iFieldValueChanged;
        this.viewFieldKey = fieldId;
    }

    @Override
    protected void enableFields(boolean enable) {
        super.setEnabled(enable);
        setPermissionBackground(enable);
        multiText.setEnabled(enable);
        multiText.setTextColor(getTextFieldColor(enable));

        // The arrow shows only while the field is editable, as a hint that it can be tapped.
        if (enable) {
            rightArrow.setVisibility(VISIBLE);
        } else {
            rightArrow.setVisibility(GONE);
        }

    }

    @Override
    public void setUiValue(String uiValue) {
        // Changes only the shown and cached text; the selected list and the stored field value
        // stay as they are.
        multiText.setText(uiValue);
        this.uiValue = uiValue;
    }


    @Override
    public void updateElementsVisibility() {
        // Any other permission level leaves the current enabled state unchanged.
        switch (getPermissionLevel()) {
            case CAN_EDIT:
                enableFields(true);
                break;
            case CAN_VIEW:
                enableFields(false);
                break;
            default:
                break;
        }
    }


    @Override
    public void updateUIValue() {
        StringBuilder stringBuilder = new StringBuilder();
        // This branch reads the stored field value directly, so a field value must be set whenever
        // value is still null.
        if (value == null) {
            ReferenceIds referenceIds = (ReferenceIds) getFieldValue().getValue();
            if (referenceIds != null) {
                for (ReferenceId referenceId : referenceIds) {
                    stringBuilder.append(referenceId.displayName);
                    stringBuilder.append(SEPERATPOR);
                }
            }

            String uiValue = stringBuilder.toString();
            if (!uiValue.isEmpty()) {
                // Removes the trailing separator, for example "A, B, " becomes "A, B".
                uiValue = uiValue.substring(0, uiValue.length() - 2);
            }
            multiText.setText(uiValue);

        } else {

            if (value != null) {
                for (EntityObject entityObject : value) {
                    // Objects with a null or empty display name add nothing, so they leave no
                    // empty slot in the text. Only this branch also caches uiValue.
                    if (entityObject.getDisplayName() != null && !entityObject.getDisplayName().isEmpty()) {
                        stringBuilder.append(entityObject.getDisplayName());
                        stringBuilder.append(SEPERATPOR);
                    }
                }
            }

            String uiValue = stringBuilder.toString();
            if (!uiValue.isEmpty()) {
                uiValue = uiValue.substring(0, uiValue.length() - 2);
            }
            multiText.setText(uiValue);
            this.uiValue = uiValue;

        }

    }

    /**
     * Merges picker results into the current list. Incoming objects whose id already appears
     * (case-insensitively) are dropped, and the rest are appended. Example: value [a] plus
     * incoming [A, b] gives [a, b]. Duplicates inside the incoming list itself are not checked
     * against each other.
     */
    private void addValuesToList(List<EntityObject> entityObjectList) {
        if (this.value == null)
            this.value = new ArrayList<>(entityObjectList);
        else {
            List<EntityObject> listTemp = new ArrayList<>();
            for (EntityObject entityObject : entityObjectList) {
                boolean contains = false;
                for (EntityObject oldEntity : value) {
                    if (entityObject.getId().equalsIgnoreCase(oldEntity.getId())) {
                        contains = true;
                    }
                }
                if (!contains) {
                    listTemp.add(entityObject);
                }
            }
            value.addAll(listTemp);
        }
    }


    @Override
    public void updateFieldValue(List<EntityObject> objectList) {
        // The list is replaced before getReferencedIds runs, so the new ids reflect the picked
        // objects. A null list leaves the old value in place. Because value is non-null here,
        // setFieldValue does not reseed it from these id-only references.
        setFieldVal(objectList);
        if (getFieldValue() == null) {
            setFieldValue(new ReferenceIdsFieldValue(getReferencedIds()), false);
        } else {
            setFieldValue(new ReferenceIdsFieldValue(getReferencedIds()), true);
        }
        updateUIValue();
        setDirty(true);
        sendValueToObserver();
    }

    private void sendValueToObserver() {
        // Needs a listener, a list and a key; otherwise it only logs and returns.
        if (iFieldValueChanged == null || getValue() == null || TextUtils.isEmpty(viewFieldKey)) {
            LogService.err("FieldView", "Trying to user null values");
            return;
        }
        List<EntityObject> value = getValue();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < value.size(); i++) {
            // Each part is the object's own value for the key field, converted to a string.
            // Objects without one still add a separator, for example "x, , y".
            stringBuilder.append(TextUtils.isEmpty(getValueForObject(value.get(i))) ? "" : getValueForObject(value.get(i))).append(SEPERATPOR);
        }
        String valueStr = stringBuilder.toString();
        if (!valueStr.isEmpty())
            valueStr = valueStr.substring(0, valueStr.length() - 2);
        iFieldValueChanged.onFieldValueChanged(valueStr);
    }


    private String getValueForObject(EntityObject entityObject) {
        if (entityObject == null)
            return null;
        // Converts the object's raw value for viewFieldKey using the type of that field on
        // entityKey. A session error is logged and null is returned.
        Object oldValue = entityObject.getFieldValue(viewFieldKey);
        String stringValue = null;
        try {
            IFieldValue iFieldValue = IValueMapper.getFieldValue(EntityManager.getEntityFieldByKey(entityKey, viewFieldKey).getType(), oldValue);
            stringValue = iFieldValue.getValueAsString();
        } catch (InvalidUserSessionException e) {
            LogService.err("FieldView", e.getMessage());
        }
        return stringValue;
    }

    private void showBarcodeScannerPicker() {
        // Scanning is allowed only for an enabled field at edit level. A null permission level is
        // not blocked.
        if (!isFieldEnabled()) {
            return;
        }

        if (getPermissionLevel() != null && getPermissionLevel().compareTo(IFieldPermission.FieldPermissionLevel.CAN_EDIT) != 0) {
            return;
        }


        // Both the form container and the action container are checked in turn, so each one that
        // has a chooser starts its own scan.
        if (getContainer() != null && getContainer().hasIntentChooser() && getContainer().getIntentChooser() != null) {
            String entityType = getFieldEntity().getType();
            getContainer().getIntentChooser().startIntent(entityType, getFieldKey(), new IValueSetCallback<String>() {
                @Override
                public void setValue(String newValue) {
                    showValuePicker(newValue);
                }
            });
        }

        if (getActionUIContainer() != null && getActionUIContainer().hasIntentChooser() && getActionUIContainer().getIntentChooser() != null) {
            String entityType = getFieldEntity().getType();
            getActionUIContainer().getIntentChooser().startIntent(entityType, getFieldKey(), new IValueSetCallback<String>() {
                @Override
                public void setValue(String newValue) {
                    showValuePicker(newValue);
                }
            });
        }


    }

    private void showValuePicker(String scanningCode) {
        if (!isFieldEnabled()) {
            return;
        }

        if (getPermissionLevel() != null && getPermissionLevel().compareTo(IFieldPermission.FieldPermissionLevel.CAN_EDIT) != 0) {
            return;
        }


        // Stays null when there is neither a scanned code nor a filter, and the picker then gets
        // no defaults.
        HashMap<String, String> defaultValues = null;
        if (!TextUtils.isEmpty(scanningCode)) {
            defaultValues = new HashMap<>();
            defaultValues.put("SCANNED_BARCODE", scanningCode);
        }

        if (this.filteredListIds != null && this.filteredListIds.size() > 0) {
            // The filter is passed as the list's toString text under a fixed key.
            String filteredIdsCSV = this.filteredListIds.toString();
            if (defaultValues == null) {
                defaultValues = new HashMap<>();
            }
            defaultValues.put("FILTERED_IDS_LIST", filteredIdsCSV);
        }

        if (getContainer() != null && getContainer().hasValuePicker()) {
            String entityType = getFieldEntity().getType();
            String entityId = getFieldEntity().getSourceEntityId();
            getContainer().getValuePicker().showValuePicker(getFieldEntity(), entityId, getFieldValue(), defaultValues, true, new IValueSetCallback<List<EntityObject>>() {
                @Override
                public void setValue(List<EntityObject> value) {
                    // A scan adds to the existing selection, while a normal pick replaces it.
                    // Example: value [a] plus a scan result [b] gives [a, b], but a normal pick of
                    // [b] gives [b].
                    if (!TextUtils.isEmpty(scanningCode)) {
                        addValuesToList(value);
                        updateFieldValue(MultipleEntityListField.this.value);
                    } else {
                        updateFieldValue(value);
                    }
                }
            });
        }

        if (getActionUIContainer() != null && getActionUIContainer().hasValuePicker()) {
            String entityId = getFieldEntity().getSourceEntityId();
            // Only the action container's picker gets the parent value, added to the same defaults
            // map.
            if (getParentF() != null) {
                if (defaultValues == null) {
                    defaultValues = new HashMap<>();
                }
                defaultValues.put("parent_value", getParentF());
            }
            getActionUIContainer().getValuePicker().showValuePicker(getFieldEntity(), entityId, getFieldValue(), defaultValues, true, new IValueSetCallback<List<EntityObject>>() {
                @Override
                public void setValue(List<EntityObject> value) {
                    LogService.log("FieldView", "MULTI" + String.valueOf(MultipleEntityListField.this.value));
                    if (!TextUtils.isEmpty(scanningCode)) {
                        addValuesToList(value);
                        updateFieldValue(MultipleEntityListField.this.value);
                    } else {
                        updateFieldValue(value);
                    }
                }
            });
        }


    }


    /**
     * Builds references that carry ids only. It returns null when value is null and an empty
     * ReferenceIds for an empty list.
     */
    private ReferenceIds getReferencedIds() {

        if (value == null) {
            return null;
        }
        ReferenceIds referenceIds = new ReferenceIds();
        for (EntityObject entityObject : value) {
            ReferenceId referenceId = new ReferenceId();
            referenceId.id = entityObject.getId();
            referenceIds.add(referenceId);
        }
        return referenceIds;
    }

    /**
     * Serialises the ids as a bracketed, comma-separated list of quoted ids, for example
     * ["a","b"]. It returns null rather than "[]" while value is null.
     */
    private String getValuesAsString() {
        if (value == null)
            return null;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append('[');
        for (Iterator<EntityObject> iterator = value.iterator(); iterator.hasNext(); ) {
            EntityObject entityObject = iterator.next();
            stringBuilder.append('\"').append(entityObject.getId()).append('\"');
            if (iterator.hasNext()) {
                stringBuilder.append(',');
            }
        }
        stringBuilder.append(']');
        return stringBuilder.toString();
    }


}
