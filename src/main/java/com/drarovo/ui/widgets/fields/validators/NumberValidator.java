/*
 * Accepts any non-null Number, so zero and negative values pass.
 */
package com.drarovo.ui.widgets.fields.validators;

import com.drarovo.ui.widgets.fields.interfaces.IFieldValidator;

public class NumberValidator implements IFieldValidator<Number> {
  @Override
  public boolean isValid(Number object) {
    return object != null;
  }
}
