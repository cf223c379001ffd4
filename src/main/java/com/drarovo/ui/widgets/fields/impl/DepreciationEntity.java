/*
 * Adapts a DepreciationFormField to IFieldEntity, taking only the name, key, type, filtered and
 * required values from it; id, extra details, list options and source entity id always return
 * null, and editable is always true.
 */
package com.drarovo.ui.widgets.fields.impl;

import com.drarovo.sdk.data.dao.DepreciationFormField;
import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;

import java.util.List;
import java.util.Map;

public class DepreciationEntity implements IFieldEntity<DepreciationFormField> {
  private DepreciationFormField entity;

  public DepreciationEntity(DepreciationFormField entity) {
    this.entity = entity;
  }

  @Override
  public Map<String, Object> getExtraDetails() {
    return null;
  }

  @Override
  public String getId() {
    return null;
  }

  @Override
  public boolean getIsEditable() {
    // True for any wrapped field, whatever it contains.
    return true;
  }

  @Override
  public Boolean getIsFiltered() {
    return entity.getIsFiltered();
  }

  @Override
  public boolean getIsRequired() {
    // The wrapped flag is unboxed directly, so it must be non-null here.
    return entity.getIsRequired();
  }

  @Override
  public String getKey() {
    return entity.getKey();
  }

  @Override
  public List<String> getListOptions() {
    return null;
  }

  @Override
  public String getListOptionsArray() {
    return null;
  }

  @Override
  public String getName() {
    return entity.getName();
  }

  @Override
  public String getSourceEntityId() {
    return null;
  }

  @Override
  public String getType() {
    return entity.getType();
  }

  @Override
  public DepreciationFormField getEntity() {
    return entity;
  }

  @Override
  public void setEntity(DepreciationFormField entity) {
    this.entity = entity;
  }
}
