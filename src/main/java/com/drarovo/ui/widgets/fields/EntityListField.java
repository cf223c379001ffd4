/*
 * Holds one referenced entity object as a form field: it shows the object's display name, lets the
 * user pick another through a value picker, and can show read-only "additional group fields" of
 * the chosen object. A tap or a barcode scan leads to showValuePicker, which builds a filter map
 * and passes it to callGetContainerEntity; that method may first download the source entity's
 * metadata, then opens the picker of the plain container or of the action container. A pick comes
 * back through updateFieldValue, which stores the object, keeps the inherited fieldValue in step
 * as a ReferenceId, posts the id on the EventBus and notifies the listener and the observer.
 * Stored values arrive through setFieldValue, which can reject ids outside filteredListIds; that
 * list is filled asynchronously by getSearchConditionalFields. initUI must run before the other
 * methods, because they use the views it binds.
 */
package com.drarovo.ui.widgets.fields;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.core.fields.values.ReferenceIdFieldValue;
import com.drarovo.core.utils.IValueMapper;
import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.fragments.ActionsFragment;
import com.drarovo.presenters.CommonPresenter;
import com.drarovo.presenters.EntityDetailPresenter;
import com.drarovo.presenters.EntityObjectPresenter;
import com.drarovo.sdk.ApiWebService;
import com.drarovo.sdk.constants.CategoryFieldTypes;
import com.drarovo.sdk.data.dao.ActionField;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.data.dao.Field;
import com.drarovo.sdk.data.dto.FullEntityField;
import com.drarovo.sdk.data.dto.ReferenceId;
import com.drarovo.sdk.data.gson.AditionalGroupFieldsList;
import com.drarovo.sdk.util.FieldUtils;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.webservice.calls.callback.Callback;
import com.drarovo.sdk.webservice.calls.requestparams.EntityObjectsParams;
import com.drarovo.ui.ActionManager;
import com.drarovo.ui.EntityManager;
import com.drarovo.ui.UiTemplateData;
import com.drarovo.ui.fragments.IValueSetCallback;
import com.drarovo.ui.widgets.MaterialProgressFactory;
import com.drarovo.ui.widgets.containers.ActionUIContainer;
import com.drarovo.ui.widgets.containers.interfaces.actions.IActionData;
import com.drarovo.ui.widgets.containers.interfaces.containers.IActionUIContainer;
import com.drarovo.ui.widgets.fields.factory.FieldFactory;
import com.drarovo.ui.widgets.fields.impl.ActionEntity;
import com.drarovo.ui.widgets.fields.impl.FieldEntity;
import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;
import com.drarovo.ui.widgets.fields.interfaces.IFieldPermission;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValidator;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValueChanged;
import com.drarovo.ui.widgets.fields.validators.EntityListValueValidator;
import com.drarovo.utils.CollectionUtils;
import com.drarovo.utils.DialogFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Field view typed on EntityObject; the value field is what the text, getValueAsString and the
 * additional-field lookups read.
 */
public class EntityListField extends FieldView<EntityObject> {

    private TextView aditionalFieldsTxt;
    private ImageView rightArrow;
    private ImageView scanner;
    private TextView textView;
    /**
     * Currently selected object, or null when empty; often a minimal object carrying only an id
     * and a display name (see setValueFromReferenceId).
     */
    private EntityObject value;
    /**
     * Set true in addAdditionalGroupFields once the key list is non-empty, even if no child view
     * could be built; it gates the fetch of additional values after a container pick.
     */
    private boolean hasAditionalFields;
    private LinearLayout aditionalGroupFieldsLayout;
    /**
     * Maps each additional field key to its read-only child view; stays null until
     * addAdditionalGroupFields runs, and the value setters check for that.
     */
    private HashMap<String, FieldView> aditionalGroupFieldsMap;
    /**
     * Key of a field inside the selected object whose value is pushed to iFieldValueChanged; both
     * are set together by setOnfieldValueChangedListener and read by sendValueToObserver.
     */
    private String viewFieldKey;
    private IFieldValueChanged iFieldValueChanged;

    public EntityListField(Context context, IFieldEntity fieldEntity) {
        super(context, fieldEntity);
    }

    public EntityListField(Context context, IFieldEntity fieldEntity, AttributeSet attrs) {
        super(context, fieldEntity, attrs);
    }

    public EntityListField(Context context, IFieldEntity fieldEntity, AttributeSet attrs, int defStyle) {
        super(context, fieldEntity, attrs, defStyle);
    }

