/*
 * Wraps android.util.Log at four levels, each logging only while DEBUG is true; DEBUG is the
 * constant true, so every call logs.
 */
package fih.com.android.calculator2.utility;

import android.util.Log;

public class LogTool {

	public static final boolean DEBUG = true;

	public static void logI(String TagName, String log) {
		if (DEBUG) {
			Log.i(TagName, log);
		}
	}

	public static void logV(String TagName, String log) {
		if (DEBUG) {
			Log.v(TagName, log);
		}
	}

	public static void logD(String TagName, String log) {
		if (DEBUG) {
			Log.d(TagName, log);
		}
	}

	public static void logE(String TagName, String log) {
		if (DEBUG) {
			Log.e(TagName, log);
		}
	}

}
