/*
 * Unlike ExoPlayer, which decodes and renders media on its own playback thread, this stub shows
 * and plays nothing and only times playback from a duration it reads itself.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ExoPlayer 2.9's {@code SimpleExoPlayer} (ExoPlayer is not served here; it is the
 * renderer). It decodes nothing: prepare() reads the media's duration through
 * {@link MediaMetadataRetriever}, then the player is ready; while it plays, its position follows
 * the elapsed-realtime clock at the playback speed and it ends at the duration. It keeps the
 * state (idle, buffering, ready, ended), playWhenReady, position and window index, and calls its
 * listeners on the thread that created it, as the real player does.
 */
public class SimpleExoPlayer implements Player {
    private final Context context;
    private final Handler handler;
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable loadTask = this::onSourceLoaded;
    private final Runnable endTask = this::onEnded;

    private MediaSource mediaSource;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private PlaybackParameters playbackParameters = PlaybackParameters.DEFAULT;
    private int windowIndex;
    /** Position at positionRealtime; while ready and playing, the clock runs on from there. */
    private long positionMs;
    private long positionRealtime;
    private long durationMs = C.TIME_UNSET;
    private boolean pendingSeekToDefault;
    private boolean seekPending;

    SimpleExoPlayer(Context context) {
        this.context = context.getApplicationContext();
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        handler.removeCallbacks(loadTask);
        handler.removeCallbacks(endTask);
        this.mediaSource = mediaSource;
        if (resetPosition) {
            windowIndex = 0;
            positionMs = 0;
            pendingSeekToDefault = false;
        }
        if (resetState) {
            durationMs = C.TIME_UNSET;
        }
        for (EventListener listener : listeners) {
            listener.onLoadingChanged(true);
        }
        setState(STATE_BUFFERING);
        handler.post(loadTask);
    }

    /**
     * Opening the media runs on the creating thread's looper, often the main thread, and blocks it
     * for network URIs, where the real player loads off that thread; every source type, DASH, HLS
     * and SmoothStreaming included, goes through MediaMetadataRetriever, while the real player
     * parses those as manifests.
     */
    private void onSourceLoaded() {
        Uri uri = ((BaseMediaSource) mediaSource).getUri();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String duration;
        try {
            String scheme = uri.getScheme();
            if ("http".equals(scheme) || "https".equals(scheme)) {
                retriever.setDataSource(uri.toString(), new HashMap<String, String>());
            } else {
                retriever.setDataSource(context, uri);
            }
            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (RuntimeException e) {
            ExoPlaybackException error = ExoPlaybackException.createForSource(
                    new IOException("Cannot open " + uri, e));
            mediaSource = null;
            for (EventListener listener : listeners) {
                listener.onLoadingChanged(false);
                listener.onPlayerError(error);
            }
            setState(STATE_IDLE);
            return;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to free
            }
        }
        durationMs = duration != null ? Long.parseLong(duration) : C.TIME_UNSET;
        if (pendingSeekToDefault) {
            positionMs = 0;
            pendingSeekToDefault = false;
        }
        if (durationMs != C.TIME_UNSET && positionMs > durationMs) {
            positionMs = durationMs;
        }
        positionRealtime = SystemClock.elapsedRealtime();
        for (EventListener listener : listeners) {
            listener.onLoadingChanged(false);
        }
        setState(STATE_READY);
        if (seekPending) {
            seekPending = false;
            for (EventListener listener : listeners) {
                listener.onSeekProcessed();
            }
        }
        scheduleEnd();
    }

    private void onEnded() {
        positionMs = durationMs;
        positionRealtime = SystemClock.elapsedRealtime();
        setState(STATE_ENDED);
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endTask);
        if (playbackState == STATE_READY && playWhenReady && durationMs != C.TIME_UNSET) {
            long remaining = (long) ((durationMs - positionMs) / playbackParameters.speed);
            handler.postDelayed(endTask, Math.max(0, remaining));
        }
    }

    private void setState(int state) {
        playbackState = state;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        positionMs = getCurrentPosition();
        positionRealtime = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
        scheduleEnd();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    /** {@code positionMs} {@link C#TIME_UNSET} seeks to the window's default position (its start). */
    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        pendingSeekToDefault = positionMs == C.TIME_UNSET;
        this.positionMs = pendingSeekToDefault ? 0 : Math.max(0, positionMs);
        positionRealtime = SystemClock.elapsedRealtime();
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
        }
        if (playbackState == STATE_IDLE) {
            return;
        }
        // Unlike the real player, a seek here reopens the media and reads its duration again
        // before it is ready.
        handler.removeCallbacks(endTask);
        seekPending = true;
        setState(STATE_BUFFERING);
        handler.post(loadTask);
    }

    public long getCurrentPosition() {
        if (playbackState == STATE_READY && playWhenReady) {
            long played = (long) ((SystemClock.elapsedRealtime() - positionRealtime)
                    * playbackParameters.speed);
            long position = positionMs + played;
            return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
        }
        return positionMs;
    }

    public long getDuration() {
        return durationMs;
    }

    /** Everything is at hand once the media is open, so the buffer reaches the duration. */
    public long getBufferedPosition() {
        if ((playbackState == STATE_READY || playbackState == STATE_ENDED)
                && durationMs != C.TIME_UNSET) {
            return durationMs;
        }
        return getCurrentPosition();
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    public PlaybackParameters getPlaybackParameters() {
        return playbackParameters;
    }

    public void stop(boolean reset) {
        handler.removeCallbacks(loadTask);
        handler.removeCallbacks(endTask);
        positionMs = getCurrentPosition();
        positionRealtime = SystemClock.elapsedRealtime();
        if (reset) {
            mediaSource = null;
            windowIndex = 0;
            positionMs = 0;
            durationMs = C.TIME_UNSET;
        }
        if (playbackState != STATE_IDLE) {
            setState(STATE_IDLE);
        }
    }

    public void release() {
        handler.removeCallbacks(loadTask);
        handler.removeCallbacks(endTask);
        mediaSource = null;
        playbackState = STATE_IDLE;
        listeners.clear();
    }
}
