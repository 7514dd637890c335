package com.news.player.listener;

/**
 * What a controller asks of its video view: the view side of playback (loading, errors, preview,
 * replay, full screen). BaseVideoView hands out its implementation.
 */
public interface PlaybackViewListener {
    /** Playback was stopped or paused away: back to the preview or the poster. */
    void onPlaybackReset();

    void onExitFullScreen();

    /** No network: shows the error view with its retry button. */
    void onRetry();

    void onPlayRequested();

    /** Shows the error view; isMobile asks to continue on mobile data, text is the data usage. */
    void onError(boolean isMobile, String text);

    void onPreviewVisibilityChange(int visibility);

    void resetPreview();

    /** Playback ended: shows the replay view. */
    void onReplay();

    void onControllerShow();

    void onControllerHide();

    /** The player's buffering state changed: shows or hides the loading indicator. */
    void onLoadingChange();
}
