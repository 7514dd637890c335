package com.google.android.exoplayer2.upstream.cache;

/**
 * Stand-in for ExoPlayer 2.9's {@code CacheEvictor}: decides what a cache drops to stay in size.
 */
public interface CacheEvictor {
}
