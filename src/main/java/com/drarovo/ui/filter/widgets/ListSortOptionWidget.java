/*
 * Provides a collapsible Android panel where the user picks entity fields to sort by and sees an
 * editable field view for each pick. Tapping the add button finds the entity whose id matches
 * entityId in EntityManager. If that entity's field list is empty, it is downloaded first through
 * ApiWebService. A picker then opens over the available fields, and each pick goes into the
 * ordered selected map, from which displayFields rebuilds the views in the FilterFieldContainer.
 * Deleting goes through a confirmation dialog that removes both the map entry and the view, so the
 * selected map and the container's views are the shared state every path keeps in step. Callers
 * read results through getters that delegate to the container, and setFieldValues restores string
 * values into the views, converting each to its field type.
 */
package com.drarovo.ui.filter.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.data.model.PermissionField;
import com.drarovo.sdk.ApiWebService;
import com.drarovo.sdk.constants.CategoryFieldTypes;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.Field;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.webservice.calls.callback.Callback;
import com.drarovo.ui.EntityManager;
import com.drarovo.ui.UiTemplateData;
import com.drarovo.ui.fragments.IValuePicker;
import com.drarovo.ui.widgets.MaterialProgressFactory;
import com.drarovo.ui.widgets.fields.FieldView;
import com.drarovo.ui.widgets.fields.exceptions.FieldViewCreateException;
import com.drarovo.ui.widgets.fields.factory.FieldFactory;
import com.drarovo.ui.widgets.fields.impl.FieldEntity;
import com.drarovo.ui.widgets.fields.interfaces.IFieldPermission;
import com.drarovo.utils.AnimationUtil;
import com.drarovo.utils.CollectionUtils;
import com.drarovo.utils.DialogFactory;
import com.drarovo.utils.FieldsUtils;
import com.drarovo.utils.PermissionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Widget that displays options to allow sorting to user.
 */
public class ListSortOptionWidget extends LinearLayout {

    /**
     * Heading text read from the sortTitle XML attribute; it stays null for every constructor
     * except the two-argument inflation one, so the others pass null to setTitle.
     */
    private String title = null;
    private TextView widgetTitle;
    private LinearLayout sortFiltersContainer;

    private FilterFieldContainer filterFieldContainer;

    /**
     * Selected sort fields, field key to display name, in the order they were first picked; the
     * picker adds to it, the delete dialog removes from it, and displayFields builds the views
     * from its keys.
     */
    private LinkedHashMap<String, String> allSelectedFields;
    /**
     * Candidate fields offered by the add picker, field key to display name; replaced by
     * setAvailableFields, either from a caller or after the entity is downloaded.
     */
    private LinkedHashMap<String, String> allAvailableFields;
    private Button addNewFilterButton;
    /**
     * Id matched case-insensitively against EntityManager's entities when the add button is
     * tapped, and used again to look up fields and permissions.
     */
    private String entityId = "";

    private Entity entity;

    /**
     * True while the fields holder is expanded; the header toggle and the add picker read it to
     * choose between collapsing and expanding.
     */
    private boolean mContentVisible = true;

    /**
     * Builds one FieldView per newly selected field in createFieldView.
     */
    private FieldFactory fieldFactory = new FieldFactory();

    /**
     * Simple constructor to use when creating a view from code.
     *
     */
    public ListSortOptionWidget(Context context, String entityId) {
        super(context);
        this.entityId = entityId;
        // Only this constructor sets entityId. The inflation constructors leave it at its
        // initial value.
        init(context);
    }

    /**
     * Constructor that is called when inflating a view from XML. This is called
     * when a view is being constructed from an XML file, supplying attributes
     * that were specified in the XML file. This version uses a default style of
     * 0, so the only attribute values applied are those in the Context's Theme
     * and the given AttributeSet.
     *
     * <p>
     * The method onFinishInflate() will be called after all children have been
     * added.
     *
     *
     */
    public ListSortOptionWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads the title before init runs, because init immediately calls setTitle with this
        // field; the TypedArray is recycled in finally even if reading fails.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.SortWidget, 0, 0);
        try {
            title = a.getString(R.styleable.SortWidget_sortTitle);
        } finally {
            a.recycle();
        }

