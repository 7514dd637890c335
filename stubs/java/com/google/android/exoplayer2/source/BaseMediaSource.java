package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Stand-in for ExoPlayer 2.9's {@code BaseMediaSource}, the base of the media sources: it keeps
 * the media's Uri for the stand-in player.
 */
public abstract class BaseMediaSource implements MediaSource {
    private final Uri uri;

    protected BaseMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        if (uri == null) {
            throw new NullPointerException();
        }
        this.uri = uri;
    }

    /** Stand-in only: the media the stand-in player opens. */
    public final Uri getUri() {
        return uri;
    }
}
