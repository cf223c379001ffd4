/*
 * Adapts a generic Field to IFieldEntity by passing each getter through to the wrapped object.
 * Editable is fixed at true, and required is the one value that tolerates a null entity or a null
 * flag.
 */
package com.drarovo.ui.widgets.fields.impl;

import com.drarovo.sdk.data.dao.Field;
import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;

import java.util.List;
import java.util.Map;

public class FieldEntity implements IFieldEntity<Field> {
  private Field entity;

  public FieldEntity(Field entity) {
    this.entity = entity;
  }

  @Override
  public Map<String, Object> getExtraDetails() {
    return entity.getExtraDetails();
  }

  @Override
  public String getId() {
    return entity.getId();
  }

  @Override
  public boolean getIsEditable() {
    // Always true; no flag on the wrapped Field is consulted.
    return true;
  }

  @Override
  public Boolean getIsFiltered() {
    return entity.getIsFiltered();
  }

  @Override
  public boolean getIsRequired() {
    // A null entity or a null flag both give false rather than throwing.
    return entity != null && entity.getIsRequired() != null && entity.getIsRequired();
  }

  @Override
  public String getKey() {
    return entity.getKey();
  }

  @Override
  public List<String> getListOptions() {
    return entity.getListOptions();
  }

  @Override
  public String getListOptionsArray() {
    return entity.getListOptionsArray();
  }

  public Field getEntity() {
    return entity;
  }

  @Override
  public void setEntity(Field entity) {
    this.entity = entity;
  }

  @Override
  public String getName() {
    return entity.getName();
  }

  @Override
  public String getSourceEntityId() {
    return entity.getSourceEntityId();
  }

  @Override
  public String getType() {
    return entity.getType();
  }

  @Override
  public String toString() {
    // Prints only the wrapped entity, using that object's own toString.
    return "FieldEntity{" + "entity=" + entity + '}';
  }
}
