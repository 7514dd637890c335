/*
 * Opens FollowListActivity with a title extra, plus a channelId for a channel list, and reads the
 * names its RecyclerView shows. setUp swaps the io scheduler for trampoline, so Rx work the screen
 * starts runs on the subscribing thread. tearDown resets it so the swap does not reach other
 * tests. Follows are made through FollowCache before a screen opens, so the screen finds them when
 * it starts.
 */
package com.fentedex.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.network.StubBackend;
import com.fentedex.news.userdata.FollowCache;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * The follow lists: each source (Following, Recommended, Popular, a channel) shows its
 * labels from the follow cache or the server; labels followed on this device are left out of
 * Recommended and marked followed elsewhere.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowListActivityTest {
    @Rule
    public final StubBackend backend = new StubBackend();

    @Before
    public void setUp() {
        // Trampoline runs each task at once on the calling thread, so open can read the list right
        // after idling the main looper.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /**
     * Builds the screen, idles the main looper to deliver results, then measures and lays out the
     * list at 1000x2000 so rows become child views; names reads only those children.
     */
    private static RecyclerView open(Intent intent) {
        FollowListActivity activity = Robolectric.buildActivity(FollowListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.ry_follow);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /**
     * The title extra selects which source the screen lists.
     */
    private static Intent list(String title) {
        return new Intent(RuntimeEnvironment.getApplication(), FollowListActivity.class).putExtra("title", title);
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_follow_name)).getText().toString());
        }
        return names;
    }

    /**
     * Only id and name are set; these are the fields the tests need for FollowCache.follow and the
     * name checks.
     */
    private static FollowLabelData label(String id, String name) {
        FollowLabelData label = new FollowLabelData();
        label.id = id;
        label.name = name;
        return label;
    }

    @Test
    public void eachSourceShowsItsLabels() {
        assertEquals(Arrays.asList("Premier League", "Super Eagles", "Afrobeats", "Nollywood", "Elections"),
                names(open(list("Recommended"))));
        assertEquals(Arrays.asList("Premier League", "Super Eagles", "Afrobeats", "Nollywood", "Elections"),
                names(open(list("Popular on More"))));
        // A channel list also needs the channelId extra; the stub gives two labels for football,
        // in this order.
        assertEquals(Arrays.asList("Super Eagles", "Premier League"),
                names(open(list("football").putExtra("channelId", "football"))));

        // Once one label is followed, Following shows just that label.
        FollowCache.follow(label("203", "Nollywood"));
        assertEquals(Arrays.asList("Nollywood"), names(open(list("Following"))));
    }

    @Test
    public void labelsFollowedHereLeaveRecommendedAndShowFollowedElsewhere() {
        // Premier League, id 202, followed on this device is the case under test.
        FollowCache.follow(label("202", "Premier League"));

        assertFalse(names(open(list("Recommended"))).contains("Premier League"));
        RecyclerView popular = open(list("Popular on More"));
        // Popular still lists the label first, with its follow button marked followed, while the
        // button on the next row is not.
        assertEquals("Premier League", names(popular).get(0));
        assertTrue(((FollowButton) popular.getChildAt(0).findViewById(R.id.followButton)).followed);
        assertFalse(((FollowButton) popular.getChildAt(1).findViewById(R.id.followButton)).followed);
    }
}
