/*
 * Holds a String for a text field. Booleans and integers are stored as their text, for example
 * true as "true" and 42 as "42", and getValueAsString returns the stored text unchanged.
 */
package com.drarovo.core.fields.values;

import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;

public class TextFieldValue implements IFieldValue<String> {

    private String value;

    public TextFieldValue() {
    }

    public TextFieldValue(Object value) {
        // Any argument that is neither null nor a String throws ClassCastException.
        this.value = (String) value;
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public String getValueAsString() {
        return value;
    }

    public TextFieldValue(String value) {
        this.value = value;
    }

    public TextFieldValue(Boolean value) {
        this.value = value.toString();
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String aValue) {
        value = aValue;
    }

    public TextFieldValue(Integer value) {
        this.value = value.toString();
    }

}
