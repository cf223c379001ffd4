/*
 * Base contract for a container of string-keyed field views, exposing the views, their values as
 * objects or strings, add and remove operations that return a boolean, a type string, and the
 * validation methods inherited from IValidateFields.
 */
package com.drarovo.ui.widgets.containers.interfaces.containers;

import com.drarovo.ui.widgets.fields.FieldView;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;

import java.util.Map;

/**
 * Base UI representation of fields
 */
public interface IUIFieldContainer extends IValidateFields {

    boolean hasFields();

    boolean addFieldView(FieldView fieldView);

    boolean removeFieldView(FieldView fieldView);

    Map<String, FieldView> getFieldViews();

    Map<String, IFieldValue> getFieldValues();

    Map<String, IFieldValue> getFieldValues(boolean dirtyOnly, boolean validOnly);

    /**
     * The flags allow keeping only dirty fields and only valid fields.
     */
    Map<String, String> getFieldValuesAsString(boolean dirtyOnly, boolean validOnly);

    IFieldValue getFieldValue(String key);

    FieldView getFieldView(String key);

    String getFieldValueAsString(String key);

    String getType();
}
