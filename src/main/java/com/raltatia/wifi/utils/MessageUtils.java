/*
 * Routes user-facing text through the logging hooks first and then shows it as a short toast or a
 * long snackbar. Any exception while showing is caught and passed to the logging hook, so it never
 * reaches the caller.
 */
package com.raltatia.wifi.utils;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.Snackbar;
import android.widget.Toast;

/**
 * Logging methods are no-ops; toast and snackbar helpers show messages to the user.
 */
public class MessageUtils {

    public static void logMessage(String msg) {
    }

    public static void logException(Exception e) {
    }

    public static void logTagged(String tag, String msg) {
    }

    public static void logTagged(String tag, Exception e) {
    }

    public static void logInfo(String tag, String msg) {
    }

    public static void log(String msg) {
    }

    public static void logError(String tag, Throwable e) {
    }

    /**
     * Returns null if Toast.makeText throws; if only show() throws, the created toast is still
     * returned.
     */
    public static Toast showToast(Context context, String msg) {
        Toast t = null;

        try {
            MessageUtils.logMessage(msg);
            t = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            t.show();
        } catch (Exception e) {
            MessageUtils.logTagged("WifiMapper", e);
        }
        return t;
    }

    /**
     * context must be an Activity whose layout holds viewId; otherwise the cast or Snackbar.make
     * throws, and the error is only logged.
     */
    public static void showSnackbar(Context context, int viewId, String msg) {
        try {
            MessageUtils.logMessage(msg);
            Snackbar.make(((Activity) context).findViewById(viewId), msg, Snackbar.LENGTH_LONG)
                    .show();
        } catch (Exception e) {
            MessageUtils.logTagged("WifiMapper", e);
        }
    }
}
