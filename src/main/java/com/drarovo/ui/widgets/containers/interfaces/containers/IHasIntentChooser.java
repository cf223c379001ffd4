/*
 * Gives a container a settable IIntentChooser, plus a check for whether one is present.
 */
package com.drarovo.ui.widgets.containers.interfaces.containers;

import com.drarovo.ui.fragments.IIntentChooser;

public interface IHasIntentChooser {
    boolean hasIntentChooser();
    void setIntentChooser(IIntentChooser intentChooser);
    IIntentChooser getIntentChooser();
}
