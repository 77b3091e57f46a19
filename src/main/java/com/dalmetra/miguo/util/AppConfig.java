package com.dalmetra.miguo.util;

import android.os.Environment;

import java.io.File;

/**
 * Directories on external storage.
 * Both directory paths end with a separator, since callers append file names directly.
 */
public class AppConfig {

    public static final String BASE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "miguo" + File.separator;

    public static final String DB_DIR = BASE_DIR + "db" + File.separator;

    public static final String IMAGE_CACHE_DIR = BASE_DIR + "images" + File.separator;

    public static final String NO_MEDIA_FILE = IMAGE_CACHE_DIR + ".nomedia";
}
