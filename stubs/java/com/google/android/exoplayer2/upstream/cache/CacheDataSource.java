package com.google.android.exoplayer2.upstream.cache;

/**
 * Stand-in for ExoPlayer 2.9's {@code CacheDataSource}: its flags, default file size and event
 * listener type, which the factories take.
 */
public final class CacheDataSource {
    public static final int FLAG_BLOCK_ON_CACHE = 1;
    public static final int FLAG_IGNORE_CACHE_ON_ERROR = 1 << 1;
    public static final long DEFAULT_MAX_CACHE_FILE_SIZE = 2 * 1024 * 1024;

    /** Cache read events. */
    public interface EventListener {
        void onCachedBytesRead(long cacheSizeBytes, long cachedBytesRead);
    }

    private CacheDataSource() {
    }
}
