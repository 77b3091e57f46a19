/*
 * Routes app diagnostics to logcat behind one global switch, and also offers a helper that
 * overwrites a file with text. Every log method checks the static enabled flag first, so nothing
 * is logged unless a caller sets the flag to true at runtime. All messages share the logcat tag
 * "debug" and carry the caller's tag as a prefix.
 */
package com.dalmetra.miguo.util;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class DebugLog {
    public static final long version = 1002000L;
    /**
     * Starts false in the static block below; changing it affects every later log call in the
     * process.
     */
    public static boolean enabled;
    public static boolean loggable;

    static {
        DebugLog.enabled = false;
        DebugLog.loggable = true;
    }

    public static void debug(final String tag, final Object message) {
        if (DebugLog.enabled) {
            // String.valueOf turns a null tag into the text null instead of throwing.
            Log.d("debug", String.valueOf(tag) + ": " + message);
        }
    }

    public static void verbose(final String tag, final Object message) {
        if (DebugLog.enabled) {
            Log.v("debug", String.valueOf(tag) + ": " + message);
        }
    }

    public static void info(final Object tag, final Object message) {
        if (DebugLog.enabled) {
            Log.i("debug", tag + ": " + message);
        }
    }

    public static void warn(final String tag, final Object message) {
        if (DebugLog.enabled) {
            Log.w("debug", String.valueOf(tag) + ": " + message);
        }
    }

    public static void error(final String tag, final Object message) {
        if (DebugLog.enabled) {
            Log.e("debug", String.valueOf(tag) + ": " + message);
        }
    }

    public static void writeFile(final String pathName, final String content) {
        final File file = new File(pathName);
        final File parentFile = file.getParentFile();
        // The directory is created first because creating or opening the file fails when its
        // parent is missing; the result of mkdirs is not checked.
        if (parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs();
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        BufferedWriter writer = null;
        try {
            // FileWriter is opened without the append flag, so existing content is replaced rather
            // than extended. Failures are printed and swallowed, so callers cannot tell whether
            // the write happened.
            writer = new BufferedWriter(new FileWriter(pathName));
            writer.write(content);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
