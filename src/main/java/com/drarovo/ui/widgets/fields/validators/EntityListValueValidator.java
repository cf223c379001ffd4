/*
 * Accepts any non-null EntityObject; its contents are not inspected.
 */
package com.drarovo.ui.widgets.fields.validators;

import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValidator;

public class EntityListValueValidator implements IFieldValidator<EntityObject> {
  @Override
  public boolean isValid(EntityObject entityObject) {
    return entityObject != null;
  }
}
