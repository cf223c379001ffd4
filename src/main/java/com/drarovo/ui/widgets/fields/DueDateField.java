/*
 * A date field that takes all of its construction, behaviour and layout from DateField; every
 * constructor forwards its arguments unchanged.
 */
package com.drarovo.ui.widgets.fields;

import android.content.Context;
import android.util.AttributeSet;

import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;

public class DueDateField extends DateField {
    public DueDateField(Context context, IFieldEntity fieldObject) {
        super(context, fieldObject);
    }

    public DueDateField(Context context, IFieldEntity fieldObject, boolean isActionField, boolean multiline) {
        super(context, fieldObject, isActionField, multiline);
    }

    public DueDateField(Context context, IFieldEntity fieldObject, AttributeSet attrs) {
        super(context, fieldObject, attrs);
    }

    public DueDateField(Context context, IFieldEntity fieldObject, AttributeSet attrs, int defStyleAttr) {
        super(context, fieldObject, attrs, defStyleAttr);
    }

    public DueDateField(Context context, IFieldEntity fieldObject, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, fieldObject, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Overrides initUI only to call the parent's version, so DateField's layout setup is the one
     * that runs.
     */
    @Override
    void initUI() {
        super.initUI();
    }
}
