/*
 * Valid only when the list is non-null and has at least one entry; the entries themselves are not
 * checked.
 */
package com.drarovo.ui.widgets.fields.validators;

import com.drarovo.ui.widgets.fields.interfaces.IFieldValidator;

import java.util.List;

public class EntityListMultiValueValidator implements IFieldValidator<List<String>> {
  @Override
  public boolean isValid(List<String> s) {
    return s != null && s.size() > 0;
  }
}
