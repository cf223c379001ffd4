/*
 * Indexes fields by key into a raw HashMap; when two fields share a key, the later one in the list
 * replaces the earlier.
 */
package com.drarovo.ui.widgets.containers.utils;

import com.drarovo.sdk.data.dao.Field;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntityFieldsUtil {
    public static <T extends Field> Map getFieldsMap(List<T> fields) {
        Map<String, T> map = new HashMap<>();
        for (T field : fields) {
            map.put(field.getKey(), field);
        }
        return map;
    }
}
