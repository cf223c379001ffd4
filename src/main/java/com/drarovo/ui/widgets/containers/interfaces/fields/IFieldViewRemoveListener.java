/*
 * Listener invoked with a FieldView that is being removed.
 */
package com.drarovo.ui.widgets.containers.interfaces.fields;

import com.drarovo.ui.widgets.fields.FieldView;

public interface IFieldViewRemoveListener {
    void onRemoveFieldView(FieldView fieldView);
}
