package com.news.player.ui.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.exoplayer2.ui.PlayerView;

/**
 * The ExoPlayer view under the names the player library calls: its video surface, pausing and
 * showing or hiding the playback controls.
 */
public class PlayerViewWrapper extends PlayerView {
    public final View surfaceView;

    public PlayerViewWrapper(Context context) {
        this(context, null);
    }

    public PlayerViewWrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerViewWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        surfaceView = getVideoSurfaceView();
    }

    public void pausePlayback() {
        onPause();
    }

    public void hideControls() {
        hideController();
    }

    public void showControls() {
        showController();
    }
}
