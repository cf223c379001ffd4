/*
 * Treats any non-null Date as valid; the date itself is not checked.
 */
package com.drarovo.ui.widgets.fields.validators;

import com.drarovo.ui.widgets.fields.interfaces.IFieldValidator;

import java.util.Date;

public class DateValidator implements IFieldValidator<Date> {
  @Override
  public boolean isValid(Date object) {
    return object != null;
  }
}
