/*
 * Accepts a string that matches Android's email address pattern once trimmed.
 */
package com.drarovo.ui.widgets.fields.validators;

import android.util.Patterns;

import com.drarovo.ui.widgets.fields.interfaces.IFieldValidator;

public class EmailValidator implements IFieldValidator<String> {
  @Override
  public boolean isValid(String object) {
    if (object == null || object.isEmpty()) {
      return false;
    }
    // A string of only spaces passes the empty check but fails here.
    final String email = object.trim();
    return Patterns.EMAIL_ADDRESS.matcher(email).matches();
  }
}
