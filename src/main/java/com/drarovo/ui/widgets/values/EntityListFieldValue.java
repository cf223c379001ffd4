/*
 * Implements IFieldValue without holding anything: setValue discards its argument, both getters
 * return null and isValid always reports false.
 */
package com.drarovo.ui.widgets.values;

import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;

public class EntityListFieldValue implements IFieldValue {


    @Override
    public String getValueAsString() {
        return null;
    }

    @Override
    public void setValue(Object value) {

    }

    @Override
    public Object getValue() {
        return null;
    }

    @Override
    public boolean isValid() {
        return false;
    }
}
