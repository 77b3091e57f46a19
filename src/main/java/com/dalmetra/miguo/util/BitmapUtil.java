package com.dalmetra.miguo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalmetra.miguo.R;

import java.io.ByteArrayOutputStream;

/**
 * Offer-wall icons are kept as PNG bytes in the serializable
 * AdTaskItem (wa_icon) and turned back into bitmaps for display.
 */
public class BitmapUtil {

    public static byte[] convertIcon(Bitmap icon) {
        if (icon == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * The icon from its bytes, or the default icon when there are none or they do not decode.
     */
    public static Bitmap decodeIconOrDefault(Context context, byte[] data) {
        Bitmap bitmap = null;
        if (data != null) {
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_icon);
        }
        return bitmap;
    }
}
