package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2.9's {@code DataSink}: only the type and its factory type.
 */
public interface DataSink {

    /** Makes data sinks. */
    interface Factory {
    }
}
