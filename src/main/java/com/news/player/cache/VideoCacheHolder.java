package com.news.player.cache;

import android.content.Context;

import com.google.android.exoplayer2.l.a.r;
import com.google.android.exoplayer2.l.q;

import java.io.File;

public class VideoCacheHolder {

    private final long cacheSize = -1778384896L;

    private final long blockSize = 1024 * 4;

    public static com.google.android.exoplayer2.l.a.a_2 cache;

    public static q evictor;

    public String userAgent;

    private static VideoCacheHolder instance;

    public Context context;

    private VideoCacheHolder() {

    }

    /**
     * Process-wide singleton. Every call replaces the stored context, so the holder keeps
     * whichever context was passed last.
     */
    public static VideoCacheHolder getInstance(Context context) {
        if (instance == null) {
            synchronized (VideoCacheHolder.class) {
                if (instance == null) {
                    instance = new VideoCacheHolder();
                }
            }
        }
        instance.context = context;
        return instance;
    }

    public File cacheDir;

    /**
     * Builds the static cache only once. Later changes to cacheDir or context don't move it.
     * getInstance must have set a context before the first call.
     */
    public final com.google.android.exoplayer2.l.a.a_2 getCache() {
        if (cache == null) {
            // Prefer external app storage, fall back to internal storage
            if (cacheDir == null) {
                cacheDir = context.getExternalFilesDir(null);
                if (cacheDir == null) {
                    cacheDir = context.getFilesDir();
                }
            }
            // The leading slash doesn't make this path absolute, because File resolves the child
            // under cacheDir.
            File file = new File(cacheDir, "/videoCache");
            cache = new r(file, new com.google.android.exoplayer2.l.a.q());
        }
        return cache;
    }
}
