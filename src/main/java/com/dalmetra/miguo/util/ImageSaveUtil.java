package com.dalmetra.miguo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.view.View;

/**
 * Draws the shown share template into a
 * bitmap and saves it to the photo album. Returns whether the image was saved.
 */
public class ImageSaveUtil {

    public static boolean saveToAlbum(View view, int position, Context context) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                "share_model_" + position, null);
        return uri != null;
    }
}
