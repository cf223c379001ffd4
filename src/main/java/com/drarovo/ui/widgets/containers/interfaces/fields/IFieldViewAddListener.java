/*
 * Listener invoked with a FieldView that is being added.
 */
package com.drarovo.ui.widgets.containers.interfaces.fields;

import com.drarovo.ui.widgets.fields.FieldView;

public interface IFieldViewAddListener {
    void onAddFieldView(FieldView fieldView);
}
