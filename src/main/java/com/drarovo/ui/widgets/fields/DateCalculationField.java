/*
 * Shows a calculated text value that the user can never edit and that never fails validation.
 * enableFields always passes false to TextField. updateFieldValue and initializeFields reset the
 * dirty flag after the inherited work, so storing a calculated value or initializing leaves the
 * field clean.
 */
package com.drarovo.ui.widgets.fields;

import android.content.Context;
import android.util.AttributeSet;

import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;

/**
 * Text field that is always disabled and always valid
 */
public class DateCalculationField extends TextField {

    public DateCalculationField(Context context, IFieldEntity fieldEntity) {
        super(context, fieldEntity);
    }

    public DateCalculationField(Context context, IFieldEntity fieldEntity, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, fieldEntity, attrs, defStyleAttr, defStyleRes);
    }

    public DateCalculationField(Context context, IFieldEntity fieldEntity, AttributeSet attrs, int defStyleAttr) {
        super(context, fieldEntity, attrs, defStyleAttr);
    }

    public DateCalculationField(Context context, IFieldEntity fieldEntity, AttributeSet attrs) {
        super(context, fieldEntity, attrs);
    }

    public DateCalculationField(Context context, IFieldEntity fieldEntity, boolean isActionField, boolean multiline) {
        super(context, fieldEntity, isActionField, multiline);
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void enableFields(boolean enable) {
        // The requested state is ignored, so even edit permission leaves the field disabled.
        super.enableFields(false);
    }

    @Override
    public void updateFieldValue(String s) {
        super.updateFieldValue(s);
        // Reset after the inherited update, so storing a calculated value leaves the field clean.
        setDirty(false);
    }

    @Override
    void initUI() {
        super.initUI();
    }

    @Override
    public void initializeFields() {
        // Cleared after super.initializeFields so this is the final state once initialization
        // finishes.
        super.initializeFields();
        setDirty(false);
    }


}
