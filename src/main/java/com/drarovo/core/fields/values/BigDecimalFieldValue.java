/*
 * Holds a BigDecimal for a form field and builds it from several input types, each normalized in
 * its own way. BigDecimal, Long and Integer inputs are set to ten decimal places rounding toward
 * positive infinity, Double inputs to two places rounding half down, and strings keep whatever
 * scale they parse with. A conversion that throws inside a try block is logged through LogService
 * and leaves the value null. getValueAsString strips trailing zeros, so the padding the
 * constructors add does not show when printed.
 */
package com.drarovo.core.fields.values;

import android.text.TextUtils;

import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class BigDecimalFieldValue implements IFieldValue<BigDecimal> {

    private BigDecimal value;

    public BigDecimalFieldValue() {
    }

    public BigDecimalFieldValue(Object value) {
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public String getValueAsString() {
        // Stripping trailing zeros turns 1.5000000000 into "1.5". A whole number such as
        // 100.0000000000 becomes 1E+2, and toString prints it as "1E+2".
        return value != null ? value.stripTrailingZeros().toString() : null;
    }

    public BigDecimalFieldValue(BigDecimal value ) {
        try {
            this.value = value;
            if(value != null){
                // CEILING rounds toward positive infinity, so 0.12345678901 becomes 0.1234567891
                // and -0.12345678901 becomes -0.1234567890. Shorter inputs are only padded: 1.5
                // becomes 1.5000000000.
                this.value = value.setScale(10, RoundingMode.CEILING);
            }
        } catch (NumberFormatException e) {
            LogService.err(getClass().getSimpleName(), e.getMessage(), e);
        }
    }

    @Override
    public BigDecimal getValue() {
        return value;
    }

    @Override
    public void setValue(BigDecimal aValue) {
        value = aValue;
    }

    public BigDecimalFieldValue(Long value) {
        try {
            this.value = new BigDecimal(value);
            // A whole number has no fraction to round, so this only pads with zeros: 5 becomes
            // 5.0000000000.
            this.value = this.value.setScale(10, RoundingMode.CEILING);
        } catch (NumberFormatException e) {
            LogService.err(getClass().getSimpleName(), e.getMessage(), e);
        }
    }

    public BigDecimalFieldValue(Double value) {
        try {
            // new BigDecimal(double) takes the exact binary value of the double. A NaN or infinite
            // input makes it throw NumberFormatException, which is then logged.
            this.value = new BigDecimal(value);
            // Because the binary value is used, 2.675 is really slightly below 2.675 and rounds to
            // 2.67, not 2.68.
            this.value = this.value.setScale(2, RoundingMode.HALF_DOWN);
        } catch (NumberFormatException e) {
            LogService.err(getClass().getSimpleName(), e.getMessage(), e);
        }
    }

    public BigDecimalFieldValue(Integer value) {
        try {
            this.value = new BigDecimal(value);
            this.value = this.value.setScale(10, RoundingMode.CEILING);
        } catch (NumberFormatException e) {
            LogService.err(getClass().getSimpleName(), e.getMessage(), e);
        }
    }

    public BigDecimalFieldValue(String value) {
        try {
            // Everything except digits, minus signs and dots is dropped, so "$1,234.50" parses as
            // 1234.50 and keeps that scale.
            if(!TextUtils.isEmpty(value))
                this.value = new BigDecimal(value.replaceAll("[^\\d.-]", ""));
        } catch (Exception e) {
            LogService.err(getClass().getSimpleName(), e.getMessage(), e);
        }
    }
}
