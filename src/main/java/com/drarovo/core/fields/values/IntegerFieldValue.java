package com.drarovo.core.fields.values;

import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;

public class IntegerFieldValue implements IFieldValue<Integer> {

    private Integer value;

    public IntegerFieldValue() {
    }

    public IntegerFieldValue(Object value) {
        this.value = (Integer) value;
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public String getValueAsString() {
        return value != null ? value.toString() : null;
    }

    public IntegerFieldValue(Integer value) {
        this.value = value;
    }

    @Override
    public Integer getValue() {
        return value;
    }

    @Override
    public void setValue(Integer aValue) {
        value = aValue;
    }

    public IntegerFieldValue(String value) {
        try {
            // Like the other numeric values, anything but digits, minus signs and dots is dropped first; a
            // fraction is truncated toward zero, so "12.7" gives 12.
            this.value = Double.valueOf(value.replaceAll("[^\\d.-]", "")).intValue();
        } catch (NumberFormatException e) {
            LogService.err(getClass().getSimpleName(), e.getMessage(), e);
        }
    }

    public IntegerFieldValue(Double value) {
        // Numbers parsed from JSON arrive as Double; intValue truncates toward zero.
        this.value = value.intValue();
    }
}
