/*
 * A field type that adds no behaviour to CreatedAtField. Each of its five constructors passes its
 * arguments unchanged to the matching superclass constructor, so its layout, value handling and
 * editing rules all come from CreatedAtField.
 */
package com.drarovo.ui.widgets.fields;

import android.content.Context;
import android.util.AttributeSet;

import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;

public class UpdatedAtField extends CreatedAtField {

    public UpdatedAtField(Context context, IFieldEntity fieldEntity) {
        super(context, fieldEntity);
    }

    public UpdatedAtField(Context context, IFieldEntity entity, boolean isActionField, boolean multiline) {
        super(context, entity, isActionField, multiline);
    }

    public UpdatedAtField(Context context, IFieldEntity fieldEntity, AttributeSet attrs) {
        super(context, fieldEntity, attrs);
    }

    public UpdatedAtField(Context context, IFieldEntity fieldEntity, AttributeSet attrs, int defStyleAttr) {
        super(context, fieldEntity, attrs, defStyleAttr);
    }

    public UpdatedAtField(Context context, IFieldEntity fieldEntity, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, fieldEntity, attrs, defStyleAttr, defStyleRes);
    }

}
