/*
 * Appreciation variant of the market value container, which supplies the appreciation form fields
 * from the template settings, the "object_appreciation" flag key, and its own label and button
 * text. setEntityObject stores the object through the base class, which calls
 * updateFieldsVisibility. For an appreciating object, that method checks the toggle, and the base
 * toggle listener then builds the form fields and fills them through setValues. The three field
 * key constants must match the keys of those form fields, because values are looked up by key in
 * the base class.
 */
package com.drarovo.ui.widgets.containers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.drarovo.R;
import com.drarovo.core.utils.IValueMapper;
import com.drarovo.sdk.data.dao.DepreciationFormField;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.ui.UiTemplateData;
import com.drarovo.ui.widgets.containers.interfaces.fields.IAssetAppreciation;

import java.util.List;

/**
 * UI implementation of Asset is appreciating
 *
 * @see IAssetAppreciation
 */
public class AppreciationUIContainer extends AbstractMarketValueUIContainer {

    private static final String FIELD_START_DATE = "appreciation_start_date";
    private static final String FIELD_END_DATE = "appreciation_end_date";
    private static final String FIELD_COST = "appreciation_cost";

    private static final String APPRECIATION_FLAG = "object_appreciation";

    private IAssetAppreciation assetAppreciation;

    public AppreciationUIContainer(Context context) {
        super(context);
    }

    public AppreciationUIContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AppreciationUIContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Turns each of the three fields into a multi-line field. The base call skips a key that has
     * no field view.
     */
    private void removeFieldLimits() {
        removeFieldColumnsLimit(FIELD_START_DATE);
        removeFieldColumnsLimit(FIELD_END_DATE);
        removeFieldColumnsLimit(FIELD_COST);
    }

    @Override
    List<DepreciationFormField> getContainerFields() {
        return UiTemplateData.getAllSettings().getAppreciationFormFields();
    }

    @Override
    protected String getFlag() {
        return APPRECIATION_FLAG;
    }

    @Override
    void initializeUI() {
        label.setText(R.string.asset_appreciation);
        button.setOnClickListener(this);
        button.setText(R.string.asset_appreciation_btn);
        // Hidden until updateFieldsVisibility finds an object that is appreciating.
        button.setVisibility(GONE);
    }

    @Override
    protected void onFieldsAdded() {
    }

    public IAssetAppreciation getAssetAppreciation() {
        return assetAppreciation;
    }

    @Override
    public String getType() {
        return "appreciation_containers";
    }

    @Override
    public void onClick(View v) {
        // The button becomes visible only after a non-null object has been set, so
        // getEntityObject() is expected to be non-null here.
        if (assetAppreciation != null) {
            assetAppreciation.onAssetAppreciation(this, getEntityObject().getId());
        }
    }

    public void setAssetAppreciation(IAssetAppreciation assetAppreciation) {
        this.assetAppreciation = assetAppreciation;
    }

    @Override
    public void setEntityObject(EntityObject entityObject) {
        super.setEntityObject(entityObject);
        // Fills the fields a second time after the base call, because the toggle only builds and
        // fills the fields when it changes from unchecked to checked.
        setValues(entityObject);
    }

    @Override
    protected void setValues(EntityObject entityObject) {
        removeFieldLimits();
        // A null object leaves the fields as they are, with only the column limits removed.
        if (entityObject == null) {
            return;
        }

        if (entityObject.getAppreciationStartDate() != null) {
            setFieldValue(AppreciationUIContainer.FIELD_START_DATE, IValueMapper.getFieldValue(getFieldType(AppreciationUIContainer.FIELD_START_DATE), entityObject.getAppreciationStartDate()));
        }

        if (entityObject.getAppreciationEndDate() != null) {
            setFieldValue(AppreciationUIContainer.FIELD_END_DATE, IValueMapper.getFieldValue(getFieldType(AppreciationUIContainer.FIELD_END_DATE), entityObject.getAppreciationEndDate()));
        }

        if (entityObject.getAppreciationCost() != null) {
            setFieldValue(AppreciationUIContainer.FIELD_COST, IValueMapper.getFieldValue(getFieldType(AppreciationUIContainer.FIELD_COST), entityObject.getAppreciationCost()));
        }
    }

    @Override
    protected void updateFieldsVisibility() {
        // Only shows the button and checks the toggle. A non-appreciating object leaves both
        // unchanged.
        if (getEntityObject() != null && getEntityObject().getAppreciation()) {
            button.setVisibility(VISIBLE);
            // Checking the toggle runs the base onCheckedChanged when the state changes, which
            // adds the form fields the first time it is activated.
            toggle.setChecked(true);
        }
    }
}
