/*
 * Tests VideoListPresenter on Robolectric against the stub backend, with a RecordingView counting
 * each view call. setUp clears every process-wide singleton the presenter reaches, so each test
 * starts with an empty database. Every load here ends in stopRefresh, so awaitStops(n) idles the
 * main looper until n loads have finished. cachedCount polls the NEWS_VIDEO table because the test
 * does not count on the rows being written by the time the view stops refreshing.
 */
package com.fentedex.news.videolist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Parcel;

import com.fentedex.news.data.ListVideo;
import com.fentedex.news.db.AppDatabase;
import com.fentedex.news.db.entity.Video;
import com.fentedex.news.network.StubBackend;
import com.fentedex.news.videolist.repository.VideoLocalDataSource;
import com.fentedex.news.videolist.repository.VideoRemoteDataSource;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The video tab's loading: VideoListPresenter against the stub backend, with a view that
 * records what the presenter asks of it, and the first-page cache in the NEWS_VIDEO table.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoListPresenterTest {
    /**
     * Rule applied around every test method, so each presenter call below goes to the stub
     * backend.
     */
    @Rule
    public final StubBackend backend = new StubBackend();

    private RecordingView view;
    private VideoListPresenter presenter;

    @Before
    public void setUp() throws Exception {
        // The manager, both sources and the database are process-wide; start each test afresh.
        reset(VideoListManager.class, "instance");
        // After the singletons are cleared, a new presenter built with a new view starts with no
        // cached rows and no pending local load.
        reset(AppDatabase.class, "instance");
        VideoLocalDataSource.instance = null;
        VideoRemoteDataSource.instance = null;
        view = new RecordingView();
        presenter = new VideoListPresenter(view);
    }

    /**
     * Sets a static field to null by reflection; it suits private singleton fields that a test
     * cannot assign directly.
     */
    private static void reset(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Waits up to 10 seconds, and assertEquals checks the exact count, so an extra stopRefresh
     * fails as surely as a missing one.
     */
    private void awaitStops(int stops) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (view.stops < stops && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(stops, view.stops);
    }

    /**
     * Returns the first non-zero row count, or 0 after 5 seconds, without asserting. Callers
     * decide what the count must be.
     */
    private static long cachedCount() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        long count = 0;
        while (System.currentTimeMillis() < end) {
            count = AppDatabase.getInstance().videoDao.queryBuilder().buildCount().count();
            if (count > 0) {
                break;
            }
            Thread.sleep(10);
        }
        return count;
    }

    private static List<String> ids(List<ListVideo> videos) {
        List<String> ids = new ArrayList<>();
        for (ListVideo video : videos) {
            ids.add(video.id);
        }
        return ids;
    }

    @Test
    public void refreshLoadsTheFirstPageAndLoadMoreAppendsTheNext() throws Exception {
        // The presenter's constructor hands itself to the view through setPresenter.
        assertTrue(view.presenter == presenter);
        presenter.refresh();
        // showLoading is called synchronously inside refresh, before any response arrives.
        assertTrue(view.loading);
        awaitStops(1);
        assertFalse(view.loading);
        assertEquals(1, view.pages.size());
        // Trace of the first page: not appended, 3 videos, one new-videos tip and no wrong-error
        // call.
        assertFalse(view.appended.get(0));
        assertEquals(3, view.pages.get(0).size());
        assertEquals(1, view.tips);
        assertEquals(0, view.wrong);

        // Load more gives a second page of 1 video with appended true. The union of ids is 3 + 1 =
        // 4 distinct, so the pages share no video.
        presenter.loadVideos(false, true);
        awaitStops(2);
        assertEquals(2, view.pages.size());
        assertTrue(view.appended.get(1));
        assertEquals(1, view.pages.get(1).size());
        List<String> all = ids(view.pages.get(0));
        all.addAll(ids(view.pages.get(1)));
        assertEquals(4, new java.util.HashSet<>(all).size());

        // The country has no more videos: an empty page adds nothing and shows no tip.
        presenter.loadVideos(false, true);
        awaitStops(3);
        assertEquals(2, view.pages.size());
        assertEquals(1, view.tips);
        assertEquals(0, view.empties);
    }

    @Test
    public void aLoadedVideoKeepsItsPublisherThroughAParcel() throws Exception {
        presenter.refresh();
        awaitStops(1);
        ListVideo video = view.pages.get(0).get(0);
        // The parcel is rewound with setDataPosition(0) before reading, because the write leaves
        // the position at its end.
        Parcel parcel = Parcel.obtain();
        video.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ListVideo copy = ListVideo.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(video.publisher.name, copy.publisher.name);
        assertEquals(video.publisher.logo, copy.publisher.logo);
        assertEquals(video.videoUrl, copy.videoUrl);
        assertEquals(video.size, copy.size);
    }

    @Test
    public void onlyARefreshIsCachedAndTheNextFirstLoadComesFromTheCache() throws Exception {
        presenter.refresh();
        awaitStops(1);
        List<String> firstPage = ids(view.pages.get(0));
        // A refresh writes all 3 first-page rows to the cache.
        assertEquals(3, cachedCount());

        presenter.loadVideos(false, true);
        awaitStops(2);
        // The 200 ms pause gives a late write time to land, and the count must still be 3, so load
        // more adds nothing to the table.
        Thread.sleep(200);
        assertEquals(3, AppDatabase.getInstance().videoDao.queryBuilder().buildCount().count());

        // A new screen: its first load is the cached page, without asking the server.
        VideoListManager.getInstance().localLoadPending = true;
        RecordingView next = new RecordingView();
        new VideoListPresenter(next).refresh();
        assertEquals(1, next.stops);
        assertEquals(firstPage, ids(next.pages.get(0)));
        assertEquals(0, next.tips);
        List<Video> rows = AppDatabase.getInstance().videoDao.queryBuilder().list();
        // The stored cover-URL column ends with a ";".
        assertTrue(rows.get(0).videoCoverUrls.endsWith(";"));
    }

    @Test
    public void offlineWithACachePullToRefreshOnlyReportsTheNetwork() throws Exception {
        presenter.refresh();
        awaitStops(1);
        // Called only to wait until the cache is written; its count is not checked.
        cachedCount();

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(ConnectivityManager.class);
        // A null active network makes the device offline. loadVideos(false, false) then reports
        // synchronously: one stopRefresh, one network error and no new page.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        presenter.loadVideos(false, false);
        assertEquals(2, view.stops);
        assertEquals(1, view.networkErrors);
        assertEquals(1, view.pages.size());
    }

    /** Records the calls the presenter makes. */
    static final class RecordingView implements VideoListContract.VideoListView {
        /**
         * Typed as Object because setPresenter receives it as Object, and the first test compares
         * it by identity.
         */
        Object presenter;
        boolean loading;
        final List<List<ListVideo>> pages = new ArrayList<>();
        final List<Boolean> appended = new ArrayList<>();
        int stops;
        int tips;
        int empties;
        int wrong;
        int networkErrors;

        @Override
        public void setPresenter(Object presenter) {
            this.presenter = presenter;
        }

        @Override
        public void showLoading() {
            loading = true;
        }

        @Override
        public void hideLoading() {
            loading = false;
        }

        @Override
        public void showVideos(List videos, boolean fromLoadMore) {
            // The raw list is copied into a ListVideo list. appended gets the flag at the same
            // index, so pages.get(i) pairs with appended.get(i).
            pages.add(new ArrayList<ListVideo>(videos));
            appended.add(fromLoadMore);
        }

        @Override
        public void showEmpty() {
            empties++;
        }

        @Override
        public void hideEmpty() {
        }

        @Override
        public void showNetworkError() {
            networkErrors++;
        }

        @Override
        public void showNewVideosTip() {
            tips++;
        }

        @Override
        public void stopRefresh() {
            stops++;
        }

        @Override
        public void startRefresh() {
        }

        @Override
        public void showWrongError() {
            wrong++;
        }
    }
}
