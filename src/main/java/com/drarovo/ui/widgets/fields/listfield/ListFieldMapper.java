/*
 * Maps an item of type T to the name it is shown under in a list field.
 */
package com.drarovo.ui.widgets.fields.listfield;

public interface ListFieldMapper<T> {
  String getItemName(T item);
}
