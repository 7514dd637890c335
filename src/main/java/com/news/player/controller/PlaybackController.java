/*
 * Drives one SimpleExoPlayer for a BaseVideoView. setSource builds a cache-backed media source
 * from the URI's inferred content type. play() checks the network and mobile-data permission,
 * makes this controller the single active one in VideoPlayerManager (stopping any other), restores
 * a saved position, prepares the player and registers a connectivity receiver. The player listener
 * logs analytics, sets or clears keep-screen-on and drops saved positions when playback ends,
 * while the receiver pauses playback when the network is lost or switches to mobile. Positions are
 * kept per view tag when rememberPosition is set, or otherwise in the single
 * resumePositionMs/resumeWindowIndex pair; releasePlayer and stopPlayback write them before
 * freeing the player, and play() reads them back.
 */
package com.news.player.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.ui.spherical.SphericalSurfaceView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSinkFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.util.Util;
import com.news.player.cache.CacheDataSourceFactory;
import com.news.player.cache.VideoCacheHolder;
import com.news.player.controller.listener.PlaybackListener;
import com.news.player.listener.PlaybackViewListener;
import com.news.player.listener.ReadyListener;
import com.news.player.ui.player.view.PlayerViewWrapper;
import com.news.player.util.DeviceInfo;
import com.news.player.util.NetworkUtils;
import com.news.player.util.analytics.AnalyticsUtils;
import com.news.player.widget.BaseVideoView;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves both as the control API and as the view's play callback: the constructor hands itself to
 * videoView.setPlayCallback and setPlayingAction, so view clicks arrive at onPlayClick,
 * onReplayClick and onViewDetached.
 */
public class PlaybackController implements PlaybackListener, PlaybackControl {
    private PlaybackViewListener viewListener;
    private BaseVideoView videoView;
    private Activity activity;
    private long startTimeMillis;
    /**
     * Keyed by the string the view holds under tag key -20, which setVideoTag writes. The two maps
     * are always written and removed together, because play() unboxes the window entry whenever a
     * position entry exists for the tag.
     */
    private Map<String, Long> positionsByTag = new HashMap<>();
    private Map<String, Integer> windowsByTag = new HashMap<>();
    /**
     * Null after releasePlayer or stopPlayback; play() creates a new one with the same two
     * listeners.
     */
    SimpleExoPlayer player;
    private PlayerViewWrapper playerView;
    /**
     * C.TIME_UNSET means there is no resume point, and play() then prepares from the default
     * start.
     */
    public long resumePositionMs = C.TIME_UNSET;
    /**
     * Reset to -1 together with resumePositionMs, whenever playback ends and in release().
     */
    private int resumeWindowIndex;
    private CacheDataSourceFactory cacheFactory;
    public long videoDuration;
    private String sourceUrl;
    private MediaSource mediaSource;
    private NetworkReceiver connectivityReceiver;
    private boolean playRequested;

    /**
     * Stays true until setSource receives a non-null Uri; while it is true, play() only notifies
     * the view and prepares nothing.
     */
    private boolean noSource = true;

    public long videoSize;
    /**
     * Set when play() refuses to start on a non-wifi network; NetworkReceiver reads it so that the
     * next mobile broadcast does not pause and prompt a second time.
     */
    private boolean mobileBlocked;
    private ReadyListener completionListener;


    /**
     * Callbacks left empty are kept from the listener interface, whose methods all have defaults.
     */
    private Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public final void onLoadingChanged(boolean isLoading) {
            if (viewListener != null) {
                viewListener.onPlayRequested();
            }
        }

