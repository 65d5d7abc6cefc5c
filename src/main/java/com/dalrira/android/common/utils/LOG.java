package com.dalrira.android.common.utils;

import android.util.Log;

/**
 * Log lines of the form "method: message" under the given tag.
 */
public class LOG {

    public static void i(String tag, String method, String msg) {
        Log.i(tag, method + ": " + msg);
    }

    public static void d(String tag, String method, String msg) {
        Log.d(tag, method + ": " + msg);
    }

    public static void e(String tag, String method, String msg) {
        Log.e(tag, method + ": " + msg);
    }
}
