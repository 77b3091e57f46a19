/*
 * Handler made per request in loadImage. It passes the Bitmap in msg.obj, with the requested url,
 * to the caller's callback on this handler's thread, and a null callback drops the result.
 */
package com.dalmetra.miguo.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

class ImageLoadHandler extends Handler {
    private final ImageLoader.ImageCallback callback;
    private final String url;
    final ImageLoader owner;

    ImageLoadHandler(ImageLoader owner, ImageLoader.ImageCallback callback, String url) {
        this.owner = owner;
        this.callback = callback;
        this.url = url;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (callback != null) {
            callback.onImageLoaded((Bitmap) msg.obj, url);
        }
    }
}