        init(context);
    }

    /**
     * Perform inflation from XML and apply a class-specific base style from a
     * theme attribute. This constructor of View allows subclasses to use their
     * own base style when they are inflating. For example, a Button class's
     * constructor would call this version of the super class constructor and
     * supply <code>R.attr.buttonStyle</code> for <var>defStyle</var>; this
     * allows the theme's button style to modify all of the base view attributes
     * (in particular its background) as well as the Button class's attributes.
     *
     *
     */
    public ListSortOptionWidget(Context context, AttributeSet attrs,
                                int defStyle) {
        // Styled inflation leaves title null, so the header text can only come from a later
        // setTitle call.
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Perform inflation from XML and apply a class-specific base style from a
     * theme attribute or style resource. This constructor of View allows
     * subclasses to use their own base style when they are inflating.
     * <p>
     * When determining the final value of a particular attribute, there are
     * four inputs that come into play:
     * <ol>
     * <li> Any attribute values in the given AttributeSet.
     * <li> The style resource specified in the AttributeSet (named "style").
     * <li> The default style specified by <var>defStyleAttr</var>.
     * <li> The default style specified by <var>defStyleRes</var>.
     * <li> The base values in this theme.
     * </ol>
     * <p>
     * Each of these inputs is considered in-order, with the first listed taking
     * precedence over the following ones. In other words, if in the
     * AttributeSet you have supplied <code>&lt;Button * textColor="#ff000000"&gt;</code>
     * , then the button's text will <em>always</em> be black, regardless of
     * what is specified in any of the styles.
     *
     *
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public ListSortOptionWidget(Context context, AttributeSet attrs,
                                int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Inflates the layout into this view and wires three click targets: the header toggles the
     * collapse, clicks reported by the container open the removal dialog, and the add button
     * starts getEntityMetaData. Both maps are created here, before any listener can fire, so later
     * code can rely on them being non-null.
     */
    private void init(Context context) {

        View view = LayoutInflater.from(context).inflate(R.layout.sort_options_widget, this,
                true);

        view.findViewById(R.id.header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContentVisible) {
                    hideFields();
                } else {
                    showFields();
                }
            }
        });

        allSelectedFields = new LinkedHashMap<>();
        allAvailableFields = new LinkedHashMap<>();

        widgetTitle = (TextView) view.findViewById(R.id.widget_title);
        setTitle(title);

        sortFiltersContainer = (LinearLayout) view
                .findViewById(R.id.sort_fields_holder);

        filterFieldContainer = new FilterFieldContainer(context, sortFiltersContainer,
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The container routes clicks from its views here; only a click on an
                        // ImageView opens the delete dialog, and any other view's click does
                        // nothing.
                        if (v instanceof ImageView) {
                            showDeleteFieldDialogue(v);
                        }
                    }
                });

        // entity is still null at this point in every constructor; setEntity later passes the real
        // one to the container.
        filterFieldContainer.setEntity(entity);
        view.findViewById(R.id.add_new_filter_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.e("entityId", entityId);
                // context is the one passed to init, captured so the callbacks and dialogs below
                // use it.
                getEntityMetaData(context);
            }
        });
    }

    /**
     * Finds each entity whose id equals entityId ignoring case and opens the add-field picker for
     * it. When that entity's field list is null or empty, it is first fetched with
     * executeGetEntity, which replaces the cached copy, reruns field type setup and recomputes
     * allAvailableFields from the ordered filter keys. When fields are already present, the picker
     * opens on the current allAvailableFields unchanged. No matching id means nothing happens, and
     * an InvalidUserSessionException only prints its stack trace.
     */
    private void getEntityMetaData(final Context context) {
        try {
            final List<Entity> allEntities = EntityManager.getAllEntities();
            for (final Entity entity : allEntities) {
                if (entity.getId().equalsIgnoreCase(entityId)) {
                    if (entity.getFields() == null || entity.getFields().size() <= 0) {
                        ApiWebService.Entities.executeGetEntity(true, entityId,
                                new Callback<Entity>() {
                                    @Override
                                    public void onLoadDone(boolean success, Entity loadedEntity) {
                                        if (loadedEntity != null && loadedEntity.getId() != null && !TextUtils.isEmpty(loadedEntity.getId())) {
                                            // The loop does not break, so if several cached
                                            // entities share the id ignoring case, the last one is
                                            // replaced; with no match the cache is left as it is,
                                            // but field types are still initialized.
                                            int indexToBeReplaced = -1;
                                            for (int i = 0; i < allEntities.size(); ++i) {
                                                if (allEntities.get(i).getId().equalsIgnoreCase(loadedEntity.getId())) {
                                                    indexToBeReplaced = i;
                                                }

                                            }
                                            if (indexToBeReplaced != -1) {
                                                allEntities.set(indexToBeReplaced, loadedEntity);
                                                EntityManager.setAllEntities(allEntities);
                                            }
                                            CategoryFieldTypes.initEntityFields(context, allEntities);
                                        }

                                        // A null entity stops here; a non-null one with an empty
                                        // id still continues and asks for its filter keys.
                                        if (loadedEntity == null) {
                                            return;
                                        }

                                        // Available fields are rebuilt from the freshly loaded
                                        // entity before the picker opens, so showAddFieldDialogue
                                        // sees this entity's fields rather than the previous map.
                                        List<String> allFieldsKeys = EntityManager
                                                .getOrderedListFieldsForFilter(loadedEntity.getId());
                                        ListSortOptionWidget.this.setAvailableFields(ListSortOptionWidget.this
                                                .getFieldsNamesAndKeys(allFieldsKeys, loadedEntity.getId()));

                                        showAddFieldDialogue();

                                    }

                                    @Override
                                    public void onError(String errorMessage, int requestType) {
                                        // Errors reach the user only as a dialog, and the picker
                                        // is not shown.
                                        DialogFactory.showError(getApplicationContext(),
                                                errorMessage);

                                    }

                                    @Override
                                    public void showProgress(boolean show) {
                                        if (show) {
                                            // The label uses the cached entity's name, since the
                                            // loaded one is only available in onLoadDone.
                                            MaterialProgressFactory.show(getApplicationContext(),
                                                    "Loading  " + entity.getName() + " Details");
                                        } else {
                                            MaterialProgressFactory.hide();
                                        }

                                    }

                                    @Override
                                    public Context getApplicationContext() {
                                        return context;
                                    }
                                });

                    } else {
                        // Fields are already cached, so the picker reuses whatever
                        // allAvailableFields holds, from setAvailableFields or an earlier
                        // download.
                        showAddFieldDialogue();
                    }
                }
            }
        } catch (InvalidUserSessionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps each key to its display name from EntityManager, keeping the key order of the list;
     * e.g. keys [a, b] give {a=name of a, b=name of b}, and a repeated key keeps its first
     * position.
     */
    private LinkedHashMap<String, String> getFieldsNamesAndKeys(List<String> allFieldsKeys,
                                                                String entityId) {
        LinkedHashMap<String, String> hashMapKeyvValue = new LinkedHashMap<>();
        for (String key : allFieldsKeys) {
            hashMapKeyvValue.put(key, EntityManager.getFieldName(entityId, key));
        }
        return hashMapKeyvValue;
    }

    /**
     * Collapses only when currently expanded, so repeated calls do not replay the animation; the
     * flag ends false either way.
     */
    private void hideFields() {
        if (mContentVisible) {
            AnimationUtil.collapse(sortFiltersContainer);
        }
        mContentVisible = false;
    }

    /**
     * Asks for confirmation and, on the positive button, removes the field from both the selection
     * map and the container. The FieldView is read from the clicked view's tag, and when that tag
     * is null nothing is removed.
     */
    private void showDeleteFieldDialogue(final View view) {
        DialogFactory.deleteConfirmationDialogue(getContext(), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {

                    FieldView fv = (FieldView) view.getTag();

                    if (fv == null) {
                        return;
                    }

                    // Both stores change together: a key left in the map would make the next
                    // displayFields recreate the view, and a view left in the container would
                    // linger until the next rebuild clears it.
                    allSelectedFields.remove(fv.getFieldKey());
                    filterFieldContainer.removeFieldView(fv);
                }
            }
        }, getContext().getString(R.string.field));
    }

    /**
     * Opens a list picker over the available field names after passing them through
     * CollectionUtils.sortByValueClassic. Keys and values are copied to arrays from the same map,
     * so the picked index points to a matching key and name. Picking a field already selected
     * overwrites its name and keeps its place; the views are then rebuilt and the panel is
     * expanded if collapsed.
     */
    private void showAddFieldDialogue() {

        // setAvailableFields turns null into an empty map, so an empty map reaches the picker as
        // empty arrays rather than stopping here.
        if (allAvailableFields == null) {
            return;
        }

        Map<String, String> sortedAvailableFields = CollectionUtils.sortByValueClassic(allAvailableFields);

        final String[] keys = sortedAvailableFields.keySet().toArray(new String[]{});
        final String[] values = sortedAvailableFields.values().toArray(new String[]{});

        DialogFactory.showListPicker(getContext(), values,
                getContext().getString(R.string.select_field),
                new DialogFactory.OnListItemSelected() {

                    @Override
                    public void onItemSelected(int which, String selectedRow) {
                        allSelectedFields.put(keys[which], values[which]);
                        displayFields();
                        if (!mContentVisible) {
                            showFields();
                        }
                    }
                });

    }

    /**
     * Expands only when collapsed, mirroring hideFields; the flag ends true either way.
     */
    private void showFields() {

        if (!mContentVisible) {
            AnimationUtil.expand(sortFiltersContainer);
        }

        mContentVisible = true;
    }

    /**
     * Rebuilds the container so it shows one view per selected key that EntityManager resolves to
     * a field, after permission filtering. Views already shown are reused when their tag string
     * equals the field id that createFieldView sets; the others are created, and a failed creation
     * (null) is skipped. Views for fields no longer selected are dropped because the container is
     * cleared and only the rebuilt list is added back.
     */
    private void displayFields() {

        Collection<FieldView> visibleFieldViews = filterFieldContainer
                .getFieldViews().values();

        if (visibleFieldViews != null) {

            List<PermissionField> fields = null;
            // A session error leaves the current views untouched.
            try {
                fields = attachPermissionsToFields(EntityManager
                        .getAllFieldsForEntityByKeys(getEntityId(),
                                allSelectedFields.keySet()));
            } catch (InvalidUserSessionException e) {
                LogService.err(getClass().getSimpleName(), e.getMessage(), e);
                return;
            }

            List<FieldView> fieldViews = new ArrayList<FieldView>(
                    fields.size());

            for (int i = 0; i < fields.size(); ++i) {

                PermissionField f = fields.get(i);

                // reuse an already displayed view for this field, if any
                FieldView fv = null;
                // This lookup runs before clearLayout below, so it still reads the container's
                // current views.
                for (FieldView fieldView : visibleFieldViews) {
                    if (fieldView.getTag().toString()
                            .equals(f.getId())) {

                        fv = fieldView;
                        break;
                    }
                }

                if (fv == null) {
                    fv = createFieldView(f);
                }

                if (fv != null) {
                    fieldViews.add(fv);
                }
            }

            // The added views follow the order of the list returned by attachPermissionsToFields,
            // not necessarily the order of selection.
            filterFieldContainer.clearLayout();

            for (FieldView fieldView : fieldViews) {
                filterFieldContainer.addFieldView(fieldView);
            }
        }
    }

    public Collection<FieldView> getSelectedFieldViews() {
        return filterFieldContainer.getFieldViews().values();
    }

    /**
     * Returns a copy of the selected keys in selection order, so callers cannot change the map
     * through it.
     */
    public List<String> getSelectedFields() {
        return new ArrayList<String>(allSelectedFields.keySet());
    }

    /**
     * A non-empty map is copied in its iteration order and the views are rebuilt right away; null
     * or empty only resets the selection without calling displayFields.
     */
    public void setSelectedFields(Map<String, String> selectedFields) {
        if (selectedFields == null || selectedFields.isEmpty()) {
            allSelectedFields = new LinkedHashMap<>();
        } else {
            allSelectedFields = new LinkedHashMap<>(selectedFields);
            displayFields();
        }

    }

    /**
     * Null is stored as an empty map, so allAvailableFields stays non-null after this call.
     */
    public void setAvailableFields(LinkedHashMap<String, String> fields) {

        if (fields == null) {
            fields = new LinkedHashMap<>();
        }

        this.allAvailableFields = fields;
    }

    /**
     * Called from init, so widgetTitle must already be assigned there; a null name leaves the
     * title empty.
     */
    public void setTitle(String name) {
        widgetTitle.setText(name);
    }

    public Map<String, String> getFieldValuesAsString(boolean forList) {
        return filterFieldContainer.getFieldValuesAsString(forList);
    }

    public Map<String, String> getFieldUiValuesAsString() {
        return filterFieldContainer.getFieldUiValuesAsString();
    }

    /**
     * Restores values into the displayed views by field key. values must be non-null when the
     * container holds views, and uiValues when any of them has a value. A view is skipped when its
     * value is missing, empty or the literal text "null". Otherwise the string is converted to the
     * field's return type, and a null conversion leaves the view untouched.
     */
    public void setFieldValues(Map<String, String> values, Map<String, String> uiValues) {

        Collection<FieldView> views = filterFieldContainer.getFieldViews().values();

        for (FieldView view : views) {

            if (values.get(view.getFieldKey()) == null) {
                continue;
            }

            final String fieldValue = values.get(view.getFieldKey());
            final String fieldUiValue = uiValues.get(view.getFieldKey());

            if (fieldValue == null || fieldValue.isEmpty() || fieldValue.equals("null")) {
                continue;
            }

            CategoryFieldTypes.FIELD_RETURN_TYPE fieldReturnType = CategoryFieldTypes.FIELD_RETURN_TYPE.
                    getClassForType(view.getFieldEntity().getType());
            Object desiredFieldValue = FieldsUtils.convertStringToDesiredTypeValue(fieldValue, fieldReturnType);

            if (desiredFieldValue != null) {
                // A failed update is logged and does not stop the loop, and the UI refresh below
                // still runs for this view.
                try {
                    view.updateFieldValue(desiredFieldValue);
                } catch (Exception ex) {
                    LogService.err(this.getClass().toString(), " exception received " + ex.getMessage());
                }
                // These types refresh their shown text with updateUIValue, while the entity list
                // types instead receive their text from uiValues, so a missing entry there passes
                // null to setUiValue.
                if (fieldReturnType.equals(CategoryFieldTypes.FIELD_RETURN_TYPE.CurrencyField)
                        || fieldReturnType.equals(CategoryFieldTypes.FIELD_RETURN_TYPE.NumericalField)
                        || fieldReturnType.equals(CategoryFieldTypes.FIELD_RETURN_TYPE.NumericField)
                        || fieldReturnType.equals(CategoryFieldTypes.FIELD_RETURN_TYPE.NumericAutoIncrementField)
                        || fieldReturnType.equals(CategoryFieldTypes.FIELD_RETURN_TYPE.TextField)
                        || fieldReturnType.equals(CategoryFieldTypes.FIELD_RETURN_TYPE.DateDurationField)) {
                    view.updateUIValue();
                }
                if (fieldReturnType.equals(CategoryFieldTypes.FIELD_RETURN_TYPE.EntityListField)
                        || fieldReturnType.equals(CategoryFieldTypes.FIELD_RETURN_TYPE.MultipleEntityListField)) {
                    view.setUiValue(fieldUiValue);
                }
            }
        }
    }

    public void setValuePicker(IValuePicker picker) {
        filterFieldContainer.setValuePicker(picker);
    }

    /**
     * Wraps each Field in a PermissionField and returns a new list; null input gives an empty
     * list. entityId defaults to empty, not null, so PermissionUtil filtering against the user
     * access rules and the entity's key runs unless the code constructor was given null.
     */
    private ArrayList<PermissionField> attachPermissionsToFields(List<Field> fields) {
        if (fields == null) {
            return new ArrayList<>(0);
        }

        List<PermissionField> permissionFields;

        if (getEntityId() != null) {
            permissionFields = PermissionUtil.getFilteredPermissioFields(fields,
                    UiTemplateData.getAllSettings().getUserAccessRuleList(), EntityManager.getEntity(getEntityId()).getKey());
        } else {
            permissionFields = new ArrayList<>();
            for (Field field : fields) {
                permissionFields.add(new PermissionField(field));
            }
        }

        return new ArrayList<>(permissionFields);
    }

    /**
     * Builds a filter-mode FieldView for one field. On FieldViewCreateException it logs and
     * returns whatever view was built so far, which is null if the factory itself threw.
     */
    private FieldView createFieldView(PermissionField field) {

        FieldView fieldView = null;

        try {
            // single-choice types are shown as multi-choice when filtering
            if (field.getType().equalsIgnoreCase(
                    CategoryFieldTypes.FIELD_RETURN_TYPE.ListField.toString())) {
                field.setType(CategoryFieldTypes.FIELD_RETURN_TYPE.MultipleListField
                        .toString());
            }

            if (field.getType().equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.EntityListField.toString())) {
                field.setType(CategoryFieldTypes.FIELD_RETURN_TYPE.MultipleEntityListField.toString());
            }

            if (field.getType().equalsIgnoreCase(
                    CategoryFieldTypes.FIELD_RETURN_TYPE.StatusField.toString())) {
                field.setType(CategoryFieldTypes.FIELD_RETURN_TYPE.MultiSelectStatusField
                        .toString());
            }

            // The type is changed before FieldEntity is built, so the view is created for the
            // multi-choice type, and setFieldValues later reads that converted type.
            fieldView = fieldFactory.getFieldView(getContext(), new FieldEntity(field));
            // The tag is the field id, which displayFields compares against to reuse this view.
            fieldView.setTag(field.getId());
            field.setExtraDetails(field.getExtraDetails());
            field.setParentField(field.getParentField());

            fieldView.setContainer(filterFieldContainer);
            // CAN_EDIT is set after the field's own level, so the last level the view receives is
            // edit; the field is also marked not required before initializeFields runs.
            fieldView.setPermissionLevel(field.getPermission());
            fieldView.setFieldEnabled(true, true);
            fieldView.setPermissionLevel(IFieldPermission.FieldPermissionLevel.CAN_EDIT);
            field.setIsRequired(false);

            fieldView.initializeFields();
        } catch (FieldViewCreateException exception) {
            Log.e("ListSortOptionWidget", exception.getMessage(), exception);
        }

        return fieldView;
    }

    /**
     * Stores the entity and passes it to the container, replacing the null it received in init; it
     * does not change entityId.
     */
    public void setEntity(Entity entity) {
        this.entity = entity;

        filterFieldContainer.setEntity(entity);
    }

    /**
     * Empty for inflated widgets; displayFields and attachPermissionsToFields use it to look up
     * fields and permissions.
     */
    public String getEntityId() {
        return entityId;
    }
}
