package com.drarovo.ui.widgets.containers.interfaces.containers;

import android.util.Pair;

/**
 * IValidateFields: validateFields - validate single field,
 * validateAll - validate all container fields.
 *
 */
public interface IValidateFields {
    /**
     * The pair holds a validity flag and a message; show controls displaying it.
     */
    Pair<Boolean, String> validateFields(String fieldId, boolean show);

    Pair<Boolean, String> validateAll();

    boolean validate(String fieldId, String value);
}
