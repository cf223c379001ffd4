/*
 * Holds one colour-coding entry for a page element: a colour code, a comparison value, date values
 * and a compare-field id, each mapped from a snake_case JSON key and null when absent.
 */
package com.drarovo.sdk.data.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Supporting class required to cast the colorcoding of a page element.
 */
public class ColorCoding implements Serializable {

    @SerializedName("color_code")
    @Expose
    private String colorCode;

    /**
     * Typed as Object, so Gson stores whatever JSON arrives here, by default a String, Double, map
     * or list; check the runtime type before using it.
     */
    @SerializedName("compare_field_id")
    @Expose
    private Object compareFieldId;

    @SerializedName("date_values")
    @Expose
    private DateValues dateValues;

    @SerializedName("value")
    @Expose
    private String value;

    public String getColorCode() {
        return colorCode;
    }

    public Object getCompareFieldId() {
        return compareFieldId;
    }

    public DateValues getDateValues() {
        return dateValues;
    }

    public String getValue() {
        return value;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public void setCompareFieldId(Object compareFieldId) {
        this.compareFieldId = compareFieldId;
    }

    public void setDateValues(DateValues dateValues) {
        this.dateValues = dateValues;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
