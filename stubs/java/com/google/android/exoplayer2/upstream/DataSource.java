package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2.9's {@code DataSource}: the stand-in player reads no media data, so
 * only the type and its factory type are here.
 */
public interface DataSource {

    /** Makes data sources; the stand-ins are only handed on to the media sources. */
    interface Factory {
    }
}
