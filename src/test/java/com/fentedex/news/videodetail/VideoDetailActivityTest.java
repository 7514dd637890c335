/*
 * Opens VideoDetailActivity with an intent carrying only a video id, and optionally a start
 * position, against the stub backend, then polls until its item list holds a comment row or a
 * status row. The rows helper reduces the item list to view types, with status rows replaced by
 * their status code, so tests compare the page's layout as a list of numbers. Each test starts
 * with a cleared repository singleton and a connected Wi-Fi network, and ends by releasing the
 * shared player. The tests cover the resume position and the result, a comment liked in two rows,
 * and like-status broadcasts.
 */
package com.fentedex.news.videodetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fentedex.news.App;
import com.fentedex.news.data.Comment;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.videodetail.model.CommentItem;
import com.fentedex.news.network.StubBackend;
import com.fentedex.news.videodetail.model.DetailItem;
import com.fentedex.news.videodetail.model.StatusItem;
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

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The video detail page: VideoDetailActivity against the stub backend, from a deep link
 * that names only the video, resuming at the list's position and handing the position back.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {
    @Rule
    public final StubBackend backend = new StubBackend();

    @Before
    public void setUp() throws Exception {
        // Clears the repository's static instance, so each test gets a new one instead of one kept
        // from an earlier test.
        Field field = VideoDetailRepository.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(ConnectivityManager.class);
        // Reports a connected Wi-Fi network as the active one to any code that asks the
        // ConnectivityManager.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        // The player lives on the VideoPlayerManager singleton across tests, so it is released and
        // dropped here.
        VideoPlayerManager manager = VideoPlayerManager.getInstance();
        if (manager.player != null) {
            manager.player.release();
        }
        manager.player = null;
    }

    private static List<Integer> rows(VideoDetailActivity activity) {
        List<Integer> rows = new ArrayList<>();
        for (DetailItem item : activity.items) {
            // View type 7 marks a status row, which is recorded by its code so a value such as -3
            // stays distinct from the row types.
            rows.add(item.viewType == 7 ? ((StatusItem) item.value).code : item.viewType);
        }
        return rows;
    }

    private static VideoDetailActivity open(String videoId, long position) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class)
                .putExtra("videoId", videoId);
        // A negative position leaves out the videoPos extra, so the activity opens without a start
        // position.
        if (position >= 0) {
            intent.putExtra("videoPos", position);
        }
        ActivityController<VideoDetailActivity> controller = Robolectric.buildActivity(VideoDetailActivity.class, intent);
        VideoDetailActivity activity = controller.setup().get();
        long end = System.currentTimeMillis() + 10000;
        // related videos, then the comments, which come only once the video named its topic
        while (!(rows(activity).contains(5) || rows(activity).contains(-3)) && System.currentTimeMillis() < end) {
            // Each turn runs posted main-thread work, then sleeps so background requests can
            // finish; on timeout the method returns anyway, and the caller's row assertions fail.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return activity;
    }

    @Test
    public void deepLinkLoadsVideoRelatedAndCommentsAndBackReturnsThePosition() throws Exception {
        String url = "https://" + StubBackend.server().host() + "/media/video-3001.mp4";
        // Gives the retriever a duration of 95000 ms for the video's URL, so the 30000 ms start
        // position lies inside the video.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(url, new HashMap<String, String>()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "95000");
        VideoDetailActivity activity = open("3001", 30000);
        // info, stats, three related videos, then the one latest comment of post t3001
        assertEquals(Arrays.asList(0, 1, 2, 2, 2, 5), rows(activity));

        // The player starts at the list's position and plays on from there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        PlaybackControl player = VideoPlayerManager.getInstance().player;
        assertEquals(Player.STATE_READY, player.getPlayerState());
        long position = player.getCurrentPosition();
        // Started at 30000 ms and played for 10000 ms of looper time, the position must fall
        // between 40000 and 41000.
        assertTrue(position >= 40000 && position < 41000);

        // Back finishes with RESULT_OK and hands the current playback position back in the
        // ExoDetailResultPos extra.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(position, shadowOf(activity).getResultIntent().getLongExtra("ExoDetailResultPos", 0));
    }

    @Test
    public void likingACommentFlipsItInBothItsRows() throws Exception {
        // This device likes comment 7004 first, so it is the hot comment and the latest one.
        assertTrue(ApiFactory.createService(ApiService.class).circleLike("t3001", "7004", "1").execute().isSuccessful());
        VideoDetailActivity activity = open("3001", -1);
        // The extra row 4 is the hot comment, so comment 7004 appears at list positions 5 and 6.
        assertEquals(Arrays.asList(0, 1, 2, 2, 2, 4, 5), rows(activity));
        RecyclerView list = activity.recyclerView;
        // Measuring and laying out the list at a fixed size makes the adapter create view holders
        // that findViewHolderForAdapterPosition can return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        TextView like = list.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.video_comment_like);
        assertEquals("1", like.getText().toString());

        // The comment starts liked, so the click unlikes it; the wait ends when the latest row's
        // comment reads "0".
        like.performClick();
        Comment hot = ((CommentItem) activity.items.get(5).value).comment;
        Comment latest = ((CommentItem) activity.items.get(6).value).comment;
        long end = System.currentTimeMillis() + 10000;
        while (!"0".equals(latest.like) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("0", latest.like);
        assertEquals("0", latest.likeCount);
        // The hot row's comment object must change too, to "0" for both its like flag and its
        // count.
        assertEquals("0", hot.like);
        assertEquals("0", hot.likeCount);
        shadowOf(Looper.getMainLooper()).idle();
        // A new layout after idling rebinds the row, so its text shows the updated count.
        list.layout(0, 0, 1080, 4000);
        assertEquals("0", ((TextView) list.findViewHolderForAdapterPosition(6).itemView
                .findViewById(R.id.video_comment_like)).getText().toString());
    }

    @Test
    public void likingACommentWithoutALikeCountCountsFromZero() throws Exception {
        VideoDetailActivity activity = open("3001", -1);
        Comment latest = ((CommentItem) activity.items.get(activity.items.size() - 1).value).comment;
        // With an empty count string, the like must count from zero and store "1".
        latest.likeCount = "";
        RecyclerView list = activity.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(activity.items.size() - 1).itemView
                .findViewById(R.id.video_comment_like).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (!"1".equals(latest.like) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("1", latest.likeCount);
    }

    @Test
    public void likeBroadcastsToggleTheCountByOneAndNeverBelowZero() throws Exception {
        // Video 3002 opens unliked with a zero count, as the first assertions check.
        VideoDetailActivity activity = open("3002", -1);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(App.instance);
        assertFalse(activity.videoStats.liked);
        assertEquals(0, activity.videoStats.likeCount);

        // sendBroadcastSync delivers to the activity's receiver before it returns, so the fields
        // can be checked right after.
        broadcasts.sendBroadcastSync(new Intent("action_like_status").putExtra("key_like_status", true));
        assertTrue(activity.videoStats.liked);
        assertEquals(1, activity.videoStats.likeCount);
        broadcasts.sendBroadcastSync(new Intent("action_like_status").putExtra("key_like_status", false));
        assertFalse(activity.videoStats.liked);
        assertEquals(0, activity.videoStats.likeCount);

        // A liked state at a zero count: unliking leaves the count at zero.
        activity.videoStats.liked = true;
        broadcasts.sendBroadcastSync(new Intent("action_like_status").putExtra("key_like_status", false));
        assertEquals(0, activity.videoStats.likeCount);
        // The assertions expect this unlike to leave both the zero count and the liked flag
        // unchanged.
        assertTrue(activity.videoStats.liked);
    }
}
