package com.news.player.listener;

/**
 * onError takes no arguments, so implementers can't tell one failure from another.
 */
public interface PlayerListener {
    void onCompleted();
    void onPrepared();
    void onError();
}
