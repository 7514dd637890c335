/*
 * Keeps one holder per process and, on the first getCache call, builds a shared SimpleCache in a
 * videoCache folder with least-recently-used eviction. getInstance must run first, because
 * getCache reads the context it stores. The cache and upstream factory are static, so every caller
 * sees the same objects.
 */
package com.news.player.cache;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

/**
 * Process-wide holder of the video disk cache (a SimpleCache in videoCache under the app's files
 * directory) and of the upstream data source factory.
 */
public class VideoCacheHolder {

    /**
     * Eviction limit: 2400 × 1024 × 1024 = 2,516,582,400 bytes.
     */
    private final long cacheSize = 2400L * 1024 * 1024;

    private final long blockSize = 1024 * 4;

    public static Cache cache;

    public static DefaultDataSourceFactory upstreamFactory;

    public String userAgent;

    private static VideoCacheHolder instance;

    public Context context;

    private VideoCacheHolder() {

    }

    public static VideoCacheHolder getInstance(Context context) {
        if (instance == null) {
            synchronized (VideoCacheHolder.class) {
                if (instance == null) {
                    instance = new VideoCacheHolder();
                }
            }
        }
        // Set on every call, so getCache uses whichever context was passed last.
        instance.context = context;
        return instance;
    }

    public File cacheDir;

    public final Cache getCache() {
        if (cache == null) {
            // Prefer external app storage, fall back to internal storage
            if (cacheDir == null) {
                // Null when external storage is unavailable, hence the fallback below.
                cacheDir = context.getExternalFilesDir(null);
                if (cacheDir == null) {
                    cacheDir = context.getFilesDir();
                }
            }
            File file = new File(cacheDir, "/videoCache");
            // Built once. Later calls return this same instance even if cacheDir changes.
            cache = new SimpleCache(file, new LeastRecentlyUsedCacheEvictor(cacheSize));
        }
        return cache;
    }
}
