/*
 * Accepts every value, null included, so a field using it never fails validation.
 */
package com.drarovo.ui.widgets.fields.validators;

import com.drarovo.ui.widgets.fields.interfaces.IFieldValidator;

public class AlwaysTrueValidator implements IFieldValidator<Object> {
  @Override
  public boolean isValid(Object object) {
    return true;
  }
}