        @Override
        public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case Player.STATE_IDLE:
                    new StringBuilder("player state idle").append(player.getCurrentPosition()).append("-").append(player.getDuration());
                    // Requiring a position above 0 and not past the duration keeps the duration
                    // above 0 for the division below; 45000 of 90000 logs 50.
                    if (player.getCurrentPosition() > 0
                            && player.getCurrentPosition() <= player.getDuration()) {
                        AnalyticsUtils.logEvent(activity.getApplicationContext(), "video_play_time", DeviceInfo.getDeviceId(activity.getApplicationContext()), player.getCurrentPosition());
                        AnalyticsUtils.logEvent(activity.getApplicationContext(), "video_progress", "progress", player.getCurrentPosition() * 100 / player.getDuration());
                        new StringBuilder("player state idle").append((1.0f * player.getCurrentPosition()) / player.getDuration());
                    }
                    if (activity != null) {
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                    break;
                case Player.STATE_BUFFERING:
                    // Buffering is reported only while play is wanted, so a paused player that
                    // buffers shows no loading state.
                    if (playWhenReady && viewListener != null) {
                        viewListener.onLoadingChange();
                    }
                    break;
                case Player.STATE_READY:
                    if (viewListener != null) {
                        viewListener.onLoadingChange();
                    }
                    // startTimeMillis is set by play(), so only the first READY after play() logs
                    // the time to first frame, e.g. play at 1000 and ready at 1800 logs 800 ms.
                    // Zeroing it stops later READY states after seeks or rebuffering from logging
                    // again.
                    if (startTimeMillis != 0) {
                        AnalyticsUtils.logEvent(activity.getApplicationContext(), "video_first_frame", DeviceInfo.getDeviceId(activity.getApplicationContext()), System.currentTimeMillis() - startTimeMillis);
                        startTimeMillis = 0;
                    }
                    break;
                case Player.STATE_ENDED:
                    // At the end, the full duration is logged as play time and progress is logged
                    // as a fixed 100.
                    AnalyticsUtils.logEvent(activity.getApplicationContext(), "video_play_time", "time", player.getDuration());
                    AnalyticsUtils.logEvent(activity.getApplicationContext(), "video_progress", DeviceInfo.getDeviceId(activity.getApplicationContext()), 100L);
                    if (completionListener != null) {
                        completionListener.onCompletion();
                    }
                    // Both stores are cleared (play() carries a position restored from the tag
                    // maps in the single pair), so the next play() of a finished video starts over
                    // instead of resuming at the end.
                    resumePositionMs = C.TIME_UNSET;
                    resumeWindowIndex = -1;
                    // Per-tag entries are dropped only in rememberPosition mode, and only for a
                    // view that has a tag.
                    if (player != null && videoView.rememberPosition) {
                        final String tag = (String) videoView.getTag(-20);
                        if (tag != null) {
                            positionsByTag.remove(tag);
                            windowsByTag.remove(tag);
                        }
                    }
                    if (viewListener != null) {
                        viewListener.onReplay();
                    }
                    if (activity != null) {
                        // Undoes the keep-screen-on flag that play() sets.
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public final void onPlayerError(ExoPlaybackException error) {
        }

        @Override
        public final void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public final void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public final void onPositionDiscontinuity(int reason) {

        }

        @Override
        public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public final void onSeekProcessed() {

        }
    };

    /**
     * The player exists as soon as the controller does. The view listener and player view are read
     * from the view once, here, so later view changes are not picked up.
     */
    public PlaybackController(Activity activity, BaseVideoView videoView) {
        this.activity = activity;
        this.videoView = videoView;
        player = ExoPlayerFactory.newSimpleInstance(activity.getApplicationContext());
        player.addListener(playerListener);
        player.addListener(videoView.getLoadingListener());
        cacheFactory = new CacheDataSourceFactory(activity.getApplicationContext());
        videoView.setActivity(activity);
        videoView.setPlayCallback(this);
        videoView.setPlayingAction(this);
        playerView = videoView.getPlayerView();
        viewListener = videoView.getPlayViewListener();
    }

    @Override
    public final Uri getSourceUri() {
        // Returns the last non-null source given to setSource, because setSource(null) leaves
        // sourceUrl unchanged.
        return sourceUrl != null ? Uri.parse(sourceUrl) : null;
    }

    @Override
    public final void setDurationAndSize(long duration, long size) {
        this.videoDuration = duration;
        this.videoSize = size;
    }

    @Override
    public final void setActivity(Activity activity) {
        // Passes the same activity on to the view, so both use it for window flags and receivers.
        this.activity = activity;
        videoView.setActivity(activity);
    }

    @Override
    public final boolean isPlayRequested() {
        return playRequested;
    }

    @Override
    public final void clearPlayRequest() {
        // playRequested is set only by play(), after prepare succeeds, and this is the only place
        // it is cleared.
        playRequested = false;
    }

    @Override
    public final void setCanPlay(boolean canPlay) {
        if (videoView != null) {
            videoView.setCanPlay(canPlay);
        }
    }

    @Override
    public final String getCachedFilePath() {
        // Gives the videoCache folder under the cache holder's directory, e.g. /x/cache becomes
        // /x/cache/videoCache. Returns null after release(), which nulls cacheDir and
        // cacheFactory.
        if (cacheFactory != null && cacheFactory.cacheHolder != null
                && cacheFactory.cacheHolder.cacheDir != null) {
            return new File(cacheFactory.cacheHolder.cacheDir, "videoCache").getAbsolutePath();
        }
        return null;
    }

    @Override
    public final void setControlTitle(final String sourceTitle) {
        if (videoView != null) {
            videoView.setControlTitle(sourceTitle);
        }
    }

    @Override
    public final void hideControlTop() {
        if (videoView != null) {
            videoView.setControlTopVisibility(View.GONE);
        }
    }


    @Override
    public final void play() {
        // The whole method depends on viewListener, so once release() has nulled it, play() does
        // nothing at all.
        if (viewListener != null) {
            if (videoView != null) {
                videoView.setAutoPlay(true);
            }
            viewListener.onPreviewVisibilityChange(View.GONE);
            AnalyticsUtils.logEvent(activity.getApplicationContext(), "video_play", "id", DeviceInfo.getDeviceId(activity.getApplicationContext()));
            startTimeMillis = System.currentTimeMillis();
            // Only one controller plays at a time. Identity is compared through toString(), and if
            // the manager holds a different controller, that one is stopped and replaced; if it
            // already holds this one, nothing is stopped.
            if (!(VideoPlayerManager.getInstance().player == null
                    || VideoPlayerManager.getInstance().player.toString().equals(this.toString()))
                ) {
                if (VideoPlayerManager.getInstance().player != null) {
                    VideoPlayerManager.getInstance().player.stopPlayback();
                }
                VideoPlayerManager.getInstance().player = null;
            }
            VideoPlayerManager.getInstance().player = this;
            VideoPlayerManager.getInstance().videoView = videoView;
            final ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // Any active network that is not wifi, mobile included, counts as metered here.
            final boolean isWifi = activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
            // Offline, the view is asked to show retry and nothing is prepared, but the manager
            // already points at this controller.
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                if (viewListener != null) {
                    viewListener.onRetry();
                }
            } else {
                if (!noSource) {
                    if (!isWifi) {
                        boolean mobileDataEnable = false;
                        // mobileAllow is spent when used, since it is reset to false, so every
                        // non-wifi play() needs it granted again. Without it, the data-usage
                        // prompt is shown and the method returns before prepare, leaving
                        // playRequested false.
                        if (videoView != null && videoView.mobileAllow) {
                            videoView.setMobileAllow(false);
                            mobileDataEnable = true;
                        }
                        if (!mobileDataEnable) {
                            mobileBlocked = true;
                            if (viewListener != null) {
                                viewListener.onError(false,
                                        NetworkUtils.formatDataUsage(true, null));
                            }
                            return;
                        }
                    } else {
                        mobileBlocked = false;
                    }
                    if (player == null) {
                        player = ExoPlayerFactory.newSimpleInstance(activity.getApplicationContext());
                        player.addListener(playerListener);
                        player.addListener(videoView.getLoadingListener());
                    }
                    playerView.getVideoSurfaceView().setVisibility(View.VISIBLE);
                    if (viewListener != null) {
                        viewListener.onPreviewVisibilityChange(View.GONE);
                    }

                    boolean haveResumePosition = false;
                    // A stored tag position takes precedence over the single pair and is removed
                    // once read, so it is applied a single time.
                    if (videoView.rememberPosition && videoView.getTag(-20) != null) {
                        final String tag = (String) videoView.getTag(-20);
                        if (tag != null && videoView.rememberPosition && (positionsByTag.get(tag) != null)) {
                            long positionTemp = positionsByTag.get(tag);
                            int windowTemp = windowsByTag.get(tag);
                            resumePositionMs = positionTemp;
                            resumeWindowIndex = windowTemp;
                            positionsByTag.remove(tag);
                            windowsByTag.remove(tag);
                        }
                    }

                    // E.g. a saved 30000 ms in window 0 gives seekTo(0, 30000) and prepare with
                    // resetPosition false, so the seek survives prepare. The pair is not cleared
                    // here, so another play() seeks to the same point again unless playback ended
                    // or releasePlayer stored a newer position.
                    haveResumePosition = resumePositionMs != C.TIME_UNSET;
                    if (haveResumePosition) {
                        player.seekTo(resumeWindowIndex, resumePositionMs);
                    }

                    player.setPlayWhenReady(true);
                    playerView.setUseController(true);
                    playerView.setPlayer(player);
                    // Prepare the player with the current media source
                    player.prepare(mediaSource, !haveResumePosition, false);
                    playRequested = true;
                    // The receiver is registered once per player session and unregistered in
                    // releasePlayer and stopPlayback, so repeated play() calls do not register it
                    // twice.
                    if (connectivityReceiver == null) {
                        connectivityReceiver = new NetworkReceiver();
                        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                        activity.registerReceiver(connectivityReceiver, intentFilter);
                    }
                    if (activity != null) {
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                } else {
                    // With no source, the view is only told that play was requested.
                    if (viewListener != null) {
                        viewListener.onPlayRequested();
                    }
                }
            }
        }
    }

    @Override
    public final void pause() {
        // Only stops advancing: the player, its buffer and the receiver stay, unlike onPause,
        // which releases everything.
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public final ImageView getPreview() {
        return videoView.getPreview();
    }

    @Override
    public final void setSource(final Uri source) {

        if (source != null) {
            noSource = false;
            sourceUrl = source.toString();
            final CacheDataSourceFactory factory = cacheFactory;
            // The cache-backed data source factory is created on first use
            if (factory.mediaFactory == null) {
                final VideoCacheHolder holder = factory.cacheHolder;
                final Cache cache = holder.getCache();
                // upstreamFactory is static, so every controller shares the first network factory
                // created.
                if (VideoCacheHolder.upstreamFactory == null) {
                    VideoCacheHolder.upstreamFactory = new DefaultDataSourceFactory(holder.context, holder.userAgent);
                }
                // Reads come from the cache through a file data source, and writes go through a
                // sink capped at the default cache file size. FLAG_IGNORE_CACHE_ON_ERROR sends
                // reads to the network when the cache fails.
                factory.mediaFactory = new com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory(
                        cache, VideoCacheHolder.upstreamFactory, new FileDataSourceFactory(),
                        new CacheDataSinkFactory(holder.getCache(), CacheDataSource.DEFAULT_MAX_CACHE_FILE_SIZE),
                        CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, null);
            }
            final DataSource.Factory mediaDataSourceFactory = factory.mediaFactory;
            // Inferred from the path extension, e.g. .m3u8 gives HLS and .mpd gives DASH; anything
            // unmatched is TYPE_OTHER and uses the extractor source for progressive files.
            int contentType = Util.inferContentType(source);
            MediaSource mediaSource = null;
            switch (contentType) {
                case C.TYPE_DASH: {
                    mediaSource = new DashMediaSource.Factory(mediaDataSourceFactory).createMediaSource(source);
                    break;
                }
                case C.TYPE_SS: {
                    mediaSource = new SsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(source);
                    break;
                }
                case C.TYPE_HLS: {
                    mediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(source);
                    break;
                }
                case C.TYPE_OTHER: {
                    mediaSource = new ExtractorMediaSource.Factory(mediaDataSourceFactory).createMediaSource(source);
                    break;
                }
                default:
                    final String s = CacheDataSourceFactory.TAG + " := Unsupported media type : " + source;
                    throw new IllegalArgumentException(s);
            }
            this.mediaSource = mediaSource;
        } else {
            noSource = true;
        }
    }

    @Override
    public final void setVideoTag(String tag) {
        // Key -20 is the single key that every position lookup and save reads the tag from.
        videoView.setTag(-20, tag);
    }


    @Override
    public final long getCurrentPosition() {

        // With no player the position getters return 0, and getPlayerState returns 1, the value of
        // Player.STATE_IDLE.
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public final int getCurrentWindowIndex() {

        if (player != null) {
            return player.getCurrentWindowIndex();
        }
        return 0;
    }

    @Override
    public final long getBufferedPosition() {
        if (player != null) {
            return player.getBufferedPosition();
        }
        return 0;
    }

    @Override
    public final long getDuration() {
        if (player != null) {
            return player.getDuration();
        }
        return 0;
    }

    @Override
    public final int getPlayerState() {
        return player != null ? player.getPlaybackState() : 1;
    }

    @Override
    public final PlaybackParameters getPlaybackParameters() {
        return player.getPlaybackParameters();
    }

    @Override
    public final boolean isPlayWhenReady() {
        return player != null ? player.getPlayWhenReady() : false;
    }

    @Override
    public final boolean handleBackPressed() {
        // In landscape it asks the view to leave full screen and returns false; in any other
        // orientation it returns true and does nothing else.
        if (activity != null
                && activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            if (viewListener != null) {
                viewListener.onExitFullScreen();
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public final void setFullScreen(boolean result) {
        videoView.setFullScreen(result);
    }

    @Override
    public final void onResume() {

        // A spherical surface must be resumed on its own. The player is not recreated here; that
        // happens in play().
        if (playerView != null && playerView.surfaceView instanceof SphericalSurfaceView) {
            ((SphericalSurfaceView) playerView.surfaceView).onResume();
        }
        if (viewListener != null) {
            viewListener.onControllerShow();
        }
    }

    @Override
    public final void onPause() {

        // Fully tears down playback and turns auto-play off. releasePlayer saves the position so
        // that a later play() can resume there.
        if (playerView != null) {
            playerView.pausePlayback();
        }
        if (videoView != null) {
            videoView.setAutoPlay(false);
        }
        if (viewListener != null) {
            viewListener.onPlaybackReset();
        }
        releasePlayer();
    }


    /**
     * The position must be read before player.release() and the nulling below. Per-tag storage or
     * the single pair is used depending on rememberPosition.
     */
    private void releasePlayer() {
        {
            if (this.videoView.rememberPosition) {
                {
                    saveTagPosition();
                }
            } else {
                if (player != null) {
                    resumePositionMs = player.getCurrentPosition();
                    resumeWindowIndex = player.getCurrentWindowIndex();
                }
            }
            // The receiver goes first, so a connectivity broadcast cannot reach a player that is
            // being released.
            if (isReceiverRegistered()) {
                unregisterNetworkReceiver();
            }
            if (playerView != null) {
                playerView.pausePlayback();
                playerView.setPlayer(null);
                playerView.getVideoSurfaceView().setVisibility(View.GONE);
            }
            if (player != null) {
                player.stop(false);
                player.removeListener(playerListener);
                player.removeListener(videoView.getLoadingListener());
                player.release();
                player = null;
            }
            if (activity != null) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    @Override
    public final void onStop() {
        // Only pauses; the player and receiver stay alive until onPause or release().
        pausePlayer();
    }

    public final void pausePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public final void startPlayback() {
        // Resumes only a player that still exists; after a release, playback has to go through
        // play() again.
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public final void release() {
        // VideoCacheHolder.cache is static, so releasing it here ends the cache for every
        // controller that shares the holder. The clean-up below still runs if cache release
        // throws. Nulling viewListener makes later play() calls do nothing.
        releasePlayer();
        if (cacheFactory != null) {
            final CacheDataSourceFactory factory = cacheFactory;
            final VideoCacheHolder holder = factory.cacheHolder;
            if (VideoCacheHolder.cache != null) {
                try {
                    VideoCacheHolder.cache.release();
                } catch (Cache.CacheException e) {
                    e.printStackTrace();
                }
            }
            holder.cacheDir = null;
            VideoCacheHolder.cache = null;
            holder.context = null;
            factory.mediaFactory = null;
            cacheFactory = null;
        }
        resumeWindowIndex = -1;
        resumePositionMs = C.TIME_UNSET;
        viewListener = null;
        completionListener = null;
        positionsByTag.clear();
        windowsByTag.clear();
    }

    @Override
    public final void savePlaybackState(final long position, int windowIndex) {

        // Does nothing without rememberPosition or a tag, and never writes the single pair. An
        // existing entry for the tag is overwritten.
        if (videoView.rememberPosition) {
            final String tag = (String) videoView.getTag(-20);
            if (tag != null) {
                positionsByTag.put(tag, position);
                windowsByTag.put(tag, windowIndex);
            }
        }
    }


    @Override
    public final void stopPlayback() {
        // Called by another controller's play() and by onViewDetached. Unlike releasePlayer, it
        // saves only in per-tag mode and leaves the keep-screen-on flag as it is.
        if (viewListener != null) {
            viewListener.onPlaybackReset();
        }
        if (isReceiverRegistered()) {
            unregisterNetworkReceiver();
        }
        if (playerView != null) {
            playerView.pausePlayback();
            playerView.setPlayer(null);
            playerView.getVideoSurfaceView().setVisibility(View.GONE);
        }
        if (player != null) {
            player.stop(false);
            player.removeListener(playerListener);
            player.removeListener(videoView.getLoadingListener());
            // saveTagPosition reads the live player, so it has to run before player.release() and
            // the nulling.
            if (videoView.rememberPosition) {
                saveTagPosition();
            }
            player.release();
            player = null;
        }
    }

    private void saveTagPosition() {
        // Does nothing when there is no player, no rememberPosition or no tag, and it overwrites
        // any earlier entry for the tag.
        if (player != null
                && videoView.rememberPosition) {
            final String tag = (String) videoView.getTag(-20);
            if (tag != null) {
                positionsByTag.put(tag, player.getCurrentPosition());
                windowsByTag.put(tag, player.getCurrentWindowIndex());
            }
        }
    }

    @Override
    public final void seekTo(final long positionMs) {
        if (player != null) {
            // Stays in the current window and changes only the position within it.
            player.seekTo(player.getCurrentWindowIndex(), positionMs);
        }
    }

    @Override
    public final void onReplayClick() {

        // Seeking to C.TIME_UNSET moves to the window's default position, so replay starts again
        // from there rather than from a saved point.
        seekTo(C.TIME_UNSET);
        player.setPlayWhenReady(true);
    }

    /**
     * Plays through play(), which rechecks network and mobile permission before preparing again.
     */
    @Override
    public final void onPlayClick() {
        play();
    }

    @Override
    public final void onViewDetached() {
        // Acts only in rememberPosition mode and only when this controller is the manager's active
        // one; stopPlayback then stores the tag position for the next play().
        if (videoView.rememberPosition) {
            final PlaybackControl state = VideoPlayerManager.getInstance().player;
            if (!(state == null || !state.toString().equals(this.toString()))) {
                stopPlayback();
            }
        }
    }

    @Override
    public final void setPlaybackListener(final ReadyListener completionListener) {
        // Invoked when playback ends; release() clears it.
        this.completionListener = completionListener;
    }


    private void unregisterNetworkReceiver() {
        if (connectivityReceiver != null) {
            // The reference is nulled even when unregistering throws, so the next play() registers
            // a new receiver.
            try {
                activity.unregisterReceiver(connectivityReceiver);
                connectivityReceiver = null;
            } catch (Exception e) {
                connectivityReceiver = null;
            }
        }
    }

    private boolean isReceiverRegistered() {
        return connectivityReceiver != null;
    }

    private final class NetworkReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(final Context context, final Intent intent) {

            final String action = intent.getAction();
            if (action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                assert (cm != null);
                final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                // On loss of network, the position goes into the single pair and the view shows
                // retry; in per-tag mode a stored tag entry, if one exists, still wins in play().
                if (activeNetwork == null || !activeNetwork.isAvailable()) {

                    new StringBuilder("network receiver error").append(PlaybackController.this.toString());
                    pausePlayer();
                    resumePositionMs = getCurrentPosition();
                    if (viewListener != null) {
                        viewListener.onRetry();
                    }
                } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // Shows how much is left unbuffered, in seconds: duration 120000 with 30000
                    // buffered gives 90. Dividing a whole number by 1000 always yields an exact
                    // decimal, so divide needs no rounding mode.
                    if (!mobileBlocked) {
                        pausePlayer();
                        resumePositionMs = getCurrentPosition();
                        String dataUsage = null;
                        if (player != null) {
                            final long limit = player.getDuration();
                            final long current = player.getBufferedPosition();
                            dataUsage = NetworkUtils.formatDataUsage(false,
                                    BigDecimal.valueOf(limit - current).divide(BigDecimal.valueOf(1000)));
                        }
                        if (viewListener != null) {
                            viewListener.onError(true, dataUsage);
                        }
                    } else {
                        // When play() left mobileBlocked set, this mobile broadcast only clears it
                        // and does not pause or prompt again.
                        mobileBlocked = false;
                    }
                } else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {

                }
            }
        }
    }
}
