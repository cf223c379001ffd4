/*
 * Accepts any non-null string, including the empty string.
 */
package com.drarovo.ui.widgets.fields.validators;

import com.drarovo.ui.widgets.fields.interfaces.IFieldValidator;

public class ListValueValidator implements IFieldValidator<String> {
  @Override
  public boolean isValid(String object) {
    return object != null;
  }
}
