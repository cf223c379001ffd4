/*
 * Builds the audit settings panel and hosts the audit field views. getView inflates the layout,
 * caches its child views, wires the click listeners supplied by the caller, loads three yes/no
 * toggles from PersistentUtil and applies the GPS capture rule from the user access settings.
 * Fields that the base container adds or removes reach fieldUIContainer through the two listener
 * callbacks registered in the constructor, so getView must run before any field is added. Toggle
 * clicks come back to onClick, which stores each new choice and passes GPS changes on to the GPS
 * listener.
 */
package com.drarovo.ui.audit.widgets;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.core.containers.EntityContainerChanges;
import com.drarovo.core.fields.values.ReferenceIdFieldValue;
import com.drarovo.sdk.data.dao.Action;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.data.dao.Scan;
import com.drarovo.sdk.data.dto.ReferenceId;
import com.drarovo.sdk.data.dto.ReferenceIds;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.UiTemplateData;
import com.drarovo.ui.widgets.containers.AbstractEntityUIContainer;
import com.drarovo.ui.widgets.containers.callbacks.MoveFocusCallback;
import com.drarovo.ui.widgets.containers.interfaces.fields.IFieldViewAddListener;
import com.drarovo.ui.widgets.containers.interfaces.fields.IFieldViewRemoveListener;
import com.drarovo.ui.widgets.fields.EntityListField;
import com.drarovo.ui.widgets.fields.FieldView;
import com.drarovo.ui.widgets.fields.MultipleEntityListField;
import com.drarovo.ui.widgets.fields.YesNoField;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValueChanged;
import com.drarovo.utils.PersistentUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers itself as the add/remove field listener and serves as the click listener for the
 * toggles.
 */
public class AuditContainer extends AbstractEntityUIContainer<EntityObject> implements IFieldViewAddListener, IFieldViewRemoveListener, View.OnClickListener {

    private static final String TAG = "AuditContainer";

    /**
     * Parent that holds the field views; it is null until getView runs, which is why clearLayout
     * checks it.
     */
    private ViewGroup fieldUIContainer;
    private View add;
    private View select;
    private RadioGroup assetIdInputRadioGroup;
    private TextView selectEntity;
    /**
     * The listeners are stored so that getView can attach any that were set before the view
     * existed; the setters attach them directly once it does.
     */
    private View.OnClickListener addClickListener;
    private View.OnClickListener selectClickListener;
    private View.OnClickListener auditClickListener;
    private View.OnClickListener selectIdInputListener;
    /**
     * Called after a user GPS click, and also once during getView when the access rule forces GPS
     * on or off, so it must be set before getView to receive that notice.
     */
    private View.OnClickListener gpsToggleListener;
    private View addParent;
    private View selectIdInput;
    private YesNoField gpsToogle;
    private YesNoField alwaysUpdateAuditFieldsToggle;
    private YesNoField showAssetDetailToggle;

    public AuditContainer(Context context) {
        super(context);
        // With these registrations, every field view the base class adds or removes is mirrored in
        // fieldUIContainer.
        setAddFieldViewListener(this);
        setRemoveFieldViewListener(this);
    }

    public void clearLayout() {
        // Before getView this does nothing; afterwards it drops the fields from the base
        // container's tracking and then strips any remaining child views.
        if (fieldUIContainer != null) {
            removeAllFields();
            fieldUIContainer.removeAllViews();
        }
    }

    @Override
    public void runAction(Action action, MoveFocusCallback moveFocusCallback) {

    }

    @Override
    protected void updateActionsVisibility(String fieldKey) {

    }

    @Override
    public void setExternalFieldValue(IFieldValue iFieldValue) {

    }

    @Override
    public IFieldValue getExternalFieldValue(String fieldKey) {
        return null;
    }

    @Override
    public void setFieldValueChangedListener(String groupKey, String fieldKey, IFieldValueChanged iFieldValueChanged) {

    }

    @Override
    public void applyChanges(EntityContainerChanges entityContainerChanges) {

    }

    @Override
    public String getFieldValueAsString(String key) {
        // A key with no field view leaves fv null, so the NullPointerException is caught and
        // logged and null is returned; the same happens when the field value itself is null.
        String value = null;
        try {
            FieldView fv = fieldViews.get(key);
            value = fv.getFieldValue().getValueAsString();
        } catch (Exception e) {
            Log.e(TAG,e.getMessage(),e);
        }
        return value;
    }

    public Map<String, String> getFieldValuesAsString(boolean showUnMappedFields) {
        Map<String,String> fieldValues = new HashMap<>();
        for(FieldView fv : fieldViews.values()) {
            // The map is keyed by each field entity's key, so a later view with the same key
            // overwrites the earlier entry.
            fieldValues.put(fv.getFieldEntity().getKey(),fv.getValueAsString());
        }
        return fieldValues;
    }

    @Override
    public void populateFieldValues(Scan scan) {

    }

    private void populateFieldValues() {

    }

