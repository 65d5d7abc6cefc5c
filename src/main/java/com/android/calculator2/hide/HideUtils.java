/*
 * Holds the switches for the secret-code and CIQ features, both hard-wired off. Also holds debug
 * logging helpers that write through Log.d while LOG_FLAG is true.
 */
package com.android.calculator2.hide;

import android.util.Log;

public class HideUtils {
    private static final boolean LOG_FLAG = true;

    /*
     * TODO Change return value to true to enable functionality.
     */
    public static boolean isSecretCodeEnabled() {
        return false;
    }

    /*
     * TODO Change return value to true to enable functionality.
     */
    public static boolean isCiqEnabled() {
        return false;
    }

    public static void log(String tag, String log) {
        if (LOG_FLAG) {
            Log.d(tag, log);
        }
    }

    public static void log(String tag, String log, int content) {
        if (LOG_FLAG) {
            // Appends the int to the message; for example, log(TAG, "code: ", 49) logs "code: 49".
            Log.d(tag, log + content);
        }
    }
}
