package com.drarovo.ui.fragments;

/**
 * Starts an action for the given field type and field key. The result comes back through the
 * callback.
 */
public interface IIntentChooser {
    void startIntent(String fieldType, String fieldKey, IValueSetCallback callback);
}
