/*
 * Tests the video tab end to end on Robolectric. Each test starts VideosActivity and waits in
 * openTab for VideoListFragment's adapter to hold the stub backend's first page. openTab then lays
 * the list out and gives every video URL a fake duration. Tests click rows' play buttons and
 * inspect the single PlaybackControl held by VideoPlayerManager, moving time with the main
 * looper's clock. setUp clears the list and database singletons and reports a connected Wi-Fi
 * network, and tearDown releases whatever player a test left in the manager.
 */
package com.fentedex.news.videolist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fentedex.news.data.ListVideo;
import com.fentedex.news.db.AppDatabase;
import com.fentedex.news.network.StubBackend;
import com.fentedex.news.videodetail.VideoDetailActivity;
import com.fentedex.news.videolist.repository.VideoLocalDataSource;
import com.fentedex.news.videolist.repository.VideoRemoteDataSource;
import com.google.android.exoplayer2.Player;
import com.news.player.controller.PlaybackControl;
import com.news.player.controller.VideoPlayerManager;
import com.transsnet.news.more.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;

/**
 * The video tab as VideosActivity hosts it: VideoListFragment and its presenter load the
 * first page from the stub backend, and the play button of a row drives its PlaybackController
 * through prepare, ready and completion.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoListFragmentTest {
    /**
     * Rule applied around every test method, so each test runs against the stub backend.
     */
    @Rule
    public final StubBackend backend = new StubBackend();

    @Before
    public void setUp() throws Exception {
        // VideoListManager and AppDatabase keep their singletons in a field named "instance" that
        // is reached by reflection. The two data sources expose theirs directly and are cleared on
        // the next lines.
        for (Class<?> type : new Class<?>[] {VideoListManager.class, AppDatabase.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        VideoLocalDataSource.instance = null;
        VideoRemoteDataSource.instance = null;
        // A connected Wi-Fi NetworkInfo is installed as the active network, so the code under test
        // sees the device as online. The presenter tests show that without a network a reload only
        // reports the error.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        // VideoPlayerManager's singleton is not reset between tests, so the player one test
        // created is released here and the slot emptied.
        VideoPlayerManager manager = VideoPlayerManager.getInstance();
        if (manager.player != null) {
            manager.player.release();
        }
        manager.player = null;
    }

    /**
     * Advances the main looper's clock by the given milliseconds and runs every task due in that
     * span. For example, idleFor(20000) carries playback across the 20000 ms duration registered
     * in openTab.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Reads the app-private file "news_data_events" fully as UTF-8, in 4096-byte chunks, until
     * read reports the end of the stream.
     */
    private static String events() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (InputStream in = context.openFileInput("news_data_events")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /** Opens the tab, waits for its first page and lays the list out; returns the list. */
    private static RecyclerView openTab(VideosActivity activity) throws Exception {
        VideoListFragment fragment = (VideoListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.list);
        // Polls for up to 10 seconds until the adapter has rows, then requires exactly three, the
        // size of the stub's first page. The extra idle lets work posted by the load finish.
        long end = System.currentTimeMillis() + 10000;
        while (fragment.adapter.getItemCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(3, fragment.adapter.getItemCount());
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.video_list);
        // An exact 1080x1920 measure and layout make the RecyclerView bind its visible rows.
        // Without a layout pass, findViewHolderForAdapterPosition would find no holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Registers a duration of "20000" for each row's video URL with the shadow retriever. That
        // is the value the player later reports through getDuration.
        for (ListVideo video : fragment.adapter.videos) {
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.videoUrl, new HashMap<String, String>()),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");
        }
        return list;
    }

    @Test
    public void theTabLoadsVideosAndPlayButtonRunsThePlayerToTheEnd() throws Exception {
        VideosActivity activity = Robolectric.buildActivity(VideosActivity.class).setup().get();
        RecyclerView list = openTab(activity);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        ListVideo video = ((VideoListAdapter) list.getAdapter()).videos.get(0);

        // The click moves the player to BUFFERING at once, and it reaches READY only once the
        // looper runs the queued work.
        row.findViewById(R.id.exo_preview_play).performClick();
        PlaybackControl player = VideoPlayerManager.getInstance().player;
        assertTrue(player.isPlayRequested());
        assertEquals(Player.STATE_BUFFERING, player.getPlayerState());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Player.STATE_READY, player.getPlayerState());
        assertEquals(20000, player.getDuration());

        // 20000 ms at the registered duration takes the video to ENDED. The manager keeps the same
        // player, and the row shows its replay panel.
        idleFor(20000);
        assertEquals(Player.STATE_ENDED, player.getPlayerState());
        assertSame(player, VideoPlayerManager.getInstance().player);
        assertEquals(View.VISIBLE, row.findViewById(R.id.exo_replay_panel).getVisibility());
        // The finished video reports its "04" event with the row's id.
        boolean reported = false;
        // Looks for one event line holding both the action "04" and this row's itemId, matched as
        // JSON text.
        for (String line : events().split("\n")) {
            reported |= line.contains("\"action\":\"04\"") && line.contains("\"itemId\":\"" + video.id + "\"");
        }
        assertTrue(reported);
    }

    @Test
    public void leavingTheScreenPausesThePlayingVideoAndComingBackPlaysItOn() throws Exception {
        // The controller is kept so that the activity can be paused and resumed later.
        ActivityController<VideosActivity> controller = Robolectric.buildActivity(VideosActivity.class).setup();
        openTab(controller.get()).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.exo_preview_play).performClick();
        PlaybackControl player = VideoPlayerManager.getInstance().player;
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlayWhenReady());

        // Pausing the activity clears playWhenReady on the shared player, and resuming sets it
        // again.
        controller.pause();
        assertFalse(player.isPlayWhenReady());
        controller.resume();
        assertTrue(player.isPlayWhenReady());
    }

    @Test
    public void aRowStoppedByAnotherShowsItsCoverAndPlaysAgain() throws Exception {
        RecyclerView list = openTab(Robolectric.buildActivity(VideosActivity.class).setup().get());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        first.findViewById(R.id.exo_preview_play).performClick();
        PlaybackControl player = VideoPlayerManager.getInstance().player;
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing play on row 1 while row 0 plays must bring back row 0's preview layout.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.exo_preview_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, first.findViewById(R.id.exo_preview_layout).getVisibility());
        // Pressing row 0 again reuses the very same player and reaches READY after one idle.
        first.findViewById(R.id.exo_preview_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(player, VideoPlayerManager.getInstance().player);
        assertEquals(Player.STATE_READY, player.getPlayerState());
    }

    @Test
    public void backFromTheDetailPageTheRowPlaysOnAtTheReturnedPosition() throws Exception {
        VideosActivity activity = Robolectric.buildActivity(VideosActivity.class).setup().get();
        View row = openTab(activity).findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.exo_preview_play).performClick();
        PlaybackControl player = VideoPlayerManager.getInstance().player;
        // Plays for 5000 ms before the row's publisher area is tapped. That tap starts the detail
        // page for a result, whose intent is used to build VideoDetailActivity.
        idleFor(5000);
        row.findViewById(R.id.publish_container).performClick();
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, open).setup().get();
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 seconds for the manager to hold a player other than the row's, then plays
        // 3000 ms more on the detail page.
        while (VideoPlayerManager.getInstance().player == player && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        idleFor(3000);
        // Back press sets the detail page's result intent, which is then delivered to the list
        // activity as RESULT_OK.
        detail.onBackPressed();
        Intent result = shadowOf(detail).getResultIntent();
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, result);

        // Pressing play again puts the row's original player back in the manager, seeked to the
        // returned "ExoDetailResultPos". That position must be past the 5000 ms played before
        // leaving.
        row.findViewById(R.id.exo_preview_play).performClick();
        assertSame(player, VideoPlayerManager.getInstance().player);
        assertEquals(result.getLongExtra("ExoDetailResultPos", 0), player.getCurrentPosition());
        assertTrue(player.getCurrentPosition() > 5000);
    }
}
