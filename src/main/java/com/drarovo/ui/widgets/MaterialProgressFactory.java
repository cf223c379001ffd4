/*
 * Keeps one shared progress dialog and shows or hides it from any thread by posting each request
 * to the main looper. show creates the dialog on first use, updates its message, restarts its
 * timeout and shows it. hide dismisses it and clears the reference, and handle picks one of the
 * two from a boolean.
 */
package com.drarovo.ui.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MaterialProgressFactory {

    /**
     * Every show reuses this dialog until hide clears it, so it stays tied to the context it was
     * first built with.
     */
    private static MaterialProgressDialog progressDialog;

    public static void handle(Context parent, String message, boolean isActive) {
        if (isActive) {
            // Always uses the short timeout; showLong is the only path to the long one.
            show(parent, message, false);
        } else {
            hide();
        }
    }

    /**
     * Posted to the main looper like show, so it runs after any show posted before it.
     * Clearing the reference makes the next show build a new dialog.
     */
    public static void hide() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (progressDialog != null) {
                        try {
                            progressDialog.hide();
                        } catch (Exception any) {
                            any.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared even when hide threw, so a failed dismiss does not leave a stale dialog
                // for the next show.
                progressDialog = null;
            }
        });
    }

    public static void setMessage(String message) {
        // Does nothing before the first show has run on the main thread, since the dialog is
        // created there.
        if (progressDialog != null) {
            progressDialog.setMessage(message);
        }
    }

    public static void show(Context view) {
        show(view, null, false);
    }

    public static void show(Context view, String message) {
        show(view, message, false);
    }

    public static void showLong(Context view) {
        show(view, null, true);
    }


    private static void show(final Context context, final String message, final boolean isLongRunning) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable uiRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // A null context skips the whole request.
                    if (context != null) {
                        if (progressDialog == null) {
                            progressDialog = new MaterialProgressDialog(context);
                        }
                        if (message != null) {
                            setMessage(message);
                        }
                        // Restarts the timeout on every show, so repeated shows keep the dialog up
                        // longer; a dialog closed by the timeout keeps its reference and is shown
                        // again by the next show.
                        progressDialog.startDialogCollector(message, isLongRunning);
                        progressDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mainHandler.post(uiRunnable);
    }
}
