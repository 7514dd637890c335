package com.news.player.listener;

/**
 * It has a single abstract method, so it can be implemented with a lambda.
 */
public interface ReadyListener {
    /**
     * The video has played to the end.
     */
    void onCompletion();
}
