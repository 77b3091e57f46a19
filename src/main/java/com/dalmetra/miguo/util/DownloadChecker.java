/*
 * Downloads a task's APK and opens the system installer for it, while other code can ask about a
 * URL's download state through the static methods. Call order matters: setAdvertInfo, then
 * prepare, then start. prepare reads ad_download to fix the file names, and the download writes to
 * tempFile. start claims the URL in the process-wide running set and copies the response to a .tmp
 * file on a new thread, recording percent progress in DownloadStore under ad_id. It then renames
 * the .tmp file to the final MD5-named file. The outcome is posted to the main looper, where the
 * callback runs and, on success, the installer opens.
 */
package com.dalmetra.miguo.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dalmetra.miguo.database.DownloadStore;
import com.dalmetra.miguo.database.TaskDatabase;
import com.dalmetra.miguo.model.AdTaskItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads a task's APK (ad_download) into a file named by
 * the URL's MD5, records the progress in DownloadStore under ad_id, and installs it. The static
 * methods tell the state of a URL's download.
 */
public class DownloadChecker {

    /**
     * onStart runs on the thread that calls start; onSuccess and onFailure run on the main thread
     * and receive ad_packname.
     */
    public interface ResultCallback {
        void onStart();

        void onSuccess(String packName);

        void onFailure(String packName);
    }

    public static final String DOWNLOAD_DIR = AppConfig.BASE_DIR + "download" + File.separator;

    /**
     * URLs whose download is running in this process.
     */
    private static final Set<String> running = new HashSet<String>();

    private final Context context;
    /**
     * Bound to the main looper whatever thread builds the checker, so callbacks and the installer
     * always run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * May be null; every use checks it first.
     */
    private ResultCallback callback;
    private AdTaskItem advertInfo;
    private Bitmap icon;
    /**
     * Set by prepare; null until prepare has run.
     */
    private File file;
    private File tempFile;

    public DownloadChecker(Context context) {
        this.context = context;
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public void setAdvertInfo(AdTaskItem advertInfo) {
        this.advertInfo = advertInfo;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    /**
     * The same URL always maps to the same name, so the static checks find a file that any checker
     * instance wrote.
     */
    static File fileFor(String url) {
        return new File(DOWNLOAD_DIR, Md5Util.md5(url) + ".apk");
    }

    /**
     * Creates the download directory and works out the target files.
     */
    public void prepare() {
        File dir = new File(DOWNLOAD_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // advertInfo must already be set, or this line throws.
        file = fileFor(advertInfo.ad_download);
        // The partial data lives beside the final file, so the final name only appears once the
        // copy is complete; isDownloaded relies on that.
        tempFile = new File(file.getPath() + ".tmp");
    }

    /**
     * Starts the download on its own thread. A URL already downloading is not started twice.
     */
    public void start() {
        // Captured once so that the add and the later remove use the same key.
        final String url = advertInfo.ad_download;
        synchronized (running) {
            // The check and the insert happen together under the lock. A second start for a
            // running URL returns here without calling onStart.
            if (!running.add(url)) {
                return;
            }
        }
        if (callback != null) {
            callback.onStart();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks this worker thread until the copy finishes or fails.
                boolean ok = download(url);
                synchronized (running) {
                    // Removed before posting, so by the time onSuccess runs, isDownloading is
                    // false and isDownloaded sees the finished file.
                    running.remove(url);
                }
                final String packName = advertInfo.ad_packname;
                if (ok) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(packName);
                            }
                            installTaskApk(context, advertInfo.ad_id, packName, url);
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFailure(packName);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Returns true only when the response is 200, the whole body is copied, and the temporary file
     * is renamed to the final one.
     */
    private boolean download(String url) {
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = NetworkUtil.openConnection(url, context);
            // 30 seconds for connecting and for each read wait. A timeout throws and is caught
            // below, giving false.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            // A non-200 reply returns before any progress is stored; the finally block still
            // disconnects.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            DownloadStore.saveProgress(context, advertInfo.ad_id, 0);
            // Is -1 when the length is unknown. Then the loop stores no intermediate progress, so
            // only 0 and 100 are recorded.
            long total = conn.getContentLength();
            in = conn.getInputStream();
            out = new FileOutputStream(tempFile);
            byte[] buffer = new byte[8192];
            long done = 0;
            int lastProgress = -1;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                if (total > 0) {
                    // The product is computed as a long, so large files do not overflow. For
                    // example, 5,000,000 of 20,000,000 bytes gives 25.
                    int progress = (int) (done * 100 / total);
                    // Stores once per change of percent. 100 is held back until the rename
                    // succeeds, so a stored 100 means the file is complete.
                    if (progress != lastProgress && progress < 100) {
                        lastProgress = progress;
                        DownloadStore.saveProgress(context, advertInfo.ad_id, progress);
                    }
                }
            }
            // Closed before the rename so that every byte is flushed. Nulling the stream stops the
            // finally block from closing it twice.
            out.close();
            out = null;
            // File.renameTo is platform-dependent and can fail when the target exists, so an older
            // copy is removed first.
            if (file.exists()) {
                file.delete();
            }
            if (!tempFile.renameTo(file)) {
                return false;
            }
            DownloadStore.saveProgress(context, advertInfo.ad_id, 100);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Drops the partial file so the next attempt starts from an empty one.
            tempFile.delete();
            return false;
        } finally {
            // Runs on every path; errors from close are only logged.
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Covers only downloads started through start in this process.
     */
    public static boolean isDownloading(String url) {
        synchronized (running) {
            return running.contains(url);
        }
    }

    /**
     * True when the whole file is there and no download of it is running.
     */
    public static boolean isDownloaded(String url) {
        // While a URL is downloaded again, the old file still exists, so hasDownloadFile is true
        // but this returns false until the new copy has replaced it.
        return !isDownloading(url) && hasDownloadFile(url);
    }

    public static boolean hasDownloadFile(String url) {
        // Checks existence only, not size or content.
        return fileFor(url).exists();
    }

    /**
     * Opens the system installer on the downloaded file.
     */
    public static void installApk(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the context passed in need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(fileFor(url)), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Records the install time on the task's row, then opens the installer.
     */
    public static void installTaskApk(Context context, String adId, String packName, String url) {
        // The time is stored, keyed by package name, before the installer opens, whatever the user
        // then does in it.
        TaskDatabase.updateInstallTime(context, packName, System.currentTimeMillis());
        installApk(context, url);
    }
}
