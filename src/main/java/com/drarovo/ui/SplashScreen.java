package com.drarovo.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * Full-screen, non-cancelable dialog shown while the login loads the user's data.
 */
public class SplashScreen extends Dialog {

    /**
     * Set by the login screen while its splash is up.
     */
    public static boolean IS_SHOWING = false;

    /**
     * Cleared when HomeActivity sends the user back to the login screen.
     */
    public static boolean SHOULD_SHOW = true;

    public SplashScreen(Context context) {
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        setCancelable(false);
        setContentView(new ProgressBar(context));
    }

    /**
     * Dismisses, so the dialog does not outlive the login activity.
     */
    @Override
    public void hide() {
        dismiss();
    }
}