    @Override
    public View getView(ViewGroup viewGroup) {
        // The parent is passed only for layout params; with false the caller is responsible for
        // attaching the returned view.
        final View v = LayoutInflater.from(getContext()).inflate(R.layout.audit_container, viewGroup, false);
        fieldUIContainer = (ViewGroup) v.findViewById(R.id.field_container);
        select = v.findViewById(R.id.selectAuditEntity);
        assetIdInputRadioGroup = (RadioGroup) v.findViewById(R.id.asset_id_input_radiogroup);
        selectEntity = (TextView) v.findViewById(R.id.selectedEntity);
        add = v.findViewById(R.id.selectAuditFields);
        addParent = v.findViewById(R.id.audit_container);
        selectIdInput = v.findViewById(R.id.audit_asset_id_input);

        // Every change of the checked radio button is persisted at once, including changes made
        // through setSelectedIdInput.
        assetIdInputRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                PersistentUtil.setAssetIdInput(getContext(), checkedId);
            }
        });

        // Attaches listeners that were set before the view existed; when none was set, the view is
        // left without a listener until a setter runs.
        if (addClickListener != null) {
            add.setOnClickListener(addClickListener);
        }

        //set the click listener to select the entity to audit
        if (selectClickListener != null) {
            select.setOnClickListener(selectClickListener);
            // The audit_container view also gets this listener, so tapping it does the same as the
            // select button.
            addParent.setOnClickListener(selectClickListener);
        }

        if (selectIdInputListener != null) {
            selectIdInput.setOnClickListener(selectIdInputListener);
        }

        // Each toggle gets its own layout id as its switch id, and those ids are the cases onClick
        // switches on.
        gpsToogle = (YesNoField) v.findViewById(R.id.recordGpsPositionToggleButton);
        gpsToogle.setSwitchBtnId(R.id.recordGpsPositionToggleButton);

        alwaysUpdateAuditFieldsToggle = (YesNoField) v.findViewById(R.id.always_update_audit_fields_Button);
        alwaysUpdateAuditFieldsToggle.setSwitchBtnId(R.id.always_update_audit_fields_Button);

        showAssetDetailToggle = (YesNoField) v.findViewById(R.id.show_Asset_Details_Button);
        showAssetDetailToggle.setSwitchBtnId(R.id.show_Asset_Details_Button);

        gpsToogle.initializeFields();
        alwaysUpdateAuditFieldsToggle.initializeFields();
        showAssetDetailToggle.initializeFields();

        showAssetDetailToggle.setTitle("Show Asset Details After Each Scan");
        gpsToogle.setTitle("Record GPS Location");
        alwaysUpdateAuditFieldsToggle.setTitle("Update NewAuditData Fields");
        // Checked states are read from PersistentUtil, so choices saved by onClick survive a
        // rebuild of the view.
        gpsToogle.setChecked(PersistentUtil.getGpsLocationEnabled(getContext()));
        alwaysUpdateAuditFieldsToggle.setChecked(PersistentUtil.getAllwaysUpdateAuditEnabled(getContext()));
        showAssetDetailToggle.setChecked(PersistentUtil.getAllwaysShowAssetDetails(getContext()));
        showAssetDetailToggle.setOnClickListener(this);

        String auditGpsRestrictionValue = null;
        try {
            // The rule comes from the second entry of the user access rule list; any exception,
            // such as a list that is too short, is swallowed and leaves the value null.
            auditGpsRestrictionValue = UiTemplateData.getAllSettings().getUserAccessRuleList().get(1)
                    .getAuditGpsRestriction();
        } catch (Exception e) {

        }
        // allow_user only forces the toggle visible; execution then reaches the else branch below,
        // which attaches the click handler.
        if(!TextUtils.isEmpty(auditGpsRestrictionValue) && auditGpsRestrictionValue.equalsIgnoreCase("allow_user")) {
            gpsToogle.setVisibility(View.VISIBLE);
        }
        // always_capture and never_capture hide and disable the toggle and overwrite the stored
        // GPS setting, then notify the GPS listener with a new View that has no id, since no real
        // click happened. For example, never_capture stores false even if the user had saved true
        // earlier.
        if (auditGpsRestrictionValue != null && auditGpsRestrictionValue.equalsIgnoreCase("always_capture")) {

            gpsToogle.setVisibility(View.GONE);
            PersistentUtil.setGpsLocationEnabled(getContext(), true);
            gpsToogle.setEnabled(false);
            if (gpsToggleListener != null) {
                gpsToggleListener.onClick(new View(getContext()));
            }

        } else if (auditGpsRestrictionValue != null && auditGpsRestrictionValue.equalsIgnoreCase("never_capture")) {

            gpsToogle.setVisibility(View.GONE);
            PersistentUtil.setGpsLocationEnabled(getContext(), false);
            gpsToogle.setEnabled(false);
            if (gpsToggleListener != null) {
                gpsToggleListener.onClick(new View(getContext()));
            }
        } else {
            // For allow_user, null or any other value, the user controls GPS through onClick, and
            // visibility stays as the layout or the allow_user check left it.
            gpsToogle.setOnClickListener(this);
        }

        alwaysUpdateAuditFieldsToggle.setOnClickListener(this);

        return v;
    }

    /**
     * Can be called before or after getView: the listener is stored for getView and attached at
     * once if the button already exists.
     */
    public void setAddBtnClickListener(View.OnClickListener listener) {
        this.addClickListener = listener;
        if (add != null) {
            add.setOnClickListener(addClickListener);
        }
    }

    public void setSelectBtnClickListener(View.OnClickListener listener) {
        this.selectClickListener = listener;
        // select and addParent are assigned together in getView, so checking select covers both.
        if (select != null) {
            select.setOnClickListener(selectClickListener);
            addParent.setOnClickListener(selectClickListener);
        }
    }

    /**
     * The listener is only stored; it is read on GPS toggle clicks and during getView, so setting
     * it after getView misses the forced-rule notice.
     */
    public void setGpsToggleBtnClickListener(View.OnClickListener listener) {
        this.gpsToggleListener = listener;
    }

    public void setIdInputBtnClickListener(View.OnClickListener listener) {
        this.selectIdInputListener = listener;
        // Unlike the other setters, a null listener is not attached, so any listener already on
        // the view stays in place.
        if (selectIdInput != null && selectIdInputListener != null) {
            selectIdInput.setOnClickListener(selectIdInputListener);
        }
    }

    /**
     * Matches each list field's source entity id against the map keys. For example, with {"site":
     * ref}, an EntityListField sourced from "site" gets ref as its value, and a
     * MultipleEntityListField sourced from "site" gets a one-element ReferenceIds holding ref;
     * both are marked dirty. Fields whose source id is absent are left untouched.
     */
    public void setDefaultFieldValue(HashMap<String, ReferenceId> defaultFieldValues) {
        for (Map.Entry<String, FieldView> entry : fieldViews.entrySet()) {
            final FieldView fieldView = entry.getValue();
            if (fieldView instanceof EntityListField) {
                String sourceEntityId = ((EntityListField) fieldView).getSourceEntityId();
                if (defaultFieldValues.containsKey(sourceEntityId)) {
                    fieldView.setFieldValue(new ReferenceIdFieldValue(defaultFieldValues.get(sourceEntityId)), true);
                    fieldView.setDirty(true);
                }

            }
            if (fieldView instanceof MultipleEntityListField) {
                String sourceEntityId = ((MultipleEntityListField) fieldView).getSourceEntityId();
                if (defaultFieldValues.containsKey(sourceEntityId)) {
                    ReferenceIds ids = new ReferenceIds();
                    ids.add(defaultFieldValues.get(sourceEntityId));
                    fieldView.setFieldValue(new ReferenceIdFieldValue(ids), true);
                    fieldView.setDirty(true);
                }
            }
        }
    }

    @Override
    public void onAddFieldView(FieldView fieldView) {
        // Throws if getView has not run yet, because fieldUIContainer is still null.
        fieldUIContainer.addView(fieldView);
    }

    @Override
    public void onRemoveFieldView(FieldView fieldView) {
        fieldUIContainer.removeView(fieldView);
    }

    public void setSelectedEntity(String entityName) {
        // The name is parsed as HTML, so markup in it is rendered and entities are decoded.
        selectEntity.setText(Html.fromHtml(entityName));
    }

    public void setSelectedIdInput(int id) {
        // Fires the OnCheckedChangeListener set in getView when the selection changes, which
        // persists the id; getView must have run first.
        assetIdInputRadioGroup.check(id);
    }

    @Override
    public void onValueChanged(EntityObject object) {
        populateFieldValues();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The cases are the ids assigned to the toggles in getView; any other id is ignored.
        switch (id) {
            case R.id.recordGpsPositionToggleButton:
                // The toggle state is read after the click and stored before forwarding, so the
                // GPS listener sees the updated persisted value.
                boolean isGpsEnabled = gpsToogle.isChecked();
                LogService.log(TAG, "recordGpsPositionToggleButton checked : " + isGpsEnabled);
                PersistentUtil.setGpsLocationEnabled(getContext(), isGpsEnabled);
                if (gpsToggleListener != null) {
                    gpsToggleListener.onClick(view);
                }
                break;
            case R.id.always_update_audit_fields_Button:
                boolean isAlwaysAuditFields = alwaysUpdateAuditFieldsToggle.isChecked();
                LogService.log(TAG, "alwaysUpdateAuditFieldsToggle checked : " + isAlwaysAuditFields);
                PersistentUtil.setAllwaysUpdateAuditEnabled(getContext(), isAlwaysAuditFields);
                break;

            case R.id.show_Asset_Details_Button:
                boolean isAlwaysShowAssetDetails = showAssetDetailToggle.isChecked();
                LogService.log(TAG, "showAssetDetailToggle checked : " + isAlwaysShowAssetDetails);
                PersistentUtil.setAllwaysShowAssetDetails(getContext(), isAlwaysShowAssetDetails);
                break;
        }
    }
}
