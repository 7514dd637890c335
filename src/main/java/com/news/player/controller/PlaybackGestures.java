/*
 * Holds only public, mutable fields for gesture handling, with no methods; other code reads and
 * writes them directly.
 */
package com.news.player.controller;

import android.view.GestureDetector;

import com.news.player.listener.PlaybackViewListener;

public final class PlaybackGestures {
    public PlaybackControl playback;
    public PlaybackViewListener viewListener;
    public long lastTapTime;
    public GestureDetector gestureDetector;
    public int seekOffset;
    public float volumeLevel;
}
