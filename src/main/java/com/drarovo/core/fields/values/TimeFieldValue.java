/*
 * Holds a Date for a time-only field. Strings are parsed with ApandaFieldUtils.parseTime, and any
 * exception it throws leaves the value null. Printing goes through formatTime, which also receives
 * a null value as it is.
 */
package com.drarovo.core.fields.values;

import com.drarovo.core.utils.ApandaFieldUtils;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;

import java.util.Date;

public class TimeFieldValue implements IFieldValue<Date> {

    private Date value;

    public TimeFieldValue() {
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public String getValueAsString() {
        return ApandaFieldUtils.formatTime(value);
    }

    public TimeFieldValue(Date value) {
        this.value = value;
    }

    @Override
    public Date getValue() {
        return value;
    }

    @Override
    public void setValue(Date aValue) {
        value = aValue;
    }

    public TimeFieldValue(String value) {
        try {
            // Catching every Exception means malformed or null input still constructs an object,
            // just one without a time.
            this.value = ApandaFieldUtils.parseTime(value);
        } catch (Exception e) {
            this.value = null;
        }
    }

}
