package com.dalmetra.miguo.util;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the distribution channel from the
 * APK, given as an empty entry META-INF/channel_NAME. Returns "" when the APK has no such entry.
 */
public class ChannelReader {

    private static final String PREFIX = "META-INF/channel_";

    public static String read(File apkFile) throws IOException {
        ZipFile zip = new ZipFile(apkFile);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(PREFIX)) {
                    return name.substring(PREFIX.length());
                }
            }
        } finally {
            zip.close();
        }
        return "";
    }
}
