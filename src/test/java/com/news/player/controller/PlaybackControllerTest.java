/*
 * Drives PlaybackController and its VideoPlayerManager singleton under Robolectric, where playback
 * time is the main looper's fake clock. setUp makes an activity, puts it on Wi-Fi and gives the
 * clip URL a 90000 ms duration in the shadow metadata retriever. tearDown clears the singleton,
 * because it outlives each test. The tests change connectivity through the shadow
 * ConnectivityManager and announce it with a CONNECTIVITY_ACTION broadcast. Views are built with a
 * rememberPosition attribute, and controllers come from VideoPlayerManager.Builder.
 */
package com.news.player.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.news.player.R;
import com.news.player.widget.BaseVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;

/**
 * The player library's controller job: a view and its PlaybackController built through
 * VideoPlayerManager.Builder, driven through prepare, play, pause, seek, end and replay, with the
 * network rules and the remembered positions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlaybackControllerTest {
    /**
     * setUp registers the 90000 ms duration under this exact URL, and newController plays it, so
     * getDuration and the end of playback depend on the two matching.
     */
    private static final String URL = "https://videos.example.test/clips/goal.mp4";

    private AppCompatActivity activity;
    private ConnectivityManager connectivity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        activity.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        connectivity = (ConnectivityManager) activity.getSystemService(ConnectivityManager.class);
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // This duration is why playback ends at 90 s, for example 15000 played plus runFor(75000)
        // reaching STATE_ENDED.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(URL, new HashMap<>()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "90000");
    }

    @After
    public void tearDown() {
        // The singleton is static, so a player left from one test would still be registered when
        // the next test starts.
        VideoPlayerManager manager = VideoPlayerManager.getInstance();
        if (manager.player != null) {
            manager.player.release();
        }
        manager.player = null;
        manager.uri = null;
    }

    private void setNetwork(int type) {
        // A negative type installs no active network at all, as setNetwork(-1) does to simulate
        // losing the connection.
        shadowOf(connectivity).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private BaseVideoView newView(boolean rememberPosition) {
        // The boolean goes in as the strings "true" or "false", as an XML attribute would.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.rememberPosition, String.valueOf(rememberPosition))
                .build();
        return new BaseVideoView(activity, attrs);
    }

    private PlaybackController newController(BaseVideoView view) {
        // The controller is read from the builder's player field after setUri has been applied.
        return new VideoPlayerManager.Builder(activity, view).setUri(Uri.parse(URL)).player;
    }

    private static void runFor(long ms) {
        // Advances the fake clock by ms and runs the tasks that come due; the playback position
        // follows it, so runFor(30000) from 0 reads 30000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void idle() {
        // Runs only tasks already due, without moving the clock, which lets prepare reach
        // STATE_READY without advancing the position.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int visibility(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    @Test
    public void playsPausesSeeksEndsAndReplays() {
        BaseVideoView view = newView(false);
        PlaybackController controller = newController(view);
        int[] completions = {0};
        controller.setPlaybackListener(() -> completions[0]++);

        // A click on the preview play button is enough to register this controller with the
        // manager and start buffering, with the spinner shown and the preview hidden.
        view.findViewById(R.id.exo_preview_play).performClick();
        assertSame(controller, VideoPlayerManager.getInstance().player);
        assertTrue(controller.isPlayRequested());
        assertEquals(Player.STATE_BUFFERING, controller.getPlayerState());
        assertEquals(View.VISIBLE, visibility(view, R.id.exo_loading));
        assertEquals(View.GONE, visibility(view, R.id.exo_preview_layout));

        idle();
        assertEquals(Player.STATE_READY, controller.getPlayerState());
        assertEquals(90000, controller.getDuration());
        assertEquals(View.GONE, visibility(view, R.id.exo_loading));
        assertEquals(View.VISIBLE, view.getPlayerView().getVideoSurfaceView().getVisibility());

        runFor(30000);
        assertEquals(30000, controller.getCurrentPosition());
        // After pause, 10000 ms of clock time leaves the position at 30000.
        controller.pause();
        runFor(10000);
        assertEquals(30000, controller.getCurrentPosition());
        assertFalse(controller.isPlayWhenReady());

        // A paused player that rebuffers after a seek keeps the spinner hidden.
        controller.seekTo(80000);
        assertEquals(Player.STATE_BUFFERING, controller.getPlayerState());
        assertEquals(View.GONE, visibility(view, R.id.exo_loading));
        idle();
        // From 80000, resuming leaves 10000 ms of the 90000 duration, so runFor(10000) ends
        // playback and fires the completion listener exactly once.
        controller.startPlayback();
        runFor(10000);
        assertEquals(Player.STATE_ENDED, controller.getPlayerState());
        assertEquals(1, completions[0]);
        assertEquals(View.VISIBLE, visibility(view, R.id.exo_replay_panel));

        // The replay text restarts from 0 and plays again, hiding the replay panel.
        view.findViewById(R.id.exo_replay_txt).performClick();
        idle();
        assertEquals(View.GONE, visibility(view, R.id.exo_replay_panel));
        assertEquals(Player.STATE_READY, controller.getPlayerState());
        assertEquals(0, controller.getCurrentPosition());
        assertTrue(controller.isPlayWhenReady());
    }

    @Test
    public void mobileDataNeedsConsentForEachPlay() {
        // On mobile data, play stays IDLE and shows the mobile-data message; the continue button
        // is the consent.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        BaseVideoView view = newView(false);
        PlaybackController controller = newController(view);

        controller.play();
        assertEquals(Player.STATE_IDLE, controller.getPlayerState());
        assertEquals(View.VISIBLE, visibility(view, R.id.exo_error_panel));
        assertEquals(activity.getString(R.string.player_mobile_data),
                ((TextView) view.findViewById(R.id.exo_error_message)).getText().toString());

        view.findViewById(R.id.exo_error_continue_retry).performClick();
        assertEquals(Player.STATE_BUFFERING, controller.getPlayerState());
        idle();
        assertEquals(Player.STATE_READY, controller.getPlayerState());

        // After stopPlayback the consent is gone, so the next play is refused again.
        controller.stopPlayback();
        controller.play();
        assertEquals(Player.STATE_IDLE, controller.getPlayerState());
    }

    @Test
    public void switchToMobileAfterARefusedPlayStillPauses() {
        // A play refused on mobile, then a play on Wi-Fi, must not stop a later switch to mobile
        // from pausing the player.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        PlaybackController controller = newController(newView(false));
        controller.play();
        setNetwork(ConnectivityManager.TYPE_WIFI);
        controller.play();
        idle();

        setNetwork(ConnectivityManager.TYPE_MOBILE);
        // The controller reacts to this broadcast, not to the shadow's state alone, so each
        // network change is followed by one.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertFalse(controller.isPlayWhenReady());
    }

    @Test
    public void losingTheNetworkPausesAndPlayResumesThere() {
        BaseVideoView view = newView(false);
        PlaybackController controller = newController(view);
        controller.play();
        idle();
        runFor(12000);

        // -1 removes the active network, giving the network-error panel.
        setNetwork(-1);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertFalse(controller.isPlayWhenReady());
        assertEquals(View.VISIBLE, visibility(view, R.id.exo_error_panel));
        assertEquals(activity.getString(R.string.player_network_error),
                ((TextView) view.findViewById(R.id.exo_error_message)).getText().toString());

        // Retry is forwarded only once a network is back.
        view.findViewById(R.id.exo_error_continue_retry).performClick();
        // With no network, the retry click leaves the player paused.
        assertFalse(controller.isPlayWhenReady());

        setNetwork(ConnectivityManager.TYPE_WIFI);
        view.findViewById(R.id.exo_error_continue_retry).performClick();
        idle();
        assertEquals(Player.STATE_READY, controller.getPlayerState());
        assertTrue(controller.isPlayWhenReady());
        // Playback resumes at 12000, where the lost network paused it, not from the start.
        assertEquals(12000, controller.getCurrentPosition());
    }

    @Test
    public void switchingToMobileDataPausesUntilTheUserContinues() {
        BaseVideoView view = newView(false);
        PlaybackController controller = newController(view);
        controller.play();
        idle();
        runFor(25000);

        setNetwork(ConnectivityManager.TYPE_MOBILE);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertFalse(controller.isPlayWhenReady());
        assertEquals(View.VISIBLE, visibility(view, R.id.exo_error_panel));
        // On a switch to mobile the retry button is relabelled continue, and a click resumes at
        // 25000.
        assertEquals(activity.getString(R.string.player_continue),
                ((TextView) view.findViewById(R.id.exo_error_continue_retry)).getText().toString());

        view.findViewById(R.id.exo_error_continue_retry).performClick();
        idle();
        assertTrue(controller.isPlayWhenReady());
        assertEquals(25000, controller.getCurrentPosition());
    }

    @Test
    public void onPauseReleasesThePlayerAndPlayResumesAtItsPosition() {
        BaseVideoView view = newView(false);
        PlaybackController controller = newController(view);
        controller.play();
        idle();
        runFor(20000);

        // onPause releases the player, so the position reads 0, the state is IDLE and the surface
        // is hidden; the following play still resumes at 20000.
        controller.onPause();
        assertEquals(0, controller.getCurrentPosition());
        assertEquals(Player.STATE_IDLE, controller.getPlayerState());
        assertEquals(View.GONE, view.getPlayerView().getVideoSurfaceView().getVisibility());

        controller.play();
        idle();
        assertEquals(Player.STATE_READY, controller.getPlayerState());
        assertEquals(20000, controller.getCurrentPosition());
    }

    @Test
    public void playingAnotherViewStopsTheRegisteredOne() {
        // Only one controller stays registered: playing the second stops the first, leaving it
        // IDLE.
        PlaybackController first = newController(newView(false));
        first.play();
        idle();
        PlaybackController second = newController(newView(false));
        second.play();
        idle();

        assertSame(second, VideoPlayerManager.getInstance().player);
        assertEquals(Player.STATE_IDLE, first.getPlayerState());
        assertEquals(Player.STATE_READY, second.getPlayerState());
    }

    @Test
    public void positionsAreRememberedPerTagUntilTheVideoEnds() {
        // With rememberPosition true and a tag, stopPlayback at 15000 keeps that position for the
        // next play; 15000 plus 75000 reaches the 90000 end, after which play starts at 0.
        BaseVideoView view = newView(true);
        PlaybackController controller = newController(view);
        controller.setVideoTag("goal");
        controller.play();
        idle();
        runFor(15000);
        controller.stopPlayback();

        controller.play();
        idle();
        assertEquals(15000, controller.getCurrentPosition());

        runFor(75000);
        assertEquals(Player.STATE_ENDED, controller.getPlayerState());
        controller.play();
        idle();
        assertEquals(0, controller.getCurrentPosition());
    }

    @Test
    public void managerSeekToSetsThePositionTheNextPlayStartsAt() {
        BaseVideoView view = newView(true);
        PlaybackController controller = newController(view);
        controller.setVideoTag("goal");
        controller.play();
        idle();
        controller.stopPlayback();

        VideoPlayerManager manager = VideoPlayerManager.getInstance();
        // The manager's uri is set by hand to the clip URL before seekTo, and the next play of
        // that clip starts at 42000.
        manager.uri = Uri.parse(URL);
        manager.seekTo(42000, 0);
        controller.play();
        idle();
        assertEquals(42000, controller.getCurrentPosition());
    }

    @Test
    public void cacheLivesInTheFilesDirectoryAndReleaseFreesIt() {
        PlaybackController controller = newController(newView(false));
        File filesDir = activity.getExternalFilesDir(null);
        // "Clear cache" deletes this path: the video cache folder, not the files directory above it.
        assertEquals(new File(filesDir, "videoCache").getAbsolutePath(), controller.getCachedFilePath());
        assertTrue(new File(controller.getCachedFilePath()).isDirectory());
        // This controller is made before the first is released, so it uses the same cache
        // directory.
        PlaybackController sharing = newController(newView(false));

        controller.release();
        assertNull(controller.getCachedFilePath());
        // a controller that shared the released cache is released without it
        sharing.release();
        assertNull(sharing.getCachedFilePath());
        // The released cache no longer holds its folder, so a new controller can open it again.
        PlaybackController next = newController(newView(false));
        assertNotNull(next.getCachedFilePath());
    }

    @Test
    @Config(qualifiers = "land")
    public void backInLandscapeLeavesFullScreenInsteadOfClosing() {
        BaseVideoView view = newView(false);
        PlaybackController controller = newController(view);
        // The view is put in full screen with a landscape configuration, so back should leave full
        // screen rather than close.
        view.setFullScreen(true);
        controller.play();

        // handleBackPressed returns false here, unchecks the full-screen toggle, hides the top
        // controls and keeps the bottom bar visible.
        assertFalse(VideoPlayerManager.getInstance().handleBackPressed());
        assertFalse(view.getFullScreenView().isChecked());
        assertEquals(View.GONE, visibility(view, R.id.exo_control_top));
        assertEquals(View.VISIBLE, visibility(view, R.id.exo_bottom_bar));
    }
}
