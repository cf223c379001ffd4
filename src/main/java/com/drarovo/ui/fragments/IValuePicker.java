/*
 * Declares a single picker call. It takes the field, its entity id, a value holder, a
 * string-to-string choice map, a multi-choice flag and a result callback.
 */
package com.drarovo.ui.fragments;

import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;

import java.util.HashMap;

public interface IValuePicker {
    void showValuePicker(final IFieldEntity fieldEntity, final String entityId, final IFieldValue valueHolder, HashMap<String,
            String> choicesList, final boolean allowMultipleChoice, final IValueSetCallback callback);
}
