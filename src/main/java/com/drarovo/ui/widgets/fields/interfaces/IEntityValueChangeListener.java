/*
 * Callback that receives the FieldView whose entity value changed, together with the new value.
 */
package com.drarovo.ui.widgets.fields.interfaces;

import com.drarovo.ui.widgets.fields.FieldView;

public interface IEntityValueChangeListener {
  void onEntityValueChanged(FieldView fieldView, IFieldValue fieldValue);
}
