package com.dalmetra.miguo.util;

import android.content.Context;

/**
 * Remembers the screenshot-audit tasks whose images were
 * committed, keyed by package name.
 */
public class CheckedTaskStore {

    private static final String PREFS_NAME = "checked_task";

    public static void markChecked(Context context, String key) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(key, true).commit();
    }

    public static void remove(Context context, String key) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .remove(key).commit();
    }
}