    public EntityListField(Context context, IFieldEntity fieldEntity, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, fieldEntity, attrs, defStyle, defStyleRes);
    }

    public EntityListField(Context context, IFieldEntity fieldEntity, boolean isActionField, boolean multiline) {
        super(context, fieldEntity, isActionField, multiline);
    }

    /**
     * Calls super.setEnabled first and the background setters last, so the permission or disabled
     * background replaces the colour that changeBackgroundColor applied for the current id.
     */
    @Override
    protected void enableFields(boolean enable) {
        super.setEnabled(enable);
        // The id-based background is applied only when there is a value.
        if (value != null)
            changeBackgroundColor(value.getId());
        textView.setTextColor(getTextFieldColor(enable));
        // The arrow is shown only while editable; disabled fields hide it with GONE so it takes no
        // space.
        if (enable) {
            rightArrow.setVisibility(View.VISIBLE);
            setPermissionBackground(enable);
        } else {
            rightArrow.setVisibility(View.GONE);
            setDisabledBackground();
        }
    }

    public String getSourceEntityId() {
        return getFieldEntity().getSourceEntityId();
    }

    @Override
    public IFieldValidator getValidator() {
        return new EntityListValueValidator();
    }

    /**
     * Returns the object's id, not its display name, and null when nothing is selected.
     */
    @Override
    public String getValueAsString() {
        return value != null ? value.getId() : null;
    }


    @Override
    void initUI() {
        // Inflates the layout with this view as parent, so its children are attached here; every
        // view field used elsewhere is bound in this method.
        View rootView = View.inflate(getContext(), R.layout.ifields_group_list_scan_field, this);
        title = (TextView) rootView.findViewById(R.id.title);
        textView = (TextView) rootView.findViewById(R.id.field_text);
        aditionalFieldsTxt = (TextView) rootView.findViewById(R.id.aditional_fields_txt);
        rightArrow = (ImageView) rootView.findViewById(R.id.right_arrow);
        scanner = (ImageView) rootView.findViewById(R.id.scanner);

        aditionalGroupFieldsLayout = (LinearLayout) rootView.findViewById(R.id.aditional_group_fields);

    }

    @Override
    public void initializeFields() {
        // The scanner icon appears only when a social integration setting exists and the barcode
        // display setting is on; otherwise it keeps the layout's default visibility.
        if (UiTemplateData.getAllSettings().getSettings().getSocialIntegration() != null) {
            if (UiTemplateData.getAllSettings().getSettings().getDisplayBarcode()) {
                scanner.setVisibility(View.VISIBLE);
                scanner.setOnClickListener(v -> {
                    openScanner();
                });
            }
        }

        createTitle(title);
        // Not focusable, so a tap runs the click listener to open the picker instead of starting
        // text entry.
        textView.setFocusable(false);
        textView.setOnClickListener(v -> {

            // Action fields check their parent ("connected") field, looked up from the "id" entry
            // of getParentField: no parent entry gives a plain picker; both fields flagged as
            // return fields give a picker filtered by the parent's chosen id; otherwise the picker
            // opens only when the parent is filled in; a parent id that matches no action field
            // also gives a plain picker.
            if (isActionField() && getActionUIContainer() != null) {
                ActionField connectedField = null;
                try {
                    // A session failure is printed and leaves connectedField null, which later
                    // leads to the plain picker when a parent entry exists.
                    connectedField = CollectionUtils.isNullOrEmpty(getParentField()) ? null : ActionManager.getFieldFromId(((ActionUIContainer) getActionUIContainer()).getAction(), getParentField().get("id"));
                } catch (InvalidUserSessionException e) {
                    e.printStackTrace();
                }
                if (CollectionUtils.isNullOrEmpty(getParentField())) {
                    showValuePicker(null);
                } else {
                    if (connectedField != null) {
                        // Both the connected field and this field's ActionEntity must be marked as
                        // return fields.
                        boolean isReturn = connectedField != null && connectedField.getIsReturnField() && ((ActionEntity) fieldEntity).getIsReturnField();
                        if (isReturn) {
                            try {
                                // The parent view may hold an EntityObject or a ReferenceId; the
                                // EntityObject cast fails for the latter, and the catch block
                                // repeats the read with a ReferenceId cast.
                                EntityObject parentvalue = (EntityObject) getActionUIContainer().getFieldView(connectedField.getKey()).getValue();
                                if (parentvalue != null && parentvalue.getId() != null) {
                                    // Nothing opens when the parent has no value or no id.
                                    showValuePickerReturnFilterByParent(parentvalue.getId());
                                }
                            } catch (Exception e) {
                                ReferenceId parentvalue = (ReferenceId) getActionUIContainer().getFieldView(connectedField.getKey()).getValue();
                                if (parentvalue != null && parentvalue.getId() != null) {
                                    showValuePickerReturnFilterByParent(parentvalue.getId());
                                }
                            }

                        } else {
                            try {
                                ActionField pf = ActionManager.getFieldFromId(((ActionUIContainer) getActionUIContainer()).getAction(), getParentField().get("id"));
                                // The parent counts as filled when the action data holds a
                                // non-null entry under its key; otherwise a warning dialog names
                                // both fields.
                                if (pf != null && isParentFieldFilledIn(getActionUIContainer(), pf.getKey())) {
                                    showValuePicker(null);
                                } else {
                                    DialogFactory.showInfo(getContext(), "Warning", pf.getName() + " and " + getTitleVal() + " are joined. Please fill in parent field " + pf
                                            .getName());
                                }
                            } catch (InvalidUserSessionException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        showValuePicker(null);
                    }
                }
            } else {
                showValuePicker(null);
            }

        });


        // Only non-action fields build additional group fields; any exception here, including a
        // missing group description, is logged and the field still works without them.
        if (!isActionField()) {
            try {
                loadEntityMetaData(mAditionalGroupFields.entityId);
            } catch (Exception e) {
                LogService.err("FieldView", e.getMessage());
            }
        }

        // When a field id to match on is set, the allowed ids are loaded in the background; until
        // that call returns, filteredListIds may still be empty and the picker is not restricted.
        if (filteredByDameValueForFieldWithId != null) {
            getSearchConditionalFields(filteredByDameValueForFieldWithId);
        }
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }

    @Override
    public void setFieldValue(IFieldValue fieldValue, boolean updateUi) {
        // Passes filter=true, so an incoming reference whose id is not in a non-empty
        // filteredListIds is ignored.
        setFieldValue(fieldValue, updateUi, true);
    }

    @Override
    public void setMultiLineField() {
        super.setMultiLineField();
        // Multi-line mode allows up to three lines and lets the text view grow with its content.
        textView.setMaxLines(3);
        textView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        textView.setSingleLine(false);
    }

    @Override
    public void setOnfieldValueChangedListener(IFieldValueChanged iFieldValueChanged, String key) {
        this.iFieldValueChanged = iFieldValueChanged;
        this.viewFieldKey = key;
    }


    @Override
    public void setUiValue(String uiValue) {
        // Changes only the shown text and uiValue; value and fieldValue stay as they are.
        this.uiValue = uiValue;
        textView.setText(this.uiValue);
    }

    @Override
    public void updateElementsVisibility() {
        // Only CAN_EDIT and CAN_VIEW change the state; any other level leaves the current enabled
        // state and backgrounds in place.
        switch (getPermissionLevel()) {
            case CAN_EDIT:
                enableFields(true);
                break;
            case CAN_VIEW:
                enableFields(false);
                break;
        }

    }

    @Override
    protected void updateScannedValue(String barcode) {
        // A scanned barcode opens the picker with the code passed under SCANNED_BARCODE.
        showValuePicker(barcode);

    }

    @Override
    public void updateUIValue() {
        // An empty value clears the text; otherwise uiValue and the text both take the display
        // name.
        if (value == null) {
            textView.setText("");

        } else {
            uiValue = value.getDisplayName();
            textView.setText(value.getDisplayName());
        }

        if (value != null) {
            // The additional group layout is made visible once a value exists but is not hidden
            // again here when the value is cleared.
            aditionalGroupFieldsLayout.setVisibility(VISIBLE);
        }
        // Re-applies the inherited enabled flag so colours and the arrow match the new content.
        enableFields(enabled);
    }

    private FieldView createFieldView(Field field) {
        // Builds a child view for one additional field through FieldFactory, tagged with the field
        // id and fixed to view-only, disabled and not required.
        FieldFactory fieldFactory = new FieldFactory();
        FieldView fieldView = null;
        try {
            fieldView = fieldFactory.getFieldView(getContext(), new FieldEntity(field));
            fieldView.setTag(field.getId());
            fieldView.setExtraDetails(field.getExtraDetails());
            fieldView.setDisableMe(field.getDisableMe());
            fieldView.setReadonly(field.getReadonly());
            fieldView.setParentField(field.getParentField());
            fieldView.setEntityKey(getEntityKey());
            fieldView.setType(field.getType());
            fieldView.setPermissionLevel(IFieldPermission.FieldPermissionLevel.CAN_VIEW);
            fieldView.setFieldEnabled(false, false);
            // initializeFields runs after permission and enabled state are set, so the child
            // starts in read-only form.
            fieldView.initializeFields();
            fieldView.setIsRequired(false);
        } catch (Exception e) {
            // A failure is logged and the view built so far, possibly null, is returned.
            Log.e("FieldView", e.getMessage(), e);
        }
        return fieldView;
    }

    private void getAditionalFieldDetailsWsCall(String entityId, String entityObjectId, String fieldID) {
        // Requests the additional field values of one object; on load the progress dialog is
        // hidden and the child views are filled from the response.
        EntityDetailPresenter.getAditionalFieldsValues(getContext(), entityId, entityObjectId, fieldID,
                new CommonPresenter.OnLoadAditionalFieldsCallback() {
                    @Override
                    public void onLoadEntityDetailDone(AditionalGroupFieldsList list) {
                        MaterialProgressFactory.hide();
                        setAditionalGroupFieldsValuesv2(list);
                    }
                });

    }

    /**
     * get aditional group field values for current entityObject;
     */
    private void getAditionalGroupFieldsValues() {
        try {
            // Resolves the entity id from entityKey and uses the selected object's id, so value
            // must be non-null; a session failure is logged and nothing is requested.
            getAditionalFieldDetailsWsCall(EntityManager.getEntityIdByKey(entityKey), this.value.getId(), fieldKey);
        } catch (InvalidUserSessionException e) {
            LogService.err("FieldView", "Exception occured while trying to downlaod additional fields for field " + fieldKey + " details = "
                    + Arrays.toString(e.getStackTrace()));
        }

    }

    private ReferenceId getReferenceId() {
        // Copies only id and display name from value, which must be non-null.
        ReferenceId referenceId = new ReferenceId();
        referenceId.id = value.getId();
        referenceId.displayName = value.getDisplayName();
        return referenceId;
    }


    private void getSearchConditionalFields(Integer filteredByDameValueForFieldWithId) {
        // Without an entity object on ActionsFragment there is nothing to match against, so no
        // filter is loaded.
        if (ActionsFragment.mEntityObject == null) {
            return;
        }

        EntityObjectsParams params = new EntityObjectsParams();
        Map<String, String> filters = new HashMap<>();
        params.setFieldFilters(filters);
        // Asks for a "full" match on one field: for example, if the field with the given id has
        // key "city" and the current object holds "Paris", the filter map becomes {"city":
        // "Paris"}.
        params.setFieldMatch("full");
        String entityId = null;
        Field field = null;
        try {
            // The search runs in the entity resolved from this field's entityKey, and the field id
            // is converted to a string for the lookup.
            entityId = EntityManager.getEntityIdByKey(entityKey);
            field = EntityManager.getEntityFieldById(entityId, filteredByDameValueForFieldWithId + "");
            Object value = ActionsFragment.mEntityObject.getFieldValue(field.getKey());
            IFieldValue iFieldValue = IValueMapper.getFieldValue(field.getType(), value);
            String fieldValue = iFieldValue.getValueAsString();
            filters.put(field.getKey(), fieldValue);

        } catch (InvalidUserSessionException e) {
            // A session failure is logged and the request is not sent.
            LogService.err("FieldView", e.getMessage());
            return;
        }

        EntityObjectPresenter.getEntityObjects(getContext(), entityId, params, null,
                new CommonPresenter.OnLoadEntityObjectsCallback() {
                    @Override
                    public void onLoadDone(List<EntityObject> entityObjectList, boolean boolData) {
                        // The id list is created on first use; ids are appended to any already
                        // present rather than replacing them.
                        if (filteredListIds == null) {
                            filteredListIds = new ArrayList<>();
                        }
                        for (EntityObject entityObject : entityObjectList) {
                            // The current entity object is left out of its own match list.
                            if (entityObject != null && !entityObject.getId().equals(ActionsFragment.mEntityObject.getId())) {
                                filteredListIds.add(entityObject.getId());
                            }
                        }
                    }

                    @Override
                    public void onError() {
                    }
                });

    }

    private void setValueFromReferenceId(ReferenceId referenceId) {

        // A null reference is ignored; otherwise value becomes a minimal object holding only the
        // id and display name, the UI is refreshed and the entity listener is told.
        if (referenceId != null) {
            EntityObject entityObject = new EntityObject();
            entityObject.setId(referenceId.id);
            entityObject.setDisplayName(referenceId.displayName);
            value = entityObject;
            updateUIValue();
            if (getEntityValueChangeListener() != null)
                getEntityValueChangeListener().onEntityValueChanged(this, getFieldValue());
        }


    }

    private boolean isParentFieldFilledIn(IActionUIContainer container, String key) {
        // Reads all action field values; a null map is treated as the parent being filled, while a
        // present map needs a non-null entry for the key.
        Map<String, String> map = container.getActionData(IActionData.ACTION_FIELDS_FLAG.ALL, true, true).getValues();
        if (map == null)
            return true;
        return map.get(key) != null;
    }


    private void loadEntityMetaData(String sourceEntityId) {
        // Finds the entity whose id matches ignoring case; if none matches, no additional fields
        // are created.
        try {
            final List<Entity> allEntities = EntityManager.getAllEntities();
            for (Entity e : allEntities) {
                if (e.getId().equalsIgnoreCase(sourceEntityId)) {
                    // An entity without field definitions is downloaded first; one that already
                    // has fields builds the additional views at once.
                    if (e.getFields() == null || e.getFields().size() <=0) {
                        //download entity
                        ApiWebService.Entities.executeGetEntity(true, sourceEntityId, new Callback<Entity>() {
                            @Override
                            public Context getApplicationContext() {
                                return EntityListField.this.getContext();
                            }

                            @Override
                            public void onError(String message, int errorCode) {
                                DialogFactory.showError(getApplicationContext(), message);
                            }

                            @Override
                            public void onLoadDone(boolean updated, Entity entity) {
                                if (entity != null && entity.getId() != null && !TextUtils.isEmpty(entity.getId())) {
                                    //save entity to templateData;
                                    int index = -1;
                                    for (int i = 0; i < allEntities.size(); i++) {
                                        // The last matching index wins if several entities share
                                        // the id.
                                        if (allEntities.get(i).getId().equalsIgnoreCase(entity.getId())) {
                                            index = i;
                                        }
                                    }
                                    // A downloaded entity replaces the cached copy only when it is
                                    // already in the list; either way the field types are
                                    // re-initialised.
                                    if (index != -1) {
                                        allEntities.set(index, entity);
                                        EntityManager.setAllEntities(allEntities);
                                    }
                                    CategoryFieldTypes.initEntityFields(getContext(), allEntities);
                                }

                                // Runs even when the download returned no usable entity, using
                                // whatever field definitions EntityManager already holds.
                                addAdditionalGroupFields();
                            }

                            @Override
                            public void showProgress(boolean show) {
                                if (show) {
                                    try {
                                        MaterialProgressFactory.show(getApplicationContext(), "Loading " + EntityManager.getEntityNameById
                                                (sourceEntityId) + " Details");
                                    } catch (InvalidUserSessionException e1) {
                                        e1.printStackTrace();
                                    }
                                } else {
                                    MaterialProgressFactory.hide();
                                }
                            }
                        });

                    } else {
                        addAdditionalGroupFields();
                    }
                    break;
                }
            }
        } catch (InvalidUserSessionException e) {
            e.printStackTrace();
        }
    }

    private void addAdditionalGroupFields() {

                    // Builds one read-only child per configured key; keys that match no field in
                    // the group's entity are skipped, so the map may hold fewer entries than the
                    // key list.
                    if (mAditionalGroupFields != null) {
                        ArrayList<String> fieldsList = mAditionalGroupFields.keys;
                        if (fieldsList != null && fieldsList.size() > 0) {
                            hasAditionalFields = true;
                            aditionalFieldsTxt.setVisibility(VISIBLE);
                            aditionalGroupFieldsMap = new HashMap<>();
                            for (String fieldKey : mAditionalGroupFields.keys) {
                                Field entityField = EntityManager.getField(mAditionalGroupFields.entityId, fieldKey);
                                if (entityField != null) {
                                    FieldView fieldView = createFieldView(entityField);
                                    aditionalGroupFieldsLayout.addView(fieldView);
                                    aditionalGroupFieldsMap.put(fieldKey, fieldView);
                                }
                            }
                        }
                    }

    }

    private void callGetContainerEntity(String entityId, HashMap<String, String> map, boolean isContainer) {
        // Acts only when the default entity is present in the cached list; if it is absent the
        // picker is not opened.
        try {
            final List<Entity> allEntities = EntityManager.getAllEntities();
            String currentEntity = EntityManager.getDefaultEntityID();
            for (Entity e : allEntities) {
                if (e.getId().equalsIgnoreCase(currentEntity)) {
                    Entity entity = EntityManager.getEntity(entityId);
                    // Downloads the source entity when it, or the default entity, has no field
                    // definitions; the picker opens after the download instead of at once.
                    if (entity == null || entity.getFields() == null || entity.getFields().size() <= 0 || e.getFields() == null || e.getFields().size() <=0 ) {
                        //download entity and fetch entities list from ws
                        ApiWebService.Entities.executeGetEntity(true, entityId, new Callback<Entity>() {
                            @Override
                            public Context getApplicationContext() {
                                return EntityListField.this.getContext();
                            }

                            @Override
                            public void onError(String message, int errorCode) {
                                DialogFactory.showError(getApplicationContext(), message);
                            }

                            @Override
                            public void onLoadDone(boolean updated, Entity entity) {
                                if (entity != null && entity.getId() != null && !TextUtils.isEmpty(entity.getId())) {
                                    //save entity to templateData;
                                    int index = -1;
                                    for (int i = 0; i < allEntities.size(); i++) {
                                        if (allEntities.get(i).getId().equalsIgnoreCase(entity.getId())) {
                                            index = i;
                                        }
                                    }
                                    // Unlike loadEntityMetaData, a downloaded entity not yet
                                    // cached is appended, and the list is saved in both cases.
                                    if (index != -1) {
                                        allEntities.set(index, entity);
                                    } else {
                                        allEntities.add(entity);
                                    }
                                    EntityManager.setAllEntities(allEntities);
                                    CategoryFieldTypes.initEntityFields(getApplicationContext(), allEntities);
                                }

                                // isContainer chooses the picker: the plain container path also
                                // refreshes additional group values for non-action fields, while
                                // the action-container path only stores the pick and marks the
                                // field dirty.
                                if (isContainer) {
                                    getContainer().getValuePicker().showValuePicker(getFieldEntity(), entityId, getFieldValue(), map, false,

                                            new IValueSetCallback<EntityObject>() {
                                                @Override
                                                public void setValue(EntityObject value) {
                                                    updateFieldValue(value);

                                                    if(hasAditionalFields && !isActionField()){
                                                        getAditionalGroupFieldsValues();
                                                    }

                                                    setDirty(true);
                                                }
                                            });
                                } else {
                                    getActionUIContainer().getValuePicker().showValuePicker(getFieldEntity(), entityId, getFieldValue(), map, false,
                                            value -> {
                                                updateFieldValue((EntityObject) value);
                                                setDirty(true);
                                            });
                                }

                            }

                            @Override
                            public void showProgress(boolean show) {
                                if (show) {
                                    try {
                                        MaterialProgressFactory.show(getApplicationContext(), "Loading  " + EntityManager.getEntityNameById(
                                                entityId) + " Details");
                                    } catch (InvalidUserSessionException e1) {
                                        e1.printStackTrace();
                                    }
                                } else {
                                    MaterialProgressFactory.hide();
                                }
                            }
                        });

                    } else {
                        if (isContainer) {
                            // Same pick handling as the download branch, run at once because the
                            // metadata is already cached.
                            getContainer().getValuePicker().showValuePicker(getFieldEntity(), entityId, getFieldValue(), map, false,
                                    new IValueSetCallback<EntityObject>() {
                                        @Override
                                        public void setValue(EntityObject value) {
                                            updateFieldValue(value);

                                            if(hasAditionalFields && !isActionField()){
                                                getAditionalGroupFieldsValues();
                                            }
                                            setDirty(true);
                                        }
                                    });
                        } else {
                            getActionUIContainer().getValuePicker().showValuePicker(getFieldEntity(), entityId, getFieldValue(), map, false,
                                    value -> {
                                        updateFieldValue((EntityObject) value);
                                        setDirty(true);
                                    });
                        }
                    }
                }
            }
        } catch (InvalidUserSessionException e) {
            e.printStackTrace();
        }
    }

    private void sendEventBusEvent(String fieldID) {
        // Posts the raw id string on the default EventBus, so subscribers that accept String
        // events receive it.
        EventBus.getDefault().post(fieldID);
    }

    private void sendValueToObserver() {
        // Needs a listener, a selected object and a non-empty key; otherwise it only logs.
        if (iFieldValueChanged != null && getValue() != null && !TextUtils.isEmpty(viewFieldKey)) {
            Object value = getValue().getFieldValue(viewFieldKey);
            String tmpValue;
            try {
                // The raw value is read from the selected object by key and mapped through the
                // type that field has in entityKey's entity, then turned into its string form.
                tmpValue = IValueMapper.getFieldValue(EntityManager.getEntityFieldByKey(entityKey, viewFieldKey).getType(), value)
                        .getValueAsString();
            } catch (InvalidUserSessionException e) {
                LogService.err("FieldView", e.getMessage());
                return;
            }
            iFieldValueChanged.onFieldValueChanged(tmpValue);

        } else {
            LogService.err("FieldView", "Trying to user null values");
        }
    }

    private void setAditionalFieldValue(String key, IFieldValue fieldValue) {
        // Only keys that have a child view are updated; filter=false stops the child's own id
        // filtering from dropping the value.
        if (aditionalGroupFieldsMap.get(key) != null) {
            aditionalGroupFieldsMap.get(key).setFieldValue(fieldValue, true, false);
        }
    }

    private void setAditionalGroupFieldsValues() {
        if (aditionalGroupFieldsMap != null && aditionalGroupFieldsMap.size() > 0) {

            for (String key : aditionalGroupFieldsMap.keySet()) {
                FieldView fieldView = aditionalGroupFieldsMap.get(key);
                if (value != null && fieldView != null) {

                    try {
                        HashMap<String, FullEntityField> objectFields = FieldUtils.getEntityObjectFieldsMap(value);
                        setAditionalFieldValue(key, IValueMapper.getFieldValue(objectFields.get(key).getType(), objectFields.get(key).getValue()));
                    } catch (Exception e) {
                        LogService.err("FieldView", "Error while trying to create aditional field for field " + this.title.getText().toString() +
                                " : " + e
                                .getMessage());
                    }
                }
            }
        }
    }

    private void setAditionalGroupFieldsValuesv2(AditionalGroupFieldsList aditionalGroupFieldsList) {
        // Fills the child views from the web response; a key the response cannot map is logged and
        // the remaining keys are still processed.
        if (aditionalGroupFieldsMap != null && aditionalGroupFieldsMap.size() > 0) {

            for (String key : aditionalGroupFieldsMap.keySet()) {
                FieldView fieldView = aditionalGroupFieldsMap.get(key);
                if (aditionalGroupFieldsList != null && fieldView != null) {

                    try {
                        setAditionalFieldValue(key, IValueMapper.getFieldValue(aditionalGroupFieldsList.getAditionalField(key).getType(),
                                aditionalGroupFieldsList.getAditionalField(key).getValue()));
                    } catch (Exception e) {
                        LogService.err("FieldView", "Error while trying to create aditional field for field " + this.title.getText().toString() +
                                " : " + e
                                .getMessage());
                    }
                }
            }
        }
    }

    private void showValuePicker(String scanningResult) {
        // Disabled fields, and any explicit level other than CAN_EDIT, never open the picker; a
        // null permission level is let through.
        if (!isFieldEnabled()) {
            return;
        }

        if (getPermissionLevel() != null && !getPermissionLevel().equals(IFieldPermission.FieldPermissionLevel.CAN_EDIT)) {
            return;
        }
        HashMap<String, String> map = null;
        // Allowed ids are joined with a trailing comma: ids A and B become "A,B,".
        if (filteredListIds != null && filteredListIds.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (String filteredId : filteredListIds) {
                stringBuilder.append(filteredId);
                stringBuilder.append(",");
            }
             map = new HashMap<>();
            map.put("FILTERED_IDS_LIST", stringBuilder.toString());

        }
        // The map stays null when there is neither a filter nor a barcode, and the picker then
        // receives null.
        if (!TextUtils.isEmpty(scanningResult)) {
            if (map == null) {
                map = new HashMap<>();
            }
            map.put("SCANNED_BARCODE", scanningResult);
        }
        // The plain container request is made before parent_value is put into the map.
        if (getContainer() != null && getContainer().hasValuePicker()) {
            String sourceEntityId = getFieldEntity().getSourceEntityId();
            callGetContainerEntity(sourceEntityId, map, true);
        }

        if (getParentF() != null) {
            if (map == null) {
                map = new HashMap<>();
            }
            map.put("parent_value", getParentF());

        }

        // The action-container request gets the map with any parent_value added; if the field has
        // both containers, both pickers are requested.
        if (getActionUIContainer() != null && getActionUIContainer().hasValuePicker()) {
            String sourceEntityId = getFieldEntity().getSourceEntityId();
            callGetContainerEntity(sourceEntityId, map, false);
        }
    }

    private void showValuePickerReturnFilterByParent(String parentId) {
        // Same permission checks as showValuePicker, but the map holds only the parent id and the
        // action picker opens at once, without the metadata download.
        if (!isFieldEnabled()) {
            return;
        }
        if (getPermissionLevel() != null && !getPermissionLevel().equals(IFieldPermission.FieldPermissionLevel.CAN_EDIT)) {
            return;
        }
        HashMap<String, String> map;
        map = new HashMap<>();
        map.put("parent_value", parentId);

        if (getActionUIContainer() != null && getActionUIContainer().hasValuePicker()) {
            String sourceEntityId = getFieldEntity().getSourceEntityId();

            getActionUIContainer().getValuePicker().showValuePicker(getFieldEntity(), sourceEntityId, getFieldValue(), map, false, new
                    IValueSetCallback<EntityObject>() {
                        @Override
                        public void setValue(EntityObject value) {
                            updateFieldValue(value);
                            setDirty(true);
                        }
                    });

        }

    }

    @Override
    public EntityObject getValue() {
        return value;
    }

    @Override
    public void setFieldValue(IFieldValue fieldValue, boolean updateUi, boolean filter) {
        if (fieldValue == null) return;
        // With a non-empty filteredListIds, a ReferenceId is rejected when its id is null, or when
        // filter is true and the id is not in the list; for example, with A and B allowed, id C is
        // dropped when filter is true and accepted when false.
        if (filteredListIds != null && filteredListIds.size() > 0 && fieldValue.getValue() != null && fieldValue
                .getValue() instanceof ReferenceId) {
            ReferenceId referenceId = (ReferenceId) fieldValue.getValue();
            if (referenceId == null || referenceId.getId() == null || filter && !CollectionUtils.stringListContainsString
                    (filteredListIds, referenceId.getId())) {
                return;
            }
        }

        // The new fieldValue is stored before value is updated, so the two may briefly disagree.
        this.fieldValue = fieldValue;
        ReferenceId referenceId = null;
        String valueString = null;
        // Only ReferenceId payloads are read; any other payload leaves both referenceId and
        // valueString null and takes the else branch.
        if (fieldValue.getValue() != null && fieldValue.getValue() instanceof ReferenceId) {
            referenceId = (ReferenceId) fieldValue.getValue();
            valueString = ((ReferenceId) fieldValue.getValue()).displayName;
        }


        if (referenceId != null && referenceId.id != null) {
            // value is built from the reference only when empty, so an existing selection is not
            // replaced here; updateFieldValue sets value before it calls this method.
            if (value == null) {
                setValueFromReferenceId(referenceId);
            }
            if (updateUi)
                updateUIValue();
            // Additional values are requested only when an id is present and mEntityId is set.
            if (value != null && value.getId() != null && mEntityId != null) {
                getAditionalGroupFieldsValues();
            }
        } else {
            // A reference without an id clears the selection when the UI is being updated.
            if (updateUi) {
                value = null;
                updateUIValue();
            }
            // With no id but a display name, the name is used as both id and display name, and the
            // field is then marked not dirty because this is a loaded value, not a user edit.
            if (value == null && !TextUtils.isEmpty(valueString)) {
                textView.setText(valueString);
                referenceId = new ReferenceId();
                referenceId.displayName = valueString;
                referenceId.id = valueString;
                setValueFromReferenceId(referenceId);
                setDirty(false);

            }
        }

    }

    @Override
    public void setValue(EntityObject surrogate) {
        // Only assigns the object; text, fieldValue and listeners are not updated.
        this.value = surrogate;
    }

    @Override
    public void updateFieldValue(EntityObject value) {
        Log.e("FieldView", "update field value : " + value);
        // value is set first, so the setFieldValue calls below do not rebuild it from the
        // reference.
        this.value = value;
        if (value == null) {
            // Clearing maps null through the field's type and goes through setFieldValue with a UI
            // update, which empties the text.
            IFieldValue fieldValue = IValueMapper.getFieldValue(getFieldEntity().getType(), null);
            setFieldValue(fieldValue, true);
            setDirty(true);
        } else {
            // A new ReferenceIdFieldValue is created only when none exists; otherwise the existing
            // one is changed in place, so holders of that object see the new id.
            if (getFieldValue() == null) {
                setFieldValue(new ReferenceIdFieldValue(getReferenceId()), false);
            } else {
                getFieldValue().setValue(getReferenceId());
            }
            sendEventBusEvent(value.getId());
        }
        if (getEntityValueChangeListener() != null)
            getEntityValueChangeListener().onEntityValueChanged(this, getFieldValue());
        // Runs for both cleared and set values: refresh the text, mark dirty, then tell the
        // observer, which only logs when the value is null.
        updateUIValue();
        setDirty(true);
        sendValueToObserver();
    }


}
