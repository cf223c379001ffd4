package com.drarovo.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.drarovo.sdk.constants.Constants;

/**
 * Thin wrapper over android.util.Log. Each level is gated first by Constants.DEBUG_MODE and then
 * by Log.isLoggable.
 */
public class LogService {

    /**
     * TAG for this component
     */
    private static final String TAG = LogService.class.getSimpleName();

    /**
     * LOG section control variable
     */
    private static final boolean LOG_ENABLED = Constants.DEBUG_MODE;

    /**
     * ERR section control variable
     */
    public static final boolean ERR_LOG_ENABLED = Constants.DEBUG_MODE;

    /**
     * VERBOSE section control variable
     */
    private static final boolean VERBOSE_LOG_ENABLED = Constants.DEBUG_MODE;



    /**
     * LOG method.
     *
     * @param tag        the tag
     * @param logMessage the log message
     */
    public static void log(String tag, String logMessage) {

        // PEEK: check if LOG section is enabled
        if (!LOG_ENABLED) {
            return;
        }

        // HIT: if log level is enabled
        if (isInfoEnabled()) {

            // Any exception from logging is swallowed, so a log call can never break the caller.
            try {
                Log.i(tag, "------>" + logMessage);
            } catch (Exception e) {
            }
        }
    }

    /**
     * LOG method.
     *
     * @param clazz      the clazz
     * @param logMessage the log message
     */
    public static void log(Class<?> clazz, String logMessage) {

        // PEEK: check if LOG section is enabled
        if (!LOG_ENABLED) {
            return;
        }

        // HIT: if log level is enabled
        if (isInfoEnabled()) {

            try {
                Log.i(clazz.getSimpleName(), "------>" + logMessage);
            } catch (Exception e) {
            }
        }
    }

    /**
     * ERR method.
     *
     * @param tag        the tag
     * @param logMessage the log message
     */
    public static void err(String tag, String logMessage) {

        // PEEK: check if ERROR section is enabled
        if (!ERR_LOG_ENABLED) {
            return;
        }

        // HIT: if error level is enabled
        if (isErrorEnabled()) {

            try {
                Log.e(tag, logMessage);
            } catch (Exception e) {

            }
        }
    }

    /**
     * ERR method.
     *
     * @param tag        the tag
     * @param logMessage the log message
     * @param t          the throwable to log
     */
    public static void err(String tag, String logMessage, Throwable t) {

        // PEEK: check if ERROR section is enabled
        if (!ERR_LOG_ENABLED) {
            return;
        }

        // HIT: if error level is enabled
        if (isErrorEnabled()) {

            try {
                Log.e(tag, logMessage, t);
            } catch (Exception e) {

            }
        }
    }

    /**
     * VERBOSE method.
     *
     * @param tag        the tag
     * @param logMessage the log message
     */
    public static void v(String tag, String logMessage) {
        try {

            if (VERBOSE_LOG_ENABLED) {
                // When verbose is off for this tag, the message is still written at info level.
                if (isVerboseEnabled()) {
                    Log.v(tag, "------->" + logMessage);
                } else if (isInfoEnabled()) {
                    Log.i(tag, "------>" + logMessage);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * DEBUG method.
     *
     * @param tag        the tag
     * @param logMessage the log message
     */
    public static void debug(String tag, String logMessage) {

        try {

            // PEEK: check if LOG section is enabled
            if (!LOG_ENABLED) {
                return;
            }

            if (isDebugEnabled()) {
                Log.d(tag, logMessage);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Is debug enabled.
     *
     * @return true, if is debug enabled
     */
    private static boolean isDebugEnabled() {
        // Every level check uses LogService's own tag, not the caller's, so raising the level for
        // a caller tag has no effect here.
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    /**
     * Is error enabled.
     *
     * @return true, if is error enabled
     */
    private static boolean isErrorEnabled() {
        return Log.isLoggable(TAG, Log.ERROR);
    }

    /**
     * Is verbose enabled.
     *
     * @return true, if is verbose enabled
     */
    public static boolean isVerboseEnabled() {
        // Android's default level for a tag is INFO, so debug and verbose output stays off unless
        // the level for this tag is lowered.
        return Log.isLoggable(TAG, Log.VERBOSE);
    }

    /**
     * Is info enabled.
     *
     * @return true, if is info enabled
     */
    private static boolean isInfoEnabled() {
        return Log.isLoggable(TAG, Log.INFO);
    }


    /**
     * Toast.
     *
     * @param ctx the ctx
     * @param msg the msg
     */
    public static void toast(final Context ctx, final String msg) {

        // A null context shows nothing. A non-Activity context is posted to the main thread.
        if (ctx != null) {
            final Runnable showToast = new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread because a Toast needs a thread with a Looper; errors
                    // while showing are swallowed.
                    try {
                        final Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } catch (Exception e) {
                    }
                }
            };
            if (ctx instanceof Activity) {
                ((Activity) ctx).runOnUiThread(showToast);
            } else {
                new Handler(Looper.getMainLooper()).post(showToast);
            }
        }
    }

    /**
     * Toast long.
     *
     * @param ctx the ctx
     * @param msg the msg
     */
    public static void toastLong(final Context ctx, final String msg) {

        // A null context shows nothing and a non-Activity context throws; the default gravity is
        // kept.
        if (ctx != null)

            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                    }
                }
            });
    }

    /**
     * Is warn enabled.
     *
     * @return true, if is warn enabled
     */
    public static boolean isWarnEnabled() {
        return Log.isLoggable(TAG, Log.WARN);
    }


}
