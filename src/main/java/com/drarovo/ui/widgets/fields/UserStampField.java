/*
 * A read-only text field fills itself with the signed-in user's email. enableFields always passes
 * false up to TextField, so no permission level can make it editable. setDirty does nothing, so
 * neither edits nor the default value mark it dirty. setDefaultValue writes the email straight
 * into editText. If the user session is invalid, it logs the error and leaves the text as it was.
 */
package com.drarovo.ui.widgets.fields;

import android.content.Context;
import android.util.AttributeSet;

import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.UiTemplateData;
import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;

public class UserStampField extends TextField {

    public UserStampField(Context context, IFieldEntity fieldEntity) {
        super(context, fieldEntity);
    }

    public UserStampField(Context context, IFieldEntity entity, boolean isActionField, boolean multiline) {
        super(context, entity, isActionField, multiline);
    }

    public UserStampField(Context context, IFieldEntity fieldEntity, AttributeSet attrs) {
        super(context, fieldEntity, attrs);
    }

    public UserStampField(Context context, IFieldEntity fieldEntity, AttributeSet attrs, int defStyleAttr) {
        super(context, fieldEntity, attrs, defStyleAttr);
    }

    public UserStampField(Context context, IFieldEntity fieldEntity, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, fieldEntity, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void enableFields(boolean enabled) {
        // The argument is ignored: whatever updateElementsVisibility or the base class asks, the
        // field stays disabled.
        super.enableFields(false);
    }

    @Override
    public void initializeFields() {
        super.initializeFields();
        // Disables the field right after setup, even before any permission level is applied.
        enableFields(false);
    }

    @Override
    public void setDirty(boolean dirty) {
        // A user stamp is not user modifiable, so it never becomes dirty
    }

    @Override
    public void setDefaultValue() {

        try {
            // getUser can throw InvalidUserSessionException, which is caught below. The email is
            // written directly into editText.
            String userEmail = UiTemplateData.getUser().getEmail();
            this.editText.setText(userEmail);
            this.setDirty(false);
        } catch (InvalidUserSessionException ex) {
            // Logged under the "FieldView" tag. The text keeps whatever it held before.
            LogService.err("FieldView", "error setting temporary username in user stamp " + ex.getMessage());
        }
    }

}
