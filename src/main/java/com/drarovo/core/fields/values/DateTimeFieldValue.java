/*
 * Holds a Date for a date-and-time field. Strings are parsed with the same RFC 3339 parser as
 * DateFieldValue, and a ParseException leaves the value null. The value is printed with
 * formatDateTime, and a missing value prints as an empty string instead of being handed to the
 * formatter.
 */
package com.drarovo.core.fields.values;

import com.drarovo.core.utils.ApandaFieldUtils;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;

import java.text.ParseException;
import java.util.Date;

public class DateTimeFieldValue implements IFieldValue<Date> {

    private Date value;

    public DateTimeFieldValue() {
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public String getValueAsString() {
        if (value == null) {
            return "";
        }
        return ApandaFieldUtils.formatDateTime(value);
    }

    public DateTimeFieldValue(Date value) {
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

    public DateTimeFieldValue(String value) {
        try {
            this.value = ApandaFieldUtils.parseRFC3339Date(value);
        } catch (ParseException e) {
            this.value = null;
        }
    }

}
