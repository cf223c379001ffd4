/*
 * Builds the String array a spinner shows, either by mapping each entity to its name or by
 * splitting one string on a separator.
 */
package com.drarovo.ui.widgets.fields.listfield;

import java.util.List;

public class ListFieldSpinnerUtil {

  private static final String SEPARATOR = "_;_";

  public static <T> String[] getSpinnerItems(List<T> entities, ListFieldMapper<T> mapper) {
    String[] items;
    if (entities != null && !entities.isEmpty()) {
      items = new String[entities.size()];
      String name;
      int index = 0;
      for (T entity : entities) {
        name = mapper.getItemName(entity);
        items[index++] = name;
      }
      return items;
    }
    // A null or empty list yields the single entry empty, so the spinner never gets a zero-length
    // array.
    return new String[] {"empty"};
  }

  public static String[] getSpinnerItems(String items) {
    // For example a_;_b gives [a, b]; a null string throws.
    return items.split(SEPARATOR);
  }
}
