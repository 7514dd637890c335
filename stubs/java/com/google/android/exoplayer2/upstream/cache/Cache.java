package com.google.android.exoplayer2.upstream.cache;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer 2.9's {@code Cache} interface: only release() is called.
 */
public interface Cache {

    /** Thrown when the cache fails. */
    class CacheException extends IOException {
        public CacheException(String message) {
            super(message);
        }
    }

    /** Releases the cache; it must not be used afterwards. */
    void release() throws CacheException;
}
