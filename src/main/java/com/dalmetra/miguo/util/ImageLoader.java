/*
 * Loads images by URL through three tiers: an in-memory LRU keyed by the MD5 of the URL, a file
 * with that name in the image cache directory, and finally an HTTP download on a single-thread
 * executor. loadImage returns a cached bitmap at once, or returns null after queuing an
 * ImageDownloadTask whose result reaches the caller through an ImageLoadHandler. display connects
 * this to an ImageView and uses a view tag so a late result is applied only if the view still
 * wants that URL. The constructor creates the cache directory and the NO_MEDIA_FILE if they are
 * missing.
 */
package com.dalmetra.miguo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dalmetra.miguo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    /**
     * Stays null below SDK 9. Every cache method checks for this and treats it as a miss.
     */
    private LruCache<String, Bitmap> memoryCache;

    // 线程池
    private ExecutorService executor = null;

    public static ImageLoader instance;

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    public ImageLoader(Context context) {
        if (Build.VERSION.SDK_INT >= 9) {
            // Gives one eighth of the heap limit in bytes, which matches BitmapLruCache's byte
            // weights: a 256 MB heap gives 32 MB. The cast applies to maxMemory() before the
            // division.
            int maxCacheSize = (int) Runtime.getRuntime().maxMemory() / 8;
            memoryCache = new BitmapLruCache(this, maxCacheSize);
        }
        // cache
        File imageCache = new File(AppConfig.IMAGE_CACHE_DIR);
        if (!imageCache.exists())
            imageCache.mkdirs();
        File noMediaFile = new File(AppConfig.NO_MEDIA_FILE);
        if (!noMediaFile.exists()) {
            try {
                new File(AppConfig.NO_MEDIA_FILE).createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (ExecutorService.class) {
                if (executor == null) {
                    // There is one worker thread, so downloads run one at a time in the order they
                    // were queued.
                    executor = Executors.newFixedThreadPool(1);
                }
            }
        }
        return executor;
    }

    public void putMemoryCache(String key, Bitmap value) {
        // The first value for a key wins: an existing entry is never replaced, and null is never
        // stored.
        if (getMemoryCache(key) == null) {
            if (value != null) {
                if (memoryCache != null) {
                    memoryCache.put(key, value);
                }
            }
        }
    }

    public Bitmap getMemoryCache(String key) {
        if (memoryCache != null) {
            return memoryCache.get(key);
        } else {
            return null;
        }
    }

    public interface ImageCallback {
        void onImageLoaded(Bitmap bitmap, String url);
    }

    public Bitmap loadImage(final String url,
                                  final ImageCallback callback) {
        // The hash names both the memory entry and the disk file, so URLs that differ by any
        // character are cached separately.
        final String cacheKey = Md5Util.md5(url);
        Bitmap bitmap = loadCachedBitmap(cacheKey);
        if (bitmap == null) {
            Handler handler = new ImageLoadHandler(this, callback, url);
            // A new handler is built per request on the calling thread, which needs a Looper. The
            // same URL requested twice queues two tasks, and the second one finds the file on disk
            // once the first has saved it.
            getExecutor().execute(new ImageDownloadTask(this, url, cacheKey, handler));
            bitmap = null;
        }
        return bitmap;
    }

    public Bitmap loadCachedBitmap(String cacheKey) {
        Bitmap bitmap = null;
        // A disk file counts only when it is non-empty, and a decoded file is copied into memory.
        if (getMemoryCache(cacheKey) != null) {
            bitmap = getMemoryCache(cacheKey);
        } else if (new File(AppConfig.IMAGE_CACHE_DIR, cacheKey)
                .exists()
                && new File(AppConfig.IMAGE_CACHE_DIR, cacheKey).length() != 0) {
            bitmap = BitmapDecoder.decode(AppConfig.IMAGE_CACHE_DIR
                    + cacheKey);
            putMemoryCache(cacheKey, bitmap);
        }
        return bitmap;
    }

    Bitmap downloadBitmap(String url, String cacheKey) {
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        Bitmap bitmap = null;
        try {
            File file = new File(AppConfig.IMAGE_CACHE_DIR, cacheKey);
            File tempFile = new File(AppConfig.IMAGE_CACHE_DIR, cacheKey
                    + ".temp");

            // An existing final file is decoded without a new download.
            if (file.exists()) {
                bitmap = BitmapDecoder.decode(AppConfig.IMAGE_CACHE_DIR + cacheKey);
            } else {
                // The URL is percent-decoded before it is opened, so an escaped URL is requested
                // in decoded form.
                String uri = URLDecoder.decode(url, "utf-8");
                conn = (HttpURLConnection) new URL(uri).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setRequestMethod("GET");
                conn.setInstanceFollowRedirects(true);

                is = conn.getInputStream();
                // Bytes go to a .temp file first, so loadCachedBitmap never sees a partial
                // download under the final name.
                fos = new FileOutputStream(tempFile);

                byte[] buffer = new byte[4096];
                int len;
                long count = 0;
                long contentLength = conn.getContentLength();
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    count += len;
                }

                // The file is kept when the byte count equals Content-Length, or when the length
                // is unknown (-1, chunked or decompressed). A mismatch returns null and leaves the
                // .temp file behind.
                if (contentLength < 0 || contentLength == count) {
                    tempFile.renameTo(file);

                    bitmap = BitmapDecoder.decode(AppConfig.IMAGE_CACHE_DIR + cacheKey);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleanup runs on every path, and each close has its own try, so one failure does not
            // skip the others.
            if (conn != null) {
                conn.disconnect();
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * shutdownNow interrupts the running download and drops queued ones, so their callbacks never
     * fire. getExecutor makes a new pool on the next request.
     */
    public synchronized void shutdown() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    public static void display(Context context, ImageView imageView, String url) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.drawable.default_icon);
        } else {
            // The tag is set before loading so ImageViewCallback can ignore a result for a URL
            // this view no longer shows.
            imageView.setTag(R.id.tag_id, url);
            ImageLoader imageLoader = ImageLoader.getInstance(context);
            Bitmap bitmap = imageLoader.loadImage(url, new ImageViewCallback(imageView));
            // Null means a download was queued. The default icon stays until the callback replaces
            // it.
            if(bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }else{
            	imageView.setImageResource(R.drawable.default_icon);
            }
        }
    }
}
