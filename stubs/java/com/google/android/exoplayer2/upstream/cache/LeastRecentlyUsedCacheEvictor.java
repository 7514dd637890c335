package com.google.android.exoplayer2.upstream.cache;

/**
 * Stand-in for ExoPlayer 2.9's {@code LeastRecentlyUsedCacheEvictor}: keeps the cache under
 * maxBytes by dropping the least recently used content. The stand-in player writes nothing to the
 * cache, so it only holds the limit.
 */
public final class LeastRecentlyUsedCacheEvictor implements CacheEvictor {
    private final long maxBytes;

    public LeastRecentlyUsedCacheEvictor(long maxBytes) {
        this.maxBytes = maxBytes;
    }
}
