/*
 * Non-cancelable, dimmed progress dialog with an optional message that dismisses itself after a
 * timeout. startDialogCollector posts the timeout task on a Handler, and hide removes it before
 * dismissing, so an explicitly hidden dialog gets no late second dismiss.
 */
package com.drarovo.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.drarovo.R;

import java.util.TimerTask;

class MaterialProgressDialog extends Dialog {
    private final TextView text;
    /**
     * Bound to the constructing thread's looper, which is the main looper when the dialog is built
     * from MaterialProgressFactory.
     */
    private final Handler mHandler = new Handler();
    private TimerTask task;

    /**
     * 30000 ms, i.e. 30 seconds; the long timeout is four times this, 120000 ms.
     */
    private static final long DIALOG_TIMEOUT = 30000;
    // Any operation on device cannot exceed 2 minutes
    private static final long DIALOG_LONG_TIMEOUT = DIALOG_TIMEOUT * 4;

    public MaterialProgressDialog(Context context) {
        this(context, null);
    }

    private MaterialProgressDialog(Context context, String message) {
        super(context, R.style.NewDialog);

        setContentView(R.layout.material_progress_dialog);
        findViewById(R.id.ProgressDialog).setVisibility(View.VISIBLE);
        // Back presses and outside taps cannot close it; only hide, dismiss or the timeout can.
        setCancelable(false);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.6f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        text = (TextView) findViewById(R.id.ProgressText);

        if (message != null)
            text.setText(message);


        // Run as a plain Runnable on mHandler rather than through a Timer; any exception from
        // dismiss is swallowed.
        task = new TimerTask() {
            @Override
            public void run() {
                try {
                    dismiss();
                } catch (Exception dialogTimeOutException) {
                }
            }
        };
    }

    public String getMessage() {
        return text.getText().toString();
    }

    @Override
    public void hide() {
        mHandler.removeCallbacks(task);
        if (task != null) {
            task.cancel();
        }
        dismiss();
    }

    public void setMessage(String message) {
        if (text != null) {
            text.setText(message);
        }
    }


    public void startDialogCollector(String type, boolean longRunning) {
        // Removes any pending timeout first, so each call restarts the countdown instead of
        // stacking a second one.
        mHandler.removeCallbacks(task);
        mHandler.postDelayed(task, longRunning ? DIALOG_LONG_TIMEOUT : DIALOG_TIMEOUT);
    }

}
