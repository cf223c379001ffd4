/*
 * Accepts any non-null string; an empty string still passes.
 */
package com.drarovo.ui.widgets.fields.validators;

import com.drarovo.ui.widgets.fields.interfaces.IFieldValidator;

public class ScannedValueValidator implements IFieldValidator<String> {
  @Override
  public boolean isValid(String object) {
    return object != null;
  }
}
