package com.news.player.controller.listener;

/**
 * What the video view asks of its controller: play (the preview's play or the error panel's
 * retry), replay, and that the view was detached.
 */
public interface PlaybackListener {
    void onViewDetached();
    void onReplayClick();
    void onPlayClick();
}
