/*
 * Opens FollowLabelActivity with followId "201" and reads its adapter's items. The first item is a
 * header holding the label, and each article's row type depends on its showStyle. The follow
 * button is clicked twice; after each click the button flag, FollowCache and the server's follow
 * list (through serverFollows) must agree. Rx schedulers are not replaced here, so every wait goes
 * through await, which runs the main looper until a condition holds.
 */
package com.fentedex.news.followlabel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.network.StubBackend;
import com.fentedex.news.userdata.FollowCache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The topic page: it shows the label and the label's articles from the server, and its follow
 * button follows and unfollows on the server and in the follow cache.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowLabelActivityTest {
    /**
     * A JUnit rule runs around the test, so the server has no follows when the page opens.
     */
    @Rule
    public final StubBackend backend = new StubBackend();

    /** Runs the main looper until the condition holds; Retrofit answers on its own threads. */
    private static void await(BooleanSupplier condition) {
        // Under Robolectric this clock is the one idleFor moves forward, 50 ms per pass, so the 30
        // s deadline counts looper time rather than wall time.
        long end = SystemClock.uptimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (SystemClock.uptimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static List<String> serverFollows() {
        List<String> ids = new ArrayList<>();
        // Blocks for the first answer from the app's own client. A null data list would throw a
        // NullPointerException in the loop.
        for (FollowLabelData label : ApiFactory.createService(ApiService.class).userFollows().blockingFirst().data) {
            ids.add(label.getId());
        }
        return ids;
    }

    @Test
    public void showsTheLabelsArticlesAndTogglesTheFollow() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowLabelActivity.class).putExtra("followId", "201");
        FollowLabelActivity activity = Robolectric.buildActivity(FollowLabelActivity.class, intent).setup().get();
        FollowArticleAdapter adapter = activity.adapter;
        // More than one item means at least one article arrived after the header.
        await(() -> adapter.getItemCount() > 1);

        assertEquals(0, adapter.items.get(0).type);
        assertEquals("201", ((FollowLabelData) adapter.items.get(0).data).getId());
        List<String> articles = new ArrayList<>();
        for (FollowListItem item : adapter.items) {
            if (item.data instanceof ListArticle) {
                ListArticle article = (ListArticle) item.data;
                // showStyle 2 gives row type 2, and any other value gives 1; for example,
                // showStyle 0 gives type 1.
                assertEquals(article.showStyle == 2 ? 2 : 1, item.type);
                articles.add(article.id);
            }
        }
        // 1002 and 1009 must be in the list and 1001 must not, so the page shows this label's
        // articles, not a general feed.
        assertTrue(articles.contains("1002"));
        assertTrue(articles.contains("1009"));
        assertFalse(articles.contains("1001"));
        assertFalse(activity.followButton.followed);

        // The first click follows. The wait is on the button flag, then the cache's first entry
        // and a single server follow are checked.
        activity.followButton.performClick();
        await(() -> activity.followButton.followed);
        assertEquals("201", FollowCache.loadFollowCache().get(0).getId());
        assertEquals(1, serverFollows().size());

        // The second click unfollows. The wait is on the cache emptying, then the button flag and
        // the server list must be cleared too.
        activity.followButton.performClick();
        await(() -> FollowCache.loadFollowCache().isEmpty());
        assertFalse(activity.followButton.followed);
        assertTrue(serverFollows().isEmpty());
    }
}
