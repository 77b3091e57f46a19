/*
 * Stores a DownloadManager id under a caller-chosen key in private preferences; commit writes the
 * value synchronously.
 */
package com.valmetra.sdk.util;

import android.content.Context;

/**
 * Remembers download ids of the task wall.
 */
public class DownloadPrefs {

	private static final String PREFS_NAME = "offwow_download";

	public static void save(Context context, String key, long downloadId) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putLong(key, downloadId).commit();
	}
}
