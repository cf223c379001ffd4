/*
 * Binds a Field definition to one field key, its value and its declared return type; all four are
 * final and set once in the constructor. getValue returns the value under an unchecked cast, and
 * isValid compares its runtime class.
 */
package com.drarovo.sdk.data.dto;

import com.drarovo.sdk.constants.CategoryFieldTypes;
import com.drarovo.sdk.data.dao.Field;

import java.io.Serializable;

/**
 * @exclude
 */

 @SuppressWarnings ("unused")
public class FullEntityField implements Serializable {
    private final String                         fieldKey;
    private final CategoryFieldTypes.FIELD_RETURN_TYPE type;
    private final Object                         value;
    private final Field field;

    public FullEntityField (final String fieldKey, final Object value, final Field field, final CategoryFieldTypes.FIELD_RETURN_TYPE type) {
        this.fieldKey = fieldKey;
        this.type = type;
        this.value = value;
        this.field = field;
    }

    public Field getField () {
        return field;
    }

    public String getFieldKey () {
        return fieldKey;
    }

    public CategoryFieldTypes.FIELD_RETURN_TYPE getType () {
        return type;
    }

    // The caller picks T, so a mismatch raises ClassCastException at the point of use, not here.
    @SuppressWarnings ("unchecked")
    public <T> T getValue () {
        return (T) value;
    }

    // Requires a non-null value, and subclasses do not match, so a Long value fails a check
    // against Number.class.
    public boolean isValid (final Class classType) {
        return getValue ().getClass ().equals (classType);
    }

    @Override
    public String toString () {
        return "FullEntityField{" + "fieldKey='" + fieldKey + '\'' + ", value=" + value + ", field=" + field + ", type=" + type + '}';
    }
}
