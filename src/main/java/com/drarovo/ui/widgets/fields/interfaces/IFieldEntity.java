/*
 * Common read view over the field data types that widgets consume, such as Field, ActionField and
 * DepreciationFormField. getEntity and setEntity expose the wrapped object of type T.
 */
package com.drarovo.ui.widgets.fields.interfaces;

import java.util.List;
import java.util.Map;

public interface IFieldEntity<T> {
  Map<String, Object> getExtraDetails();

  String getId();

  boolean getIsEditable();

  Boolean getIsFiltered();

  boolean getIsRequired();

  String getKey();

  List<String> getListOptions();

  String getListOptionsArray();

  String getName();

  String getSourceEntityId();

  String getType();

  T getEntity();

  void setEntity(T entity);
}
