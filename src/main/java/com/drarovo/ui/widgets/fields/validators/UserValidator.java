/*
 * Accepts any non-null User object; none of its fields are examined.
 */
package com.drarovo.ui.widgets.fields.validators;

import com.drarovo.sdk.data.dao.User;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValidator;

public class UserValidator implements IFieldValidator<User> {
  @Override
  public boolean isValid(User object) {
    return object != null;
  }
}
