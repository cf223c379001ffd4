/*
 * Holds a StringArray for a multi-value text field. A single string becomes a one-element array,
 * or an empty array when it is null or empty. A list is copied element by element into a new
 * StringArray. The printed form comes from StringArray.toString.
 */
package com.drarovo.core.fields.values;

import com.drarovo.sdk.data.dto.StringArray;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;

import java.util.ArrayList;

public class StringArrayFieldValue implements IFieldValue<StringArray> {

    private StringArray value;

    public StringArrayFieldValue() {
    }

    public StringArrayFieldValue(Object value) {
        this.value = (StringArray) value;
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public String getValueAsString() {
        return value != null ? value.toString() : null;
    }

    public StringArrayFieldValue(StringArray value) {
        this.value = value;
    }

    @Override
    public StringArray getValue() {
        return value;
    }

    @Override
    public void setValue(StringArray aValue) {
        value = aValue;
    }

    public StringArrayFieldValue(String value) {
        this.value = new StringArray();
        // This constructor never leaves the value null: "" and null both give an empty array, and
        // "red" gives ["red"].
        if (value != null && !value.isEmpty()) {
            this.value.add(value);
        }
    }

    public StringArrayFieldValue(ArrayList<String> value){
        StringArray tempVal = new StringArray();

        // Copying into a new StringArray means later changes to the caller's list do not reach
        // this value. A null list throws NullPointerException here.
        for (String v : value){
            tempVal.add(v);
        }

        this.value = tempVal;
    }

}
