package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2.9's {@code FileDataSourceFactory}, used to read cached files.
 */
public final class FileDataSourceFactory implements DataSource.Factory {
}
