package com.drarovo.ui.widgets.fields.interfaces;

/**
 * Listeners get the new value of the watched field, as text.
 */
public interface IFieldValueChanged {
  void onFieldValueChanged(String value);
}
