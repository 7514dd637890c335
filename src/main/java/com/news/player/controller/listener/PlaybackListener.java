package com.news.player.controller.listener;

/**
 * onError takes no arguments, so implementers can't tell one failure from another.
 */
public interface PlaybackListener {
    void onCompleted();
    void onPrepared();
    void onError();
}
