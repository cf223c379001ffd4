package com.drarovo.ui.widgets.fields.interfaces;

/**
 * Listeners get only the id of the field that changed.
 */
public interface IFieldValueChanged {
  void onFieldValueChanged(String fieldId);
}
