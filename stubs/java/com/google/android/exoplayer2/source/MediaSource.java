package com.google.android.exoplayer2.source;

/**
 * Stand-in for ExoPlayer 2.9's {@code MediaSource}: what a player is prepared with. The stand-in
 * player reads the media through {@link BaseMediaSource}.
 */
public interface MediaSource {
}
