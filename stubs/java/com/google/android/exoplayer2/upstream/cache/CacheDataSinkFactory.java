package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSink;

/**
 * Stand-in for ExoPlayer 2.9's {@code CacheDataSinkFactory}: writes loaded data into a cache in
 * files of at most maxCacheFileSize bytes. Here it only carries its settings.
 */
public final class CacheDataSinkFactory implements DataSink.Factory {
    private final Cache cache;
    private final long maxCacheFileSize;

    public CacheDataSinkFactory(Cache cache, long maxCacheFileSize) {
        this.cache = cache;
        this.maxCacheFileSize = maxCacheFileSize;
    }
}
