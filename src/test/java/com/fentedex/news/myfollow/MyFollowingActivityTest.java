/*
 * Checks the MyFollowingActivity list with one label followed and with none. setUp routes RxJava's
 * io scheduler to trampoline, so io-scheduled chains finish on the calling thread; tearDown resets
 * it. list() idles and lays out ry_follow so rows exist as child views, and name() reads a row's
 * tv_follow_name. The first test follows row 1 of a FollowListActivity titled "Recommended", then
 * opens the following screen. The second opens it with nothing followed and presses start reading.
 */
package com.fentedex.news.myfollow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fentedex.news.activity.FollowListActivity;
import com.fentedex.news.activity.MainActivity;
import com.fentedex.news.network.StubBackend;
import com.fentedex.news.widget.FollowButton;
import com.transsnet.news.more.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * My following: a label followed from a follow list is listed there, followed; with nothing
 * followed the screen offers the main screen instead.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFollowingActivityTest {
    /**
     * A JUnit rule runs around every test, so no follows carry over from the other test.
     */
    @Rule
    public final StubBackend backend = new StubBackend();

    @Before
    public void setUp() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private static RecyclerView list(android.app.Activity activity) {
        // The idle comes first so data posted to the main thread reaches the adapter before
        // layout. Child index equals adapter position only while the list sits unscrolled at the
        // top.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.ry_follow);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.tv_follow_name)).getText().toString();
    }

    @Test
    public void listsALabelFollowedFromAFollowList() {
        Intent recommended = new Intent(RuntimeEnvironment.getApplication(), FollowListActivity.class)
                .putExtra("title", "Recommended");
        RecyclerView labels = list(Robolectric.buildActivity(FollowListActivity.class, recommended).setup().get());
        // The name is read before the click, so the following screen can be matched against the
        // same label.
        String followed = name(labels, 1);
        labels.getChildAt(1).findViewById(R.id.followButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        MyFollowingActivity mine = Robolectric.buildActivity(MyFollowingActivity.class).setup().get();
        RecyclerView following = list(mine);
        // One child means exactly one followed label.
        assertEquals(1, following.getChildCount());
        assertEquals(followed, name(following, 0));
        assertTrue(((FollowButton) following.getChildAt(0).findViewById(R.id.followButton)).followed);
        // With a label followed, the start-reading button is hidden.
        assertEquals(View.GONE, mine.findViewById(R.id.tv_start_reading).getVisibility());
    }

    @Test
    public void withNothingFollowedOffersTheMainScreen() {
        MyFollowingActivity mine = Robolectric.buildActivity(MyFollowingActivity.class).setup().get();
        // An empty list here is what makes the start-reading button the way out.
        assertEquals(0, list(mine).getChildCount());

        mine.findViewById(R.id.tv_start_reading).performClick();

        // getNextStartedActivity consumes the recorded intent. It must target MainActivity with
        // myFollowing set, and the screen must finish itself.
        Intent next = shadowOf(mine).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("myFollowing", false));
        assertTrue(mine.isFinishing());
    }
}
