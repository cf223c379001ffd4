package com.drarovo.sdk.data.gson;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Entity class for casting list of AditionalGroupFields.
 */
public class AditionalGroupFieldsList extends ArrayList<AditionalFieldDetail> implements Serializable {

    /**
     * Fetch aditional field by key.
     *
     * @param key key of the aditional field string
     * @return AditionalFieldDetail whose key matches the param key ignoring case, or null if none does.
     */
    public AditionalFieldDetail getAditionalField(String key) {
        // Linear scan that returns the first match; null items and items with null keys are
        // skipped, and a null key matches nothing.
        for (AditionalFieldDetail item : this) {
            if (item != null && item.getKey() != null && item.getKey().equalsIgnoreCase(key)) {
                return item;
            }
        }
        return null;
    }
}
