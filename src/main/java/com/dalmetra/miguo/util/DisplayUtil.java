/*
 * Converts a dp length to whole pixels by scaling with the screen density and rounding to nearest.
 */
package com.dalmetra.miguo.util;

import android.content.Context;

/**
 * Dp to pixels.
 */
public class DisplayUtil {

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
