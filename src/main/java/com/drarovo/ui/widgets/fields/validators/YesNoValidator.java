/*
 * Accepts any non-null string, not just yes or no values.
 */
package com.drarovo.ui.widgets.fields.validators;

import com.drarovo.ui.widgets.fields.interfaces.IFieldValidator;

public class YesNoValidator implements IFieldValidator<String> {
  @Override
  public boolean isValid(String object) {
    return object != null;
  }
}
