/*
 * Executor job that downloads one image, posts the Bitmap (possibly null) to the reply handler,
 * and then puts it in the memory cache.
 */
package com.dalmetra.miguo.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

class ImageDownloadTask implements Runnable {
    private final String url;
    private final String cacheKey;
    private final Handler replyHandler;
    final ImageLoader owner;

    ImageDownloadTask(ImageLoader owner, String url, String cacheKey, Handler replyHandler) {
        this.owner = owner;
        this.url = url;
        this.cacheKey = cacheKey;
        this.replyHandler = replyHandler;
    }

    @Override
    public void run() {
        Bitmap bitmap = owner.downloadBitmap(url, cacheKey);
        Message msg = replyHandler.obtainMessage();
        msg.obj = bitmap;
        replyHandler.sendMessage(msg);
        // The post happens before caching, so the callback can run before the bitmap is in memory.
        // putMemoryCache ignores null, so a failed download is never cached.
        owner.putMemoryCache(cacheKey, bitmap);
    }
}
