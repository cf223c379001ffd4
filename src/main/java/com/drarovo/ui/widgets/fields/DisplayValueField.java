/*
 * Shows, read-only, a value taken from another field, either of the current entity object or of
 * the objects that one of its fields references, as described by the "entity_field" and
 * "view_field" maps in the extra details. initializeFields loads the current object's detail and
 * then either writes the view field straight into the text box, or follows the reference through
 * getObjectDetail or searchObject, each of which fills the box when its asynchronous load returns.
 * It also registers change listeners on the entity and action containers. The repopulate methods
 * let a caller push the values of selected objects into the box and into a caller-owned map. The
 * stored ReferenceId is kept apart from all of this and is drawn only by updateUIValue.
 */
package com.drarovo.ui.widgets.fields;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.drarovo.R;
import com.drarovo.core.fields.values.ReferenceIdFieldValue;
import com.drarovo.core.fields.values.ReferenceIdsFieldValue;
import com.drarovo.core.utils.IValueMapper;
import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.fragments.base.EntityListBaseFragment;
import com.drarovo.presenters.CommonPresenter;
import com.drarovo.presenters.EntityDetailPresenter;
import com.drarovo.presenters.EntityObjectPresenter;
import com.drarovo.sdk.ApiWebService;
import com.drarovo.sdk.constants.CategoryFieldTypes;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.data.dto.FullEntityField;
import com.drarovo.sdk.data.dto.ReferenceId;
import com.drarovo.sdk.util.FieldUtils;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.webservice.calls.callback.Callback;
import com.drarovo.sdk.webservice.calls.requestparams.EntityObjectsParams;
import com.drarovo.ui.EntityManager;
import com.drarovo.ui.widgets.MaterialProgressFactory;
import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValidator;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValueChanged;
import com.drarovo.utils.DialogFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DisplayValueField extends FieldView<ReferenceId> {

    /**
     * Read by getValue, getValueAsString and updateUIValue; none of the load, listener or
     * repopulate paths below write it.
     */
    private ReferenceId value;
    /**
     * Multi-line box that every load, listener and repopulate path writes into; it is assigned in
     * initUI, so those paths need initUI to have run first.
     */
    private EditText editText;

    public DisplayValueField(Context context, IFieldEntity fieldObject) {
        super(context, fieldObject);
    }

    public DisplayValueField(Context context, IFieldEntity fieldObject, boolean isActionField, boolean multiline) {
        super(context, fieldObject, isActionField, multiline);
    }

    public DisplayValueField(Context context, IFieldEntity fieldObject, AttributeSet attrs) {
        super(context, fieldObject, attrs);
    }

    public DisplayValueField(Context context, IFieldEntity fieldObject, AttributeSet attrs, int defStyleAttr) {
        super(context, fieldObject, attrs, defStyleAttr);
    }

    public DisplayValueField(Context context, IFieldEntity fieldObject, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, fieldObject, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Has no effect: the value changes only through setValue.
     */
    @Override
    public void updateFieldValue(ReferenceId newValue) {
    }

    @Override
    public void setUiValue(String newValue) {
        // A null text is ignored, so the box keeps its previous content instead of being cleared.
        if (newValue != null)
            editText.setText(newValue);
    }

    @Override
    public IFieldValidator getValidator() {
        // Returns null, so no validator is supplied for this field.
        return null;
    }

    @Override
    public ReferenceId getValue() {
        return value;
    }

    @Override
    public void setValue(ReferenceId value) {
        this.value = value;
    }

    @Override
    public void updateElementsVisibility() {
        // Always passes false, so this field is disabled every time visibility is updated.
        enableFields(false);
    }

    @Override
    protected void enableFields(boolean enable) {
        // Only the container's enabled state follows the argument; the text box, its colour and
        // the permission background always get the disabled state.
        super.setEnabled(enable);
        editText.setEnabled(false);
        editText.setTextColor(getTextFieldColor(false));
        setPermissionBackground(false);
    }

    @Override
    public void updateUIValue() {
        // A null value clears the box; otherwise only displayName is shown, not the id.
        if (value == null) {
            editText.getText().clear();
        } else {
            editText.setText(value.displayName);
        }
    }

    @Override
    public String getValueAsString() {
        // The format comes from ReferenceId.toString(); the result is null when no value is set.
        if (value != null) {
            return value.toString();
        }
        return null;
    }

    @Override
    void initUI() {
        // Inflates the shared default field layout into this view, then takes the title and the
        // text box from it.
        View v = View.inflate(getContext(), R.layout.ifields_default_field, this);

        title = v.findViewById(R.id.title);
        editText = v.findViewById(R.id.field_edit_text);
        // Lets joined lists of names wrap over several lines.
        editText.setSingleLine(false);
    }

    @Override
    public void initializeFields() {
        // isDirty is cleared before any load starts, so text filled in by the loads below does not
        // count as an edit.
        createTitle(title);
        isDirty = false;

        // Any exception while reading the extra details or starting the load, including one from a
        // null extra-details map, is logged and skipped; the listener setup further down still
        // runs.
        try {

            Map<String, Object> extraViewDetails = getExtraDetails();
            // Both maps must be present; each is read as a string map with "id", "entity_id" and
            // "key" entries.
            if (extraViewDetails.get("view_field") != null && extraViewDetails.get("entity_field") != null) {
                Map<String, String> entityField = (Map<String, String>) extraViewDetails.get("entity_field");
                final String id_ent_field = entityField.get("id");
                final String entityId = entityField.get("entity_id");
                final String entityFieldkey = entityField.get("key");

                Map<String, String> viewfield = (Map<String, String>) extraViewDetails.get("view_field");
                final String id_view_field = viewfield.get("id");
                final String viewFieldentityID = viewfield.get("entity_id");
                final String viewFieldId = viewfield.get("key");
                // Loads the current object asynchronously, using the entity id from entity_field
                // and the object id from getEntityObjId; all of the text is set inside this
                // callback.
                EntityDetailPresenter.getEntityDetail(getContext(), entityId, getEntityObjId(), new CommonPresenter.OnLoadEntityDetailCallback() {
                    @Override
                    public void onLoadEntityDetailDone(EntityObject entityObject) {
                        try {
                            // Looks up the view field by its key in the loaded object; if it is
                            // absent, nothing is shown.
                            FullEntityField objectFieldById = FieldUtils.getEntityObjectField(entityObject, viewFieldId);
                            if (objectFieldById != null) {

                                // The view field is the entity field itself
                                if (id_view_field != null && id_view_field.equalsIgnoreCase(id_ent_field)) {
                                    // Same-field case: a multi-reference field shows every
                                    // referenced display name joined by " , " (for example, A, B
                                    // and C give "A , B , C"), appended after whatever the box
                                    // already holds.
                                    if (objectFieldById.getType() == CategoryFieldTypes.FIELD_RETURN_TYPE.MultipleEntityListField) {

                                        ReferenceIdsFieldValue referenceIdsFieldValue = (ReferenceIdsFieldValue) IValueMapper.getFieldValue(CategoryFieldTypes.FIELD_RETURN_TYPE.MultipleEntityListField, objectFieldById.getValue());
                                        if (referenceIdsFieldValue != null && referenceIdsFieldValue.getValue() != null)
                                            for (int i = 0; i < referenceIdsFieldValue.getValue().size(); i++) {
                                                ReferenceId referenceId = referenceIdsFieldValue.getValue().get(i);
                                                editText.append(referenceId.displayName);
                                                // The separator goes only between items, never after
                                                // the last one.
                                                if (i < (referenceIdsFieldValue.getValue().size() - 1)) {
                                                    editText.append(" , ");
                                                }
                                            }
                                    } else {
                                        try {
                                            // A single reference shows its display name, any other
                                            // value shows its toString, and a null value shows an
                                            // empty box.
                                            if (objectFieldById.getValue() instanceof ReferenceId) {
                                                ReferenceId value = (ReferenceId) objectFieldById.getValue();
                                                editText.setText(value.getDisplayName());
                                            } else {
                                                editText.setText(objectFieldById.getValue() != null ? objectFieldById.getValue().toString() : "");
                                            }
                                        } catch (Exception e) {
                                            LogService.err("FieldView", "An exception occured while triyng to set the field value  : " + Arrays.toString(e.getStackTrace()));
                                        }
                                    }
                                } else {
                                    // The view field belongs to the object(s) referenced by the entity field
                                    FullEntityField fullEntityField = FieldUtils.getEntityObjectField(entityObject, entityFieldkey);
                                    // Reference case: the view field belongs to another entity. A
                                    // single reference loads that one object, a multi-reference
                                    // queries all of its ids at once, and any other type loads the
                                    // view field's entity using the current object's own id.
                                    if (fullEntityField.getType() == CategoryFieldTypes.FIELD_RETURN_TYPE.EntityListField) {
                                        ReferenceIdFieldValue referenceIdFieldValue = (ReferenceIdFieldValue) IValueMapper.getFieldValue(CategoryFieldTypes.FIELD_RETURN_TYPE.EntityListField, fullEntityField.getValue());
                                        // The referenced object's id becomes the object to load,
                                        // and viewFieldentityID names its entity.
                                        getObjectDetail(viewFieldId, viewFieldentityID, referenceIdFieldValue.getValue().id);
                                    } else if (fullEntityField.getType() == CategoryFieldTypes.FIELD_RETURN_TYPE.MultipleEntityListField) {
                                        ReferenceIdsFieldValue referenceIdsFieldValue = (ReferenceIdsFieldValue) IValueMapper.getFieldValue(CategoryFieldTypes.FIELD_RETURN_TYPE.MultipleEntityListField, fullEntityField.getValue());
                                        List<String> ids = new ArrayList<>();
                                        for (ReferenceId referenceId : referenceIdsFieldValue.getValue()) {
                                            ids.add(referenceId.id);
                                        }
                                        // ids.toString() uses List's format, so ids a and b are
                                        // sent as "[a, b]".
                                        searchObject(viewFieldentityID, viewFieldId, ids.toString());
                                    } else {
                                        // Falls back to the current object's id, paired with the
                                        // view field's entity id.
                                        getObjectDetail(viewFieldId, viewFieldentityID, entityObject.getId());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any exception inside the callback is logged by message only and
                            // leaves the box as it was.
                            LogService.err("FieldView", "Displayfieldvalue exception : " + e.getMessage());
                        }
                    }
                });
            }

        } catch (Exception e) {
            LogService.err("FieldView", "Displayfieldvalue exception : " + e.getMessage());
        }

        // Runs whether or not the load above was started, as long as an entity_field or an
        // action_field map exists.
        if (getExtraDetails() != null && (getExtraDetails().get("entity_field") != null || getExtraDetails().get("action_field") != null)) {

            // to repopulate the UI on entity object selection from the entity object list
            Map<String, String> entityField = ((Map<String, String>) getExtraDetails().get("entity_field"));
            if (getContainer() != null && entityField != null && entityField.size() > 0) {
                // Registers on the entity form container, so later changes to the source field
                // rewrite this box.
                setFieldValueChangedListenerOnEntityObject(entityField);
            }

            Map<String, String> actionField = (Map<String, String>) getExtraDetails().get("action_field");
            // The action map is wired only when an action UI container exists.
            if (getActionUIContainer() != null && actionField != null && actionField.size() > 0) {
                setFieldValueChangedListenerOnActionObject(actionField);
            }
        }
    }

    /**
     * Shows the view field's values for several objects of entityId, passed as one ids string.
     * Each entity in EntityManager whose id matches case-insensitively triggers one query. If that
     * entity's definition has no fields yet, the definition is fetched first, stored back and the
     * field types re-initialised, and only then does the query run.
     */
    private void searchObject(final String entityId, final String viewFieldId, final String ids) {
        // An InvalidUserSessionException raised in this block is caught at the end and only
        // printed; the box is left unchanged.
        try {
            final List<Entity> entities = EntityManager.getAllEntities();
            Iterator<Entity> iterator = entities.iterator();
            while (iterator.hasNext()) {
                Entity entity = iterator.next();
                if (entity.getId().equalsIgnoreCase(entityId)) {
                    // A definition with null or empty fields is fetched from the server before the
                    // query; otherwise the objects are queried directly.
                    if (entity.getFields() == null || entity.getFields().size() <= 0) {
                        ApiWebService.Entities.executeGetEntity(true, entityId, new Callback<Entity>() {
                            @Override
                            public Context getApplicationContext() {
                                return getContext();
                            }

                            @Override
                            public void onError(String errorMessage, int errorCode) {
                                // An error from the definition fetch only shows a dialog; the
                                // object query is not started.
                                DialogFactory.showError(getApplicationContext(), errorMessage);
                            }

                            @Override
                            public void showProgress(boolean showing) {
                                // A progress dialog stays up while the definition request runs.
                                if (showing)
                                    MaterialProgressFactory.show(getApplicationContext(), "Loading   Details");
                                else
                                    MaterialProgressFactory.hide();
                            }

                            @Override
                            public void onLoadDone(boolean isLoaded, Entity object) {
                                // The fetched definition is stored only if it has a non-empty id;
                                // the object query below runs even when object is null.
                                if (object != null) {
                                    if (object.getId() != null && !TextUtils.isEmpty(object.getId())) {
                                        int elementIndex = -1;
                                        // Scans the whole list, so with duplicate ids the last
                                        // match is the one replaced.
                                        for (int i = 0; i < entities.size(); i++) {
                                            if (entities.get(i).getId().equalsIgnoreCase(object.getId())) {
                                                elementIndex = i;
                                            }
                                        }

                                        if (elementIndex != -1) {
                                            entities.set(elementIndex, object);
                                            // The updated list is saved back to EntityManager.
                                            EntityManager.setAllEntities(entities);
                                        }

                                        // Field types are re-initialised from the whole list, even
                                        // when no index matched.
                                        CategoryFieldTypes.initEntityFields(getContext(), entities);
                                    }
                                }

                                EntityObjectsParams params = new EntityObjectsParams();
                                // setIds receives the bracketed id string built in
                                // initializeFields.
                                params.setIds(ids);

                                EntityObjectPresenter.getEntityObjects(getContext(), entityId, params, null, new CommonPresenter.OnLoadEntityObjectsCallback() {
                                    @Override
                                    public void onLoadDone(List<EntityObject> entityObjects, boolean isFromServer) {
                                        // Clears the static flag
                                        // EntityListBaseFragment.MAKE_WS_CALL on every result; the
                                        // flag is shared with that fragment class.
                                        EntityListBaseFragment.MAKE_WS_CALL = false;

                                        LogService.log("FieldView", "received entities : " + entityObjects);
                                        StringBuilder stringBuilder = new StringBuilder();
                                        if (entityObjects != null && entityObjects.size() > 0) {
                                            // Builds one comma-joined string, with no spaces, from
                                            // each object's view field, mapped through
                                            // IValueMapper; for example, x, y and z give "x,y,z".
                                            // An object that lacks the field adds nothing, but its
                                            // comma still appears, as in "x,,z".
                                            for (int i = 0; i < entityObjects.size(); i++) {
                                                FullEntityField fullEntityField = FieldUtils.getEntityObjectField(entityObjects.get(i), viewFieldId);
                                                if (fullEntityField != null)
                                                    stringBuilder.append(IValueMapper.getFieldValue(fullEntityField.getType(), fullEntityField.getValue()).getValueAsString());
                                                if (i < (entityObjects.size() - 1)) {
                                                    stringBuilder.append(",");
                                                }
                                            }
                                            // setText replaces the box's text, unlike the
                                            // appending in the same-field path; a null or empty
                                            // result list leaves the box untouched.
                                            editText.setText((stringBuilder).toString());
                                        }
                                    }

                                    // Query errors are ignored and the box keeps its text.
                                    @Override
                                    public void onError() {
                                    }
                                });
                            }
                        });
                    } else {
                        // The definition already has fields, so the same query and joining as
                        // above run directly.
                        EntityObjectsParams params = new EntityObjectsParams();
                        params.setIds(ids);

                        EntityObjectPresenter.getEntityObjects(getContext(), entityId, params, null, new CommonPresenter.OnLoadEntityObjectsCallback() {
                            @Override
                            public void onLoadDone(List<EntityObject> entityObjects, boolean isFromServer) {
                                EntityListBaseFragment.MAKE_WS_CALL = false;

                                LogService.log("FieldView", "received entities : " + entityObjects);
                                StringBuilder stringBuilder = new StringBuilder();
                                if (entityObjects != null && entityObjects.size() > 0) {
                                    for (int i = 0; i < entityObjects.size(); i++) {
                                        FullEntityField fullEntityField = FieldUtils.getEntityObjectField(entityObjects.get(i), viewFieldId);
                                        if (fullEntityField != null)
                                            stringBuilder.append(IValueMapper.getFieldValue(fullEntityField.getType(), fullEntityField.getValue()).getValueAsString());
                                        if (i < (entityObjects.size() - 1)) {
                                            stringBuilder.append(",");
                                        }
                                    }
                                    editText.setText((stringBuilder).toString());
                                }
                            }

                            @Override
                            public void onError() {
                            }
                        });
                    }
                }
            }
        } catch (InvalidUserSessionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads one object by entity id and object id, and shows its view field's value converted
     * through IValueMapper for that field's type, replacing the box's text. A missing field leaves
     * the box as it was, and any exception is only printed.
     */
    private void getObjectDetail(final String viewFieldId, final String entityId, final String referencneId) {
        EntityDetailPresenter.getEntityDetail(getContext(), entityId, referencneId, new CommonPresenter.OnLoadEntityDetailCallback() {
            @Override
            public void onLoadEntityDetailDone(EntityObject entityObject) {
                try {
                    FullEntityField objectFieldById = FieldUtils.getEntityObjectField(entityObject, viewFieldId);
                    if (objectFieldById != null) {
                        editText.setText((IValueMapper.getFieldValue(objectFieldById.getType(), objectFieldById.getValue())).getValueAsString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * @param actionObjectModel the action object map object which was passed inside the fields metadata to control the entity value 's display!
     *                          If found -> set a listener over the entity model so that the ui could be repopulated inside the action ui fragment as well as with the entity ui fragment
     */
    private void setFieldValueChangedListenerOnActionObject(Map<String, String> actionObjectModel) {

        // A null or empty map registers nothing.
        if (actionObjectModel == null || actionObjectModel.size() == 0)
            return;

        final String actionField = actionObjectModel.get("key");
        final Map<String, String> viewfield = (Map<String, String>) getExtraDetails().get("view_field");
        // Registers with the action UI container under the action field's key and the view field's
        // key; each value it reports replaces the box's text.
        getActionUIContainer().setFieldValueChangedListener(actionField, viewfield.get("key"), new IFieldValueChanged() {
            @Override
            public void onFieldValueChanged(String value) {
                editText.setText(value);
            }
        });
    }


    /**
     * @param entityObjectModel the entity object map object which was passed inside the fields metadata to control the entity value 's display!
     *                          If found -> set a listener over the entity model so that the ui could be repopulated inside the action ui fragment as well as with the entity ui fragment
     */
    private void setFieldValueChangedListenerOnEntityObject(Map<String, String> entityObjectModel) {

        // A null or empty map registers nothing.
        if (entityObjectModel == null || entityObjectModel.size() == 0)
            return;

        final Map<String, String> viewField = (Map<String, String>) getExtraDetails().get("view_field");
        final String entityField = entityObjectModel.get("key");

        // Registers with the entity container under the entity field's key and the view field's
        // key; each value it reports replaces the box's text.
        getContainer().setFieldValueChangedListener(entityField, viewField.get("key"), new IFieldValueChanged() {
            @Override
            public void onFieldValueChanged(String value) {
                editText.setText(value);
            }
        });
    }

    /**
     * Shows the view field's value of the selected entity object and stores it under this field's key.
     */
    public void repopulateOnEntityObjectSelected(EntityObject entityObject, Map<String, String> hashMap) {
        // Requires a non-null extra-details map, and does anything only when that map holds a
        // view_field entry.
        if (!getExtraDetails().isEmpty() && getExtraDetails().containsKey("view_field")) {

            Map<String, String> viewField = (Map<String, String>) getExtraDetails().get("view_field");
            // The selected object must belong to the view field's entity, compared
            // case-sensitively; otherwise nothing changes.
            if (viewField != null && viewField.containsKey("entity_id") && viewField.get("entity_id").equals(entityObject.getEntityId())) {

                String key = viewField.get("key");
                // Reads the view field straight from the object's Gson data by its key and casts
                // the result to String.
                String value = (String) entityObject.getGsonEntityObject().get(key);

                if (hashMap != null) {
                    // Stores the raw value under this field's key, replacing any earlier one; the
                    // box then shows it, or keeps its text when the value is null.
                    hashMap.put(fieldKey, value);
                }

                setUiValue((value));
            }
        }
    }

    /**
     * Handles several selections: values from matching objects are appended to the caller's map
     * and to the box instead of replacing what is there.
     */
    public void repopulateOnEntityObjectsSelected(List<EntityObject> entityObject, Map<String, String> hashMap) {
        if (!getExtraDetails().isEmpty() && getExtraDetails().containsKey("view_field")) {
            Map<String, String> viewField = (Map<String, String>) getExtraDetails().get("view_field");
            if (viewField != null && viewField.containsKey("entity_id")) {
                final String entityId = viewField.get("entity_id");


                for (EntityObject object : entityObject) {
                    // Objects of any other entity are skipped, with the entity ids compared
                    // case-sensitively.
                    if (entityId.equals(object.getEntityId())) {
                        String key = viewField.get("key");
                        String value = (String) object.getGsonEntityObject().get(key);

                        if (hashMap != null) {
                            // A missing or null map entry takes the value as it is; otherwise each
                            // non-null value is added after ", ", so "x" then "y" gives "x, y". A
                            // null value on an existing entry is dropped.
                            if (!hashMap.containsKey(fieldKey) || hashMap.get(fieldKey) == null)
                                hashMap.put(fieldKey, value);
                            else if (value != null)
                                hashMap.replace(fieldKey, hashMap.get(fieldKey) + ", " + value);
                        }
                        // The box is not cleared first, so text already in it stays ahead of the
                        // new values.
                        appendUiValue(value);
                    }
                }
            }
        }
    }

    /**
     * Skips null values and adds ", " only when the box already has text; for example, an empty
     * box given "x" and then "y" ends as "x, y".
     */
    private void appendUiValue(String value) {
        if (value != null) {
            if (editText.getText().toString().isEmpty()) {
                editText.getText().append(value);
            } else {
                editText.getText().append(", " + value);
            }
        }
    }
}
