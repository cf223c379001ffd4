/*
 * Accepts any non-null Status; which status it holds is not checked.
 */
package com.drarovo.ui.widgets.fields.validators;

import com.drarovo.sdk.data.dao.Status;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValidator;

public class StatusValidator implements IFieldValidator<Status> {
  @Override
  public boolean isValid(Status object) {
    return object != null;
  }
}
