/*
 * Pairs an ActionField with a field key, its raw value and its declared return type, all fixed at
 * construction. getValue casts the value to whatever type the caller asks for, and isValid checks
 * the value's exact runtime class.
 */
package com.drarovo.sdk.data.dto;

import com.drarovo.sdk.constants.CategoryFieldTypes;
import com.drarovo.sdk.data.dao.ActionField;

import java.io.Serializable;

/**
 * @exclude
 */

 @SuppressWarnings ("unused")
public class FullActionField implements Serializable {
    private final String                         fieldKey;
    private final CategoryFieldTypes.FIELD_RETURN_TYPE type;
    private final Object                         value;
    private final ActionField field;

    public FullActionField (final String fieldKey, final Object value, final ActionField field, final CategoryFieldTypes.FIELD_RETURN_TYPE type) {
        this.fieldKey = fieldKey;
        this.type = type;
        this.value = value;
        this.field = field;
    }

    public ActionField getField () {
        return field;
    }

    public String getFieldKey () {
        return fieldKey;
    }

    public CategoryFieldTypes.FIELD_RETURN_TYPE getType () {
        return type;
    }

    // The cast is unchecked, so a wrong type argument fails with ClassCastException only where the
    // result is used.
    @SuppressWarnings ("unchecked")
    public <T> T getValue () {
        return (T) value;
    }

    // Compares exact classes: an Integer value of 5 passes for Integer.class but not for
    // Number.class, and a null value throws NullPointerException.
    public boolean isValid (final Class classType) {
        return getValue ().getClass ().equals (classType);
    }

    @Override
    public String toString () {
        return "FullEntityField{" + "fieldKey='" + fieldKey + '\'' + ", value=" + value + ", field=" + field + ", type=" + type + '}';
    }
}
