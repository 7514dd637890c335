/*
 * Declares the playback API a screen uses to drive one video view: setting its source, tag and
 * title, playing, pausing, seeking, reading player state and passing on lifecycle events.
 * PlaybackController is the implementation shown here, and it expects an order of calls: setSource
 * before play(), and release() last, since after release() play() does nothing.
 */
package com.news.player.controller;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.google.android.exoplayer2.PlaybackParameters;
import com.news.player.listener.ReadyListener;

public interface PlaybackControl {
    Uri getSourceUri();

    void seekTo(long positionMs);

    void savePlaybackState(long position, int windowIndex);

    void setDurationAndSize(long duration, long size);


    void setActivity(Activity activity);

    void setSource(Uri uri);

    void setPlaybackListener(ReadyListener completionListener);

    boolean isPlayRequested();

    void setControlTitle(String sourceTitle);

    void setCanPlay(boolean canPlay);

    void setVideoTag(String videoTag);

    void setFullScreen(boolean fullScreen);

    void play();

    String getCachedFilePath();

    void hideControlTop();

    ImageView getPreview();

    void pause();

    long getCurrentPosition();

    int getCurrentWindowIndex();

    long getBufferedPosition();

    long getDuration();

    int getPlayerState();

    PlaybackParameters getPlaybackParameters();

    boolean isPlayWhenReady();

    boolean handleBackPressed();

    void onResume();

    void onPause();

    void onStop();

    void startPlayback();

    void release();

    void clearPlayRequest();

    void stopPlayback();
}
