/*
 * Gives a container a settable IValuePicker and a check for whether one is held.
 */
package com.drarovo.ui.widgets.containers.interfaces.containers;

import com.drarovo.ui.fragments.IValuePicker;

public interface IHasValuePicker {
    boolean hasValuePicker();
    void setValuePicker(IValuePicker valuePicker);
    IValuePicker getValuePicker();
}
