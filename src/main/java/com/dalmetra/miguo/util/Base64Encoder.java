package com.dalmetra.miguo.util;

import android.util.Base64;

/**
 * Base64 of a string's bytes, flags as in
 * android.util.Base64.
 */
public class Base64Encoder {

    public static String encode(String s, int flags) {
        return Base64.encodeToString(s.getBytes(), flags);
    }
}
