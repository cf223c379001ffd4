package com.drarovo.ui.fragments;

/**
 * Starts an action for the given intent string and MIME type. The result comes back through the
 * callback.
 */
public interface IIntentChooser {
    void startIntent(String intent, String mimeType, IValueSetCallback callback);
}
