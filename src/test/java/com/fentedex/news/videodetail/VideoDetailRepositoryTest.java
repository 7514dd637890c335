/*
 * Tests VideoDetailRepository's network callbacks on Robolectric, with the StubBackend rule
 * answering the calls and a Recorder standing in for the page. setUp clears the repository
 * singleton so that each test reads a new repository's fields. loadVideo and loadComments each
 * enqueue a pair of calls with their callbacks. They then wait until the Recorder counts a report,
 * and the tests assert that a pair yields exactly one. The like helper runs synchronously, so any
 * like it sends has an answer before the comment load that follows it.
 */
package com.fentedex.news.videodetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fentedex.news.data.ListVideo;
import com.fentedex.news.network.StubBackend;
import com.fentedex.news.videodetail.model.CommentItem;
import com.fentedex.news.videodetail.model.DetailItem;
import com.fentedex.news.videodetail.model.VideoItemInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The video detail page's data: VideoDetailRepository's four callbacks against the stub
 * backend, enqueued as VideoDetailActivity enqueues them.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailRepositoryTest {
    /**
     * As a JUnit rule, the stub backend is applied around every test method in this class.
     */
    @Rule
    public final StubBackend backend = new StubBackend();

    private VideoDetailRepository repository;
    /**
     * One Recorder serves both loads in a test, so each load helper zeroes its report count before
     * enqueueing.
     */
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() throws Exception {
        // Setting the static "instance" field to null by reflection makes getInstance build a new
        // repository. Without this, liked, likeCount and commentCount from one test would carry
        // into the next.
        Field field = VideoDetailRepository.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        repository = VideoDetailRepository.getInstance();
    }

    /**
     * Polls the condition for up to 10 seconds, idling the main looper between tries so callbacks
     * posted to it can run. The final assertTrue turns a timeout into a test failure instead of a
     * silent return.
     */
    private void await(java.util.concurrent.Callable<Boolean> until) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!until.call() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(until.call());
    }

    private void loadVideo(String videoId) throws Exception {
        recorder.reports = 0;
        // Each call is stored in the repository's own field before it is enqueued, and each
        // callback gets both the repository and the recorder.
        repository.videoCall = repository.apiService.getVideoDetail(videoId);
        repository.videoCall.enqueue(new VideoCallback(repository, recorder));
        repository.videoListCall = repository.apiService.getRelatedVideos(videoId);
        repository.videoListCall.enqueue(new VideoListCallback(repository, recorder));
        // Waits for the first report only, so a second report from the same pair would show up as
        // reports == 2 in the test's assertEquals(1, ...).
        await(() -> recorder.reports > 0);
    }

    private void loadComments(String topicId) throws Exception {
        recorder.reports = 0;
        repository.commentsCall = repository.apiService.getHotComments(topicId);
        repository.commentsCall.enqueue(new CommentsCallback(repository, recorder));
        repository.matchPostCall = repository.apiService.getAllComments(topicId, null, null, "3");
        repository.matchPostCall.enqueue(new MatchPostCallback(repository, recorder));
        await(() -> recorder.reports > 0);
    }

    private void like(String postId, String commentId, String like) throws Exception {
        // execute() runs the call on this thread, and the assertion requires a successful HTTP
        // response before the test goes on.
        assertTrue(repository.apiService.circleLike(postId, commentId, like).execute().isSuccessful());
    }

    @Test
    public void videoAndRelatedVideosArriveTogetherAsRows() throws Exception {
        // The stub answers video "3001" with topic "t3001", which the test then uses as the
        // comment topic.
        loadVideo("3001");
        assertEquals(1, recorder.reports);
        ListVideo video = recorder.video;
        assertEquals("3001", video.id);
        assertEquals("t3001", video.topicId);
        // An empty error-code list means neither call of the pair failed.
        assertTrue(recorder.codes.isEmpty());
        // The activity scans rows by viewType and reads their value.
        assertEquals(3, recorder.related.size());
        // Every related row must be of view type 2 or 3, must not be the opened video "3001"
        // itself, and must carry a cover URL starting with "http".
        for (DetailItem item : recorder.related) {
            assertTrue(item.viewType == 2 || item.viewType == 3);
            VideoItemInfo info = (VideoItemInfo) item.value;
            assertFalse("3001".equals(info.videoId));
            assertTrue(info.coverUrl.startsWith("http"));
        }
    }

    @Test
    public void hotAndLatestCommentsCarryThePostsLikeAndFirstMarks() throws Exception {
        // The first call likes comment 7004 under post t3001, and the second passes a null comment
        // id to like the post itself. The expected totals below are liked true, likeCount 1 and
        // commentCount 1.
        like("t3001", "7004", "1");
        like("t3001", null, "1");
        loadComments("t3001");
        assertEquals(1, recorder.reports);
        assertEquals(1, recorder.hot.size());
        assertEquals(1, recorder.latest.size());
        DetailItem hot = recorder.hot.get(0);
        DetailItem latest = recorder.latest.get(0);
        // Hot rows use view type 4 and latest rows use view type 5, and the first row of each list
        // has its first flag set.
        assertEquals(4, hot.viewType);
        assertEquals(5, latest.viewType);
        assertTrue(((CommentItem) hot.value).first);
        assertTrue(((CommentItem) latest.value).first);
        assertEquals("7004", ((CommentItem) latest.value).comment.commentId);
        assertTrue(repository.liked);
        assertEquals(1, repository.likeCount);
        assertEquals(1, repository.commentCount);

        // The like toggles back; after the activity's reset a reload does not repeat the rows.
        like("t3001", null, "0");
        // Trace: after the unlike, reset and a second load give latest.size() 1 rather than 2,
        // liked false and likeCount 0.
        repository.reset();
        loadComments("t3001");
        assertEquals(1, recorder.latest.size());
        assertFalse(repository.liked);
        assertEquals(0, repository.likeCount);
    }

    /** Records what the callbacks report. */
    static final class Recorder implements VideoDetailCallback<Object, List<DetailItem>> {
        /**
         * Counts every callback, onError included, so a failed load still ends the wait in await.
         */
        int reports;
        ListVideo video;
        List<DetailItem> related = new ArrayList<>();
        List<Integer> codes = new ArrayList<>();
        List<DetailItem> hot = new ArrayList<>();
        List<DetailItem> latest = new ArrayList<>();

        @Override
        public void onDataLoaded(Object hotComments, List<DetailItem> latestComments) {
            // The hot comments arrive typed as Object and are cast to a row list. Copying both
            // lists keeps what the test reads unchanged if the caller's lists change later.
            hot = new ArrayList<>((List<DetailItem>) hotComments);
            latest = new ArrayList<>(latestComments);
            reports++;
        }

        @Override
        public void onError() {
            // An error only counts as a report. The lists keep whatever the last successful load
            // stored.
            reports++;
        }

        @Override
        public void onAllLoaded(Object video, List<DetailItem> relatedVideos, List<Integer> errorCodes) {
            // The video arrives as Object and is cast to ListVideo. The copies of both lists are
            // stored under the same rule as in onDataLoaded.
            this.video = (ListVideo) video;
            related = new ArrayList<>(relatedVideos);
            codes = new ArrayList<>(errorCodes);
            reports++;
        }
    }
}
