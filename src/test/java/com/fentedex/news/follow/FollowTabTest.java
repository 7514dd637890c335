/*
 * Hosts FollowFragment in a bare AppCompatActivity and checks which child it shows before and
 * after a label is followed. setUp routes RxJava's io scheduler to trampoline, so io-scheduled
 * chains run on the calling thread and finish before the next statement; tearDown undoes this.
 * serverFollows asks the app's own ApiService for the user's follows and blocks for the first
 * answer, giving the label ids the server holds at that moment.
 */
package com.fentedex.news.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.network.StubBackend;
import com.fentedex.news.userdata.FollowCache;
import com.transsnet.news.more.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * The follow tab: with nothing followed it shows the recommendations; following a
 * recommended label through its card reaches the server and the follow cache, and "start reading"
 * switches the tab to the followed labels' articles.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowTabTest {
    /**
     * A JUnit rule runs around every test, so the server's follow list starts empty, as the first
     * serverFollows() check expects.
     */
    @Rule
    public final StubBackend backend = new StubBackend();

    @Before
    public void setUp() {
        // The handler replaces Schedulers.io() for every Rx chain created while the test runs, the
        // app's included.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private static List<String> serverFollows() {
        List<String> ids = new ArrayList<>();
        // blockingFirst waits on the test thread. If data is null, the loop below throws a
        // NullPointerException.
        BaseResponse<List<FollowLabelData>> response = ApiFactory.createService(ApiService.class).userFollows().blockingFirst();
        for (FollowLabelData label : response.data) {
            ids.add(label.getId());
        }
        return ids;
    }

    @Test
    public void recommendationsUntilALabelIsFollowedThenArticles() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FollowFragment tab = FollowFragment.newInstance();
        // commitNow adds the tab synchronously. The idle then runs whatever it posted, such as
        // choosing its first child.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        // With nothing followed, the child shown in fragment_contents is the recommendations page.
        Fragment shown = tab.getChildFragmentManager().findFragmentById(R.id.fragment_contents);
        assertTrue(shown instanceof FollowRecommendFragment);
        FollowRecommendFragment recommend = (FollowRecommendFragment) shown;
        assertTrue(recommend.recommendLabels.size() >= 3);
        assertTrue(serverFollows().isEmpty());

        RecyclerView cards = recommend.getView().findViewById(R.id.ry_recommend);
        // measure(0, 0) asks for an unspecified size. The layout at 1000×400 then creates card
        // views, so getChildAt(0) is the first card.
        cards.measure(0, 0);
        cards.layout(0, 0, 1000, 400);
        // Taken before the click, so the check below sees whether the click changed this same
        // object.
        FollowLabelData label = recommend.recommendLabels.get(0);
        cards.getChildAt(0).findViewById(R.id.followButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // One click changes three places: the label object, the first entry of the local follow
        // cache and the first id on the server.
        assertTrue(label.isIsFollowed());
        assertEquals(label.getId(), FollowCache.loadFollowCache().get(0).getId());
        assertEquals(label.getId(), serverFollows().get(0));
        // The label page stays while it is on screen, until "start reading"
        assertTrue(recommend.isVisible());
        recommend.getView().findViewById(R.id.tv_start_reading).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After "start reading" the article fragment is added and shown, and the recommendations
        // page is no longer visible.
        assertNotNull(tab.articleFragment);
        assertTrue(tab.articleFragment.isAdded() && !tab.articleFragment.isHidden());
        assertFalse(recommend.isVisible());
    }
}
