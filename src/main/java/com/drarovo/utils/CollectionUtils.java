package com.drarovo.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CollectionUtils {

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNullOrEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * A copy of the map ordered by value, ignoring case. Entries with equal values keep their
     * order.
     */
    public static Map<String, String> sortByValueClassic(LinkedHashMap<String, String> map) {
        List<Map.Entry<String, String>> entries = new ArrayList<>(map.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(o1.getValue()), String.valueOf(o2.getValue()));
            }
        });
        Map<String, String> sorted = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : entries) {
            sorted.put(entry.getKey(), entry.getValue());
        }
        return sorted;
    }

    /**
     * True when the list holds an element equal to the string. A null list holds nothing.
     */
    public static boolean stringListContainsString(List<String> list, String string) {
        return list != null && list.contains(string);
    }
}
