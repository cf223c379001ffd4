/*
 * Holds a Double for a numeric field. Strings are filtered to digits, minus signs and dots before
 * parsing, and a parse failure is logged and leaves the value null. Integers are converted through
 * their decimal text.
 */
package com.drarovo.core.fields.values;

import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;

public class DoubleFieldValue implements IFieldValue<Double> {

    private Double value;

    public DoubleFieldValue() {
    }

    public DoubleFieldValue(Object value) {
        // Any argument that is neither null nor a Double throws ClassCastException here. This
        // overload is picked only when the argument's static type matches none of the more
        // specific constructors.
        this.value = (Double) value;
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public String getValueAsString() {
        // Double.toString always prints a fraction part, so 1200 prints as "1200.0".
        return value != null ? Double.toString(value) : null;
    }

    public DoubleFieldValue(Double value) {
        this.value = value;
    }

    @Override
    public Double getValue() {
        return value;
    }

    @Override
    public void setValue(Double aValue) {
        value = aValue;
    }

    public DoubleFieldValue(String value) {
        try {
            // Filters to digits, minus signs and dots, so "$12.5" parses as 12.5 and "1,200" as 1200.0. An
            // empty result fails, gets logged, and leaves the value null.
            this.value = Double.parseDouble(value.replaceAll("[^\\d.-]", ""));
        } catch (NumberFormatException e) {
            LogService.err(getClass().getSimpleName(), e.getMessage(), e);
        }
    }

    public DoubleFieldValue(Integer value) {
        // Converts through the decimal text, so 7 becomes 7.0.
        this.value = Double.parseDouble(value.toString());
    }

}
