/*
 * Shows one entity object's detail screen in audit mode and prefills its fields from several
 * sources. onCreate reads the scanned barcode, field ids, barcode lookup result, auto-update
 * values, audit model and flags from the arguments, and publishes some of them through static
 * fields. createEntityContainerObj builds a container whose field-adding step calls
 * populateAuditFieldValues. That method applies auto-update values, then the first barcode-matched
 * object's values, then the barcode itself, and finally the status. When destroyed while still the
 * current screen, it posts a BackFromDetail event with the object and barcode.
 */
package com.drarovo.ui.audit.fragments;

import android.os.Bundle;
import android.view.View;

import com.drarovo.activities.base.SlidingActivity;
import com.drarovo.audit.model.AuditModel;
import com.drarovo.data.model.PermissionField;
import com.drarovo.fragments.base.EntityDetailBaseFragment;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.sdk.constants.CategoryFieldTypes;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.data.dao.Status;
import com.drarovo.sdk.data.dto.BarcodeEntities;
import com.drarovo.sdk.data.dto.NewAuditFieldsAttribute;
import com.drarovo.sdk.data.dto.ReferenceId;
import com.drarovo.sdk.util.FieldUtils;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.ui.widgets.containers.EntityRelativeLayoutUIContainer;
import com.drarovo.ui.widgets.fields.FieldView;
import com.drarovo.ui.widgets.fields.StatusField;
import com.drarovo.utils.FieldsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AuditEntityDetailFragment extends EntityDetailBaseFragment{


    /**
     * Static, so it is shared by every instance: set true in onCreate and false in onDestroy of
     * whichever instance ran last.
     */
    public static boolean IN_DETAIL_MODE = false;
    private String barcodeScanned = "";
    /**
     * Static, and replaced on each onCreate by the FIELD_IDS_TO_ADD argument list, which is null
     * when that argument is absent.
     */
    public static ArrayList<String> fieldIds;
    public static String FIELD_IDS_TO_ADD = "FIELD_IDS_TO_ADD";
    private BarcodeEntities.GsonObjectCount barcodeEntities;
    /**
     * Maps field keys to values. It stays null when the argument is absent, which skips the first
     * pass of populateAuditFieldValues.
     */
    private HashMap<String, Object> automaticUpdateFields = null;
    public static String AUTO_UPDATE_FIELDS = "AUTO_UPDATE_FIELDS";
    public static String IS_REPLACE_ENTRY = "IS_REPLACE_ENTRY";
    private boolean fromGroupScan = false;
    /**
     * Static Boolean that initializeStatusField unboxes; onCreate must run first so it holds a
     * value, false when the argument is absent.
     */
    public static Boolean isReplaceEntity;

    /**
     * Static, replaced by each onCreate. Read by getStatusFieldFromFilters and
     * createEntityContainerObj, and both skip their audit-specific step when it is null.
     */
    public static AuditModel auditModel;

    /**
     * Returns the first field view, in the iteration order of getFieldViews(), whose type maps to
     * StatusField, or null when none does.
     */
    private StatusField getStatusField() {
        for(FieldView fieldView:getFieldViews().values()){
            CategoryFieldTypes.FIELD_RETURN_TYPE fType = CategoryFieldTypes.FIELD_RETURN_TYPE.getClassForType(fieldView.getFieldEntity().getType());
            if(CategoryFieldTypes.FIELD_RETURN_TYPE.StatusField.equals(fType)){
                return (StatusField) fieldView;
            }
        }
        return null;
    }

    /**
     * Scans this entity's audit filter attributes for one whose field name is "Status", ignoring
     * case, and returns the first match. It returns null when there is no audit model, no filter
     * list or no match; getAuditEntitiesAttribute must not return null for this id.
     */
    private NewAuditFieldsAttribute getStatusFieldFromFilters(String entityID){
        if(auditModel != null){
            List<NewAuditFieldsAttribute> filtersAttributes = auditModel.getAuditEntitiesAttribute(entityID).getFiltersAttributes();
            if(filtersAttributes == null)
                return null;

            for (NewAuditFieldsAttribute filterAtttribute: filtersAttributes) {
                if(filterAtttribute.getFieldName().equalsIgnoreCase("Status")){
                    return filterAtttribute;
                }
            }
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IN_DETAIL_MODE = true;
        // Every argument below is read from the same bundle, so getArguments() must be non-null
        // when the fragment is created.
        barcodeScanned = getArguments().getString("barcode");
        fieldIds = getArguments().getStringArrayList(FIELD_IDS_TO_ADD);
        barcodeEntities = (BarcodeEntities.GsonObjectCount) getArguments().getSerializable("BARCODE_ENTITIES");
        automaticUpdateFields = (HashMap<String, Object>) getArguments().getSerializable(AUTO_UPDATE_FIELDS);
        auditModel = (AuditModel) getArguments().getSerializable("AUDIT_MODEL");
        fromGroupScan = getArguments().getBoolean("FROM_GROUP_SCAN", false);
        // getBoolean never returns null, so from here on the static Boolean is safe to unbox.
        isReplaceEntity = getArguments().getBoolean(IS_REPLACE_ENTRY, false);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        IN_DETAIL_MODE = false;
        // The event is posted only when the navigator's current fragment has this class's simple
        // name, meaning a detail screen of this kind is still on top.
        if (fragmentNavigator.getCurrentFragment() != null && fragmentNavigator.getCurrentFragment().getClass().getSimpleName().equals(AuditEntityDetailFragment.class.getSimpleName())) {

            BackFromDetail backFromDetail = (new BackFromDetail(entityObj));
            backFromDetail.barcode = barcodeScanned;
            // Audit mode is switched off before posting, so subscribers see it already cleared.
            isInAuditMode = false;

            EventBus.getDefault().post(backFromDetail);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getSaveAssetImgView().hide();
    }


    /**
     * Status is chosen in this order: the replaced object's own status, then the audit filter's
     * "Status" value, then an empty Status. Nothing happens if the form has no status field.
     */
    private void initializeStatusField() {
        NewAuditFieldsAttribute statusAttribute = getStatusFieldFromFilters(entity.getId());
        if (getStatusField() != null) {
            // For a replaced entity the method returns here even when the object has no status
            // value, so the filter value is never applied in that case.
            if(isReplaceEntity && entityObj!=null){
                ReferenceId referenceId = FieldUtils.getEntityObjectStatusFieldValue(entityObj);
                if(referenceId!=null) {
                    updateFieldView(getStatusField(), new Status(referenceId.id,referenceId.displayName));
                }
                return;
            }

            if(statusAttribute!=null){
                String valueId = statusAttribute.getValueId();
                String valueName = statusAttribute.getValueName();
                updateFieldView(getStatusField(), new Status(valueId, valueName));
            } else {
                updateFieldView(getStatusField(),new Status());
            }
        }

    }

    private void populateAuditFieldValues() {
        // First pass: auto-update values looked up by each field's key; fields with no entry or a
        // null value are left alone.
        if (automaticUpdateFields != null && getFieldViews() != null) {
            // The container gets the whole map before any field is updated.
            entityContainer.setAutomaticUpdateFields(automaticUpdateFields);
            for (FieldView fieldView : getFieldViews().values()) {
                Object object = automaticUpdateFields.get(fieldView.getFieldKey());
                if (object != null) {
                    CategoryFieldTypes.FIELD_RETURN_TYPE fType = CategoryFieldTypes.FIELD_RETURN_TYPE.getClassForType(fieldView.getFieldEntity().getType());
                    if (fType != null) {
                        // If the raw value is rejected, its string form is converted to the
                        // field's return type and applied once more. A second failure is ignored,
                        // and the first error is logged either way.
                        try {
                            updateFieldView(fieldView, object);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // converting to desired type and try again
                            Object val = FieldsUtils.convertStringToDesiredTypeValue(object.toString(), fType);
                            if (val != null) {
                                try {
                                    updateFieldView(fieldView, val);
                                } catch (Exception ex) {
                                }
                            }
                            LogService.err(getClass().toString(), " exception received " + e.getMessage());
                        }
                        // These six types get an explicit updateUIValue call after the value is
                        // set; the list types below re-set their UI value from its current value
                        // instead.
                        if (fType.equals(CategoryFieldTypes.FIELD_RETURN_TYPE.CurrencyField) || fType.equals(CategoryFieldTypes.FIELD_RETURN_TYPE.NumericalField)
                                || fType.equals(CategoryFieldTypes.FIELD_RETURN_TYPE.NumericField) || fType.equals(CategoryFieldTypes.FIELD_RETURN_TYPE.NumericAutoIncrementField)
                                || fType.equals(CategoryFieldTypes.FIELD_RETURN_TYPE.TextField) || fType.equals(CategoryFieldTypes.FIELD_RETURN_TYPE.DateDurationField)) {
                            fieldView.updateUIValue();

                        }

                        if (fType.equals(CategoryFieldTypes.FIELD_RETURN_TYPE.EntityListField) || fType.equals(CategoryFieldTypes.FIELD_RETURN_TYPE.MultipleEntityListField))
                            fieldView.setUiValue(fieldView.getUiValue());
                    }
                }
            }
        }


        // populating fields from barcode scanned
        if (barcodeEntities != null && barcodeEntities.getObject_count() > 0 && getFieldViews() != null) {
            for (FieldView fieldView : getFieldViews().values()) {

                Object object = barcodeEntities.getObjects().get(0).getFieldValue(fieldView.getFieldKey());
                if (object != null) {
                    CategoryFieldTypes.FIELD_RETURN_TYPE fType = CategoryFieldTypes.FIELD_RETURN_TYPE.getClassForType(fieldView.getFieldEntity().getType());
                    if (fType != null) {
                        try {
                            // Auto-update values take precedence. If the auto-update map is
                            // non-empty and holds this field's key, the barcode value is skipped.
                            // For example, with only "serial" auto-updated, the serial field keeps
                            // its auto value and every other field takes the barcode object's
                            // value.
                            if (automaticUpdateFields != null && automaticUpdateFields.size() > 0) // if some automatic updates has been done and there is same field being auto updated, we have preference for that field
                            {
                                if (!automaticUpdateFields.containsKey(fieldView.getFieldKey()))
                                    updateFieldView(fieldView, object);
                            } else
                                updateFieldView(fieldView, object);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // converting to desired type and try again
                            Object val = FieldsUtils.convertStringToDesiredTypeValue(object.toString(), fType);
                            if (val != null) {
                                try {
                                    updateFieldView(fieldView, val);
                                } catch (Exception ex) {
                                }
                            }
                            LogService.err(getClass().toString(), " exception received " + e.getMessage());
                        }
                        // This refresh runs even for fields skipped above because of an
                        // auto-update entry.
                        if (fType.equals(CategoryFieldTypes.FIELD_RETURN_TYPE.CurrencyField) || fType.equals(CategoryFieldTypes.FIELD_RETURN_TYPE.NumericalField)
                                || fType.equals(CategoryFieldTypes.FIELD_RETURN_TYPE.NumericField) || fType.equals(CategoryFieldTypes.FIELD_RETURN_TYPE.NumericAutoIncrementField)
                                || fType.equals(CategoryFieldTypes.FIELD_RETURN_TYPE.TextField) || fType.equals(CategoryFieldTypes.FIELD_RETURN_TYPE.DateDurationField)) {
                            fieldView.updateUIValue();

                        }
                    }
                }
            }
        }


        // Third pass uses the inherited barcode value, not barcodeScanned. It is written only for
        // group scans or existing items, so a new item from a single scan keeps what earlier
        // passes set.
        if (getBarcodeScannerField() != null) {

            if (fromGroupScan || !isNewItem) {
                try {
                    updateFieldView(getBarcodeScannerField(), barcode);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        CategoryFieldTypes.FIELD_RETURN_TYPE fType = CategoryFieldTypes.FIELD_RETURN_TYPE.getClassForType(getBarcodeScannerField().getFieldEntity().getType());
                        Object val = FieldsUtils.convertStringToDesiredTypeValue(barcode, fType);
                        if (val != null) {
                            updateFieldView(getBarcodeScannerField(), val);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    LogService.err(getClass().toString(), " exception received " + e.getMessage());
                }
                // Runs even when both attempts above failed.
                getBarcodeScannerField().updateUIValue();
            }
        }
        // Status is set last, so it overrides any status value written by the earlier passes.
        initializeStatusField();

    }

    /**
     * Sets the value on the view, then registers the view with the container under its key; every
     * field write in this class goes through here.
     */
    private void updateFieldView(FieldView field, Object val) {
        field.updateFieldValue(val);
        entityContainer.updateFieldViews(field.getFieldKey(), field);
    }


    /**
     * With an object, builds a container whose field-adding step also prefills audit values;
     * without one, the base container is used unchanged.
     */
    @Override
    protected void createEntityContainerObj() {
        if (auditModel != null)
        {
            // The audit's field permissions for this entity go into a static on the base class
            // before the container is built, so the container can use them.
            EntityDetailBaseFragment.USER_UPDATE_ATTRIBUTES_ON_PERMISSION = auditModel.getAuditFieldsAttributes(entity.getId());
        }
        if (entityObj != null) {
            // The embedded-mode check receives null instead of the object for new items.
            entityContainer = new EntityRelativeLayoutUIContainer(getActivity(), entity, isNewItem, SlidingActivity.isEntityInEmbeddedMode(entity, (isNewItem ? null : entityObj))) {
                @Override
                protected void addEntityUIFields(boolean animationsEnabled, boolean isUpdatingFields) {
                    // Fields are added and prefilled only when animationsEnabled is true;
                    // otherwise this override adds nothing.
                    if (animationsEnabled) {
                        List<PermissionField> fields = getFieldsWithPermission(getFieldsOrder());
                        // Audit mode is turned on only for screens not opened from a group scan.
                        if(!fromGroupScan){
                            EntityDetailBaseFragment.isInAuditMode = true;
                        }
                        addFieldViews(fields);
                        populateAuditFieldValues();

                    }
                }
            };
            // Runs the setup the base class performs after creating a container, plus the section
            // hiding in the override below.
            initializeEntityContainerObj();
        }
        else
        {
            super.createEntityContainerObj();
        }

    }


    @Override
    protected void initializeEntityContainerObj() {
        super.initializeEntityContainerObj();
        // When an object is present, the associated and linked groups, appreciation, depreciation,
        // audit history and action history sections are hidden.
        if (entityObj != null) {
            entityContainer.setShowAssociatedGroups(false);
            entityContainer.setShowLinkedGroups(false);
            entityContainer.setShowAppreciation(false);
            entityContainer.setShowDepreciation(false);
            entityContainer.setShowAuditHistory(false);
            entityContainer.setShowActionHistory(false);

        }

    }

    /**
     * Header choice: edit mode shows Cancel and Save. An existing item shows Back and Edit when
     * the user may update audit fields, otherwise Back. A new item shows Cancel and Save and
     * enables its fields at once.
     */
    @Override
    public void refreshHeaderConfig() {
        super.refreshHeaderConfig();
        if (isInEditMode) {
            ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_CancelAndSave, this);
        } else {
            if (!isNewItem) {
                if (hasUserUpdateAuditFields()) {
                    ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_BackAndEdit, this);
                } else {
                    ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_Back, this);
                }

            } else {
                ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_CancelAndSave, this);
                entityContainer.enableFields();
            }
        }
    }

    /**
     * Empty and without a super call, so the base class's global-layout handling does not run for
     * this screen.
     */
    @Override
    public void onGlobalLayout() {

    }

    /**
     * Event posted from onDestroy. The barcode defaults to an empty string and is set to the
     * scanned barcode before posting.
     */
    public static class BackFromDetail {
        public final EntityObject entityObject;
        public String barcode = "";

        BackFromDetail(EntityObject entityObject) {
            this.entityObject = entityObject;
        }

    }


}
