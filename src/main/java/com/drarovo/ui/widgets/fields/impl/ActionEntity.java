/*
 * Wraps an ActionField so field widgets can read it through IFieldEntity, passing most getters
 * straight through to the wrapped object. The nullable editable, required and return-field flags
 * become false when unset, while the filtered flag is passed through and may be null. It also
 * holds an action container id, which lives only on this wrapper and is never written to the
 * wrapped field.
 */
package com.drarovo.ui.widgets.fields.impl;

import com.drarovo.sdk.data.dao.ActionField;
import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;

import java.util.List;
import java.util.Map;

public class ActionEntity implements IFieldEntity<ActionField> {
  private ActionField entity;
  /**
   * Null until setActionContainerId is called; toString then prints it as null.
   */
  private String actionContainerId;

  public ActionEntity(ActionField entity) {
    // Every getter reads through this reference, so a null entity makes them throw
    // NullPointerException.
    this.entity = entity;
  }

  public String getActionContainerId() {
    return actionContainerId;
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
    // A null flag reads as false, so an unset field is treated as not editable.
    return entity.getIsEditable() != null && entity.getIsEditable();
  }

  @Override
  public Boolean getIsFiltered() {
    return entity.getIsFiltered();
  }

  @Override
  public boolean getIsRequired() {
    return entity.getIsRequired() != null && entity.getIsRequired();
  }

  public Boolean getIsReturnField() {
    // Boxed return type, but the null check means it is only ever true or false, never null.
    return entity.getIsReturnField() != null && entity.getIsReturnField();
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

  public ActionField getEntity() {
    return entity;
  }

  @Override
  public void setEntity(ActionField entity) {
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

  public void setActionContainerId(String actionContainerId) {
    this.actionContainerId = actionContainerId;
  }

  @Override
  public String toString() {
    return "ActionEntity{"
        + "entity="
        + entity
        + ", actionContainerId='"
        + actionContainerId
        + '\''
        + '}';
  }
}
