/*
 * Writes info and debug log lines under the fixed tag or a caller's tag; the Object overload logs
 * null as "null".
 */
package com.valmetra.sdk.util;

import android.util.Log;

/**
 * Log helper of the task wall.
 */
public class Logger {

	private static final String TAG = "OffWow";

	public static void log(String msg) {
		Log.i(TAG, msg);
	}

	public static void log(String tag, Object msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}
}
