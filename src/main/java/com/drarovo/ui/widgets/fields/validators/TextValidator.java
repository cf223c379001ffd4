/*
 * Rejects null and the empty string through TextUtils.isEmpty, but a string of only spaces passes.
 */
package com.drarovo.ui.widgets.fields.validators;

import android.text.TextUtils;

import com.drarovo.ui.widgets.fields.interfaces.IFieldValidator;

public class TextValidator implements IFieldValidator<String> {
  @Override
  public boolean isValid(String object) {
    return !TextUtils.isEmpty(object);
  }
}
