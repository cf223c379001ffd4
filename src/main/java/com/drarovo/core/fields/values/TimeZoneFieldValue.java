/*
 * Holds a Date for a time field whose text carries a timezone. Parsing uses parseTimeWithTimezone,
 * and any failure is printed as a stack trace and leaves the value null. Output uses the same
 * formatTime call as TimeFieldValue, so its printed form matches a plain time field.
 */
package com.drarovo.core.fields.values;

import com.drarovo.core.utils.ApandaFieldUtils;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;

import java.util.Date;

public class TimeZoneFieldValue implements IFieldValue<Date> {

    private Date value;

    public TimeZoneFieldValue() {
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public String getValueAsString() {
        return ApandaFieldUtils.formatTime(value);
    }

    public TimeZoneFieldValue(Date value) {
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

    public TimeZoneFieldValue(String value) {
        try {
            this.value = ApandaFieldUtils.parseTimeWithTimezone(value);
        } catch (Exception e) {
            e.printStackTrace();
            this.value = null;
        }
    }

}
