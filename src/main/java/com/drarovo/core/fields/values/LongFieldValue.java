package com.drarovo.core.fields.values;

import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;

public class LongFieldValue implements IFieldValue<Long> {

    private Long value;

    public LongFieldValue() {
    }

    public LongFieldValue(Object value) {
        this.value = (Long) value;
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public String getValueAsString() {
        // Formats the whole number directly; no value gives null.
        return value != null ? Long.toString(value) : null;
    }

    public LongFieldValue(Long value) {
        this.value = value;
    }

    @Override
    public Long getValue() {
        return value;
    }

    @Override
    public void setValue(Long aValue) {
        value = aValue;
    }

    public LongFieldValue(String value) {
        try {
            // The dots kept by the filter are rejected by Long.parseLong. "12.5" therefore fails,
            // gets logged, and leaves the value null; "1,200" parses as 1200.
            this.value = Long.parseLong(value.replaceAll("[^\\d.-]", ""));
        } catch (NumberFormatException e) {
            LogService.err(getClass().getSimpleName(), e.getMessage(), e);
        }
    }

    public LongFieldValue(Double value) {
        // longValue truncates toward zero: 3.9 becomes 3 and -3.9 becomes -3.
        this.value = value.longValue();
    }

    public LongFieldValue(Integer value) {
        this.value = Long.parseLong(value.toString());
    }

}
