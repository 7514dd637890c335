package com.fentedex.news.util;

import android.content.Context;
import android.os.StatFs;

import java.io.File;
import java.util.Locale;

/**
 * Sizes and clearing of the app's cache directories, and the size of the HTTP cache.
 */
public final class CacheUtils {

    private static final long MIN_HTTP_CACHE = 5L * 1024 * 1024;
    private static final long MAX_HTTP_CACHE = 50L * 1024 * 1024;

    private CacheUtils() {
    }

    /** The internal and external cache together, as "0K", "512K", "3.4M" or "1.2G". */
    public static String getTotalCacheSize(Context context) {
        long bytes = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        double kb = bytes / 1024.0;
        if (kb < 1) {
            return "0K";
        }
        if (kb < 1024) {
            return String.format(Locale.US, "%.0fK", kb);
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return String.format(Locale.US, "%.1fM", mb);
        }
        return String.format(Locale.US, "%.1fG", mb / 1024);
    }

    /** Deletes the directory's contents and the directory itself; a null or missing file is ignored. */
    public static void deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /** Two percent of the disk that holds dir, kept between 5 MB and 50 MB. */
    public static long calculateCacheSize(File dir) {
        long size = MIN_HTTP_CACHE;
        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            size = statFs.getBlockCountLong() * statFs.getBlockSizeLong() / 50;
        } catch (IllegalArgumentException e) {
            // the directory's disk can't be read: keep the minimum
        }
        return Math.max(Math.min(size, MAX_HTTP_CACHE), MIN_HTTP_CACHE);
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += sizeOf(child);
            }
        }
        return total;
    }
}
