/*
 * LRU cache for ImageLoader that weighs each bitmap by its pixel bytes, so maxSize is a byte
 * budget and not an entry count.
 */
package com.dalmetra.miguo.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

class BitmapLruCache extends LruCache<String, Bitmap> {
    final ImageLoader owner;

    BitmapLruCache(ImageLoader owner, int maxSize) {
        super(maxSize);
        this.owner = owner;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return bitmapSize(key, value);
    }

    protected int bitmapSize(String key, Bitmap value) {
        // Example: a bitmap with 100 rows of 400 bytes counts 40000 toward the limit.
        return value.getRowBytes() * value.getHeight();
    }
}
