/*
 * Holds a ReferenceId, a display name with an optional id. It can be built from plain text, a map
 * or map-like text carrying "id" and "display_name" keys, or an integer. parseValue fills both
 * parts from a map, and an empty or null map clears the value. Both getValueAsString and
 * getDisplayName return an empty string when no reference is set.
 */
package com.drarovo.core.fields.values;

import com.drarovo.sdk.data.dto.ReferenceId;
import com.drarovo.sdk.util.Utils;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;
import com.google.gson.internal.LinkedTreeMap;

import java.util.Map;

public class ReferenceIdFieldValue implements IFieldValue<ReferenceId> {

    private ReferenceId value;

    public ReferenceIdFieldValue() {
    }

    public ReferenceIdFieldValue(Object value) {
        // Anything that is not a ReferenceId, including a map, quietly gives a null value.
        this.value = value instanceof ReferenceId ? (ReferenceId) value : null;
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public String getValueAsString() {
        return value != null ? value.displayName : "";
    }

    public ReferenceIdFieldValue(ReferenceId value) {
        this.value = value;
    }

    @Override
    public ReferenceId getValue() {
        return value;
    }

    @Override
    public void setValue(ReferenceId aValue) {
        value = aValue;
    }

    public ReferenceIdFieldValue(String value) {
        this.value = new ReferenceId();
        // Only text containing a quoted "id" key is treated as a serialized map. Other text, such
        // as "Acme", becomes the display name, and the id stays unset.
        if (value.contains("\"id\"")) {
            Map referenceObject = Utils.stringToMap(value);
            // parseValue replaces the ReferenceId created above, and it sets null if stringToMap
            // yields no entries.
            parseValue(referenceObject);
        } else {
            this.value.displayName = value;
        }
    }

    public ReferenceIdFieldValue(LinkedTreeMap stringStringMap) {
        parseValue(stringStringMap);
    }


    private void parseValue(Map referenceObject) {
        if (referenceObject == null || referenceObject.isEmpty()) {
            this.value = null;
        } else {
            this.value = new ReferenceId();
            // Both entries are cast to String, so a non-string value under either key throws
            // ClassCastException.
            value.setDisplayName((String) referenceObject.get("display_name"));
            value.setId((String) referenceObject.get("id"));
        }
    }

    public ReferenceIdFieldValue(Integer integer) {
        this.value = new ReferenceId();
        // The number becomes only the display name, so 42 shows as "42" and the id stays unset.
        this.value.setDisplayName(integer.toString());
    }

    public String getDisplayName() {
        return this.value != null ? this.value.displayName : "";
    }
}
