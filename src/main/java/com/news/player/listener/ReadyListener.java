package com.news.player.listener;

/**
 * It has a single abstract method, so it can be implemented with a lambda.
 */
public interface ReadyListener {
    /**
     * 视频已经准备好可以播放
     */
    void onReady();
}
