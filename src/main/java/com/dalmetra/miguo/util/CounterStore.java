package com.dalmetra.miguo.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept in one SharedPreferences file (me_score,
 * waps_points, youmi_points, dl_score, reg_time, user_id, updateCheckTaskStateTime,
 * auto_task_only_wifi, TASK_READ and the per-name counters). Missing keys read as 0 or false.
 */
public class CounterStore {

    private static final String PREFS_NAME = "counter_store";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }

    public static void put(Context context, String key, long value) {
        putLong(context, key, value);
    }

    public static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static boolean readBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    /**
     * Per-name counter; 0 when the name was never stored.
     */
    public static int getCount(Context context, String name) {
        return getCount(context, name, 0);
    }

    public static int getCount(Context context, String name, int defValue) {
        return prefs(context).getInt(name, defValue);
    }

    public static void setCount(Context context, String name, int count) {
        putInt(context, name, count);
    }
}
