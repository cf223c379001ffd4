/*
 * A ClearableEditText that debounces its listener calls. Each text change cancels any pending
 * message. After 2000 ms it searches if the text is longer than 3 characters, or reports a clear
 * if the text is empty. Lengths 1 to 3 schedule nothing. When a message fires, the handler checks
 * the current text again, so a search is skipped if the field was emptied in the meantime. The
 * keyboard's search action searches at once.
 */
package com.drarovo.ui.widgets.edittext;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class LazyClearableEditText extends ClearableEditText {

    /**
     * Message codes; removing them by code cancels only this view's pending callbacks.
     */
    private final int TRIGGER_AUTO_COMPLETE = 100;
    private final int TRIGGER_CLEAR_COMPLETE = 101;

    /**
     * Created without an explicit Looper, so messages run on the thread that constructed the view.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {

            if (msg.what == TRIGGER_AUTO_COMPLETE) {
                if (!TextUtils.isEmpty(getText())) {
                    listener.performSearch(getText().toString());
                }
            } else if (msg.what == TRIGGER_CLEAR_COMPLETE) {
                if (TextUtils.isEmpty(getText())) {
                    listener.didClearText();
                }
            }

            return false;
        }
    });

    public LazyClearableEditText(@NonNull Context context) {
        super(context);
    }

    public LazyClearableEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LazyClearableEditText(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the search action even when the text is empty.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(getText())) {
                        listener.performSearch(getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Replaces the superclass behaviour without calling it, so the listener is only reached
     * through the delayed messages. Example: typing "lamp" searches 2 s after the last key;
     * deleting back to "lam" within that time cancels it.
     */
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // handler is still null while the superclass constructor runs
        if (handler != null) {
            handler.removeMessages(TRIGGER_AUTO_COMPLETE);
            handler.removeMessages(TRIGGER_CLEAR_COMPLETE);
            if (isFocused()) {
                setClearIconVisible(s.length() > 0);
            }
            if (listener == null) {
                return;
            }
            if (s.length() > 3) {
                handler.sendEmptyMessageDelayed(TRIGGER_AUTO_COMPLETE, 2000);
            } else if (s.length() == 0) {
                handler.sendEmptyMessageDelayed(TRIGGER_CLEAR_COMPLETE, 2000);
            }
        }
    }
}
