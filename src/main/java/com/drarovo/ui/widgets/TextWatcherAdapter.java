/*
 * Adapts TextWatcher to a one-method listener. Of the three callbacks only onTextChanged forwards
 * anything, and it passes the watched EditText along with the new text, so one listener can tell
 * several fields apart. The before and after callbacks do nothing.
 */
package com.drarovo.ui.widgets;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * TextWatcher that reports each text change of one EditText, with its new text, to a listener.
 */
public class TextWatcherAdapter implements TextWatcher {
    private final EditText view;
    private final TextWatcherListener listener;

    public TextWatcherAdapter(EditText editText, TextWatcherListener listener) {
        this.view = editText;
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The listener must be non-null, and toString hands it a String copy of the whole current
        // text.
        listener.onTextChanged(view, s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public interface TextWatcherListener {
        void onTextChanged(EditText view, String text);
    }
}
