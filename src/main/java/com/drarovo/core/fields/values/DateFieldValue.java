/*
 * Holds a Date for a date-only field. Strings are parsed as RFC 3339 by ApandaFieldUtils, and a
 * ParseException leaves the value null. Printing goes through ApandaFieldUtils.formatDate.
 */
package com.drarovo.core.fields.values;

import com.drarovo.core.utils.ApandaFieldUtils;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;

import java.text.ParseException;
import java.util.Date;

public class DateFieldValue implements IFieldValue<Date> {

    private Date value;

    public DateFieldValue() {
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public String getValueAsString() {
        // The value is passed on even when it is null, so what a field without a date shows is
        // decided by formatDate.
        return ApandaFieldUtils.formatDate(value);
    }

    public DateFieldValue(Date value) {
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

    public DateFieldValue(String value) {
        try {
            this.value = ApandaFieldUtils.parseRFC3339Date(value);
        } catch (ParseException e) {
            this.value = null;
        }
    }

}
