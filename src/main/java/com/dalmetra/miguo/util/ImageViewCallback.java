/*
 * Sets a loaded bitmap on an ImageView only while the view's tag still equals the requested url,
 * and falls back to the default icon when the load returned null.
 */
package com.dalmetra.miguo.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dalmetra.miguo.R;

class ImageViewCallback implements ImageLoader.ImageCallback {
    private final ImageView imageView;

    ImageViewCallback(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String url) {
        // A null or different tag does nothing, so a stale result never overwrites a newer image.
        if (url.equals(imageView.getTag(R.id.tag_id))) {
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageResource(R.drawable.default_icon);
            }
        }
    }
}
