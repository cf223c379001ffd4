package com.drarovo.ui.widgets.containers.interfaces.fields;

import com.drarovo.ui.widgets.fields.FieldView;

public interface IActionFieldViewAddListener {
    /**
     * Action variant of IFieldViewAddListener, with an extra visible flag.
     */
    void onAddFieldView(FieldView fieldView, boolean visible);
}
