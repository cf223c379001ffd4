/*
 * Holds a typed field value, renders it as a string and reports whether it is valid.
 */
package com.drarovo.ui.widgets.fields.interfaces;

public interface IFieldValue<T> {
  public T getValue();

  public void setValue(T object);

  public String getValueAsString();

  public boolean isValid();
}
