/*
 * Lets an object report whether its own current state is valid.
 */
package com.drarovo.ui.widgets.fields.interfaces;

public interface IFieldValidation {

  public boolean isValid();
}
