/*
 * Exposes a field's permission level as a get and set pair: view, edit or none.
 */
package com.drarovo.ui.widgets.fields.interfaces;

public interface IFieldPermission {
  public enum FieldPermissionLevel {
    CAN_VIEW,
    CAN_EDIT,
    NONE
  }

  ;

  FieldPermissionLevel getPermissionLevel();

  void setPermissionLevel(FieldPermissionLevel permissionLevel);
}
