/*
 * Robolectric tests for the pull-to-refresh layout: each test builds a layout with a content child
 * and a header, feeds it synthetic touch streams or direct calls, then advances the main looper so
 * animations and posted callbacks finish. Listener callbacks are counted in shared fields that
 * setUp rebuilds, and each scenario asserts the counters, the header text, the refreshing or
 * loading-more flags and the resting move distance. Every test calls layOut before any gesture,
 * because the layout is measured and placed only there.
 */
package com.fentedex.news.widget.pullrefreshlayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.transsnet.news.more.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * Pull to refresh and load more: the layout drives the first commit's header and
 * footer views through pull, release, refresh and finish.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PullRefreshLayoutTest {

    private ContextThemeWrapper context;
    private PullRefreshLayout layout;
    private PullRefreshHeaderView header;
    /**
     * Number of onRefresh calls so far; with loads and cancels it is how the tests see which
     * listener path the layout took.
     */
    private int refreshes;
    private int loads;
    private int cancels;

    @Before
    public void setUp() {
        // The layout and the header are created with an AppCompat light theme wrapped around the
        // Robolectric application.
        context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_AppCompat_Light);
        layout = new PullRefreshLayout(context);
        // The plain FrameLayout is the content child, added before the header is set.
        layout.addView(new FrameLayout(context));
        layout.setHeaderView(header = new PullRefreshHeaderView(context));
        layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onLoadMore() {
                loads++;
            }

            @Override
            public void onRefreshCancel() {
                cancels++;
            }
        });
    }

    /**
     * Measures the layout at exactly 480 by 800 and places it at the origin, so the header and
     * footer have sizes before any drag.
     */
    private void layOut() {
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
    }

    /**
     * Sends one ACTION_DOWN at fromY, an ACTION_MOVE every 40 px towards toY, one more move
     * exactly at toY and an ACTION_UP there, all at the same x and timestamp. For drag(100, 500)
     * the stepped moves are at 140, 180, ..., 460 (nine of them), then the move and the up at 500.
     */
    private void drag(int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        // The step sign makes the same loop serve a downward pull (fromY < toY) and an upward
        // push.
        int step = fromY < toY ? 1 : -1;
        for (int y = fromY + step * 40; step > 0 ? y < toY : y > toY; y += step * 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, toY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /**
     * Advances the paused main looper by one second, running the release animations and any
     * delayed posts that fall due in that time.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void pullPastTheHeaderRefreshesAndFinishRestoresTheHeader() {
        layOut();
        drag(100, 500);

        // A 400 px pull already counts as refreshing on release, but the listener has not run yet;
        // it fires only once idle lets the layout settle.
        assertTrue(layout.isRefreshing());
        assertEquals(context.getString(R.string.loading_more_news), header.titleView.getText().toString());
        assertEquals(0, refreshes);
        idle();
        assertEquals(1, refreshes);
        // After settling the content rests exactly at refreshOffset.
        assertEquals(layout.refreshOffset, layout.getMoveDistance());

        // finishRefresh first shows the finish text; only after the looper runs does the layout
        // return to 0 and restore the pull-down text, without reporting a cancel.
        layout.finishRefresh();
        assertEquals(context.getString(R.string.loading_finish), header.titleView.getText().toString());
        idle();
        assertFalse(layout.isRefreshing());
        assertEquals(0, layout.getMoveDistance());
        assertEquals(context.getString(R.string.pull_down_to_refresh), header.titleView.getText().toString());
        assertEquals(0, cancels);
    }

    @Test
    public void shortPullSpringsBackAndReportsCancel() {
        layOut();
        // Moves of 140 and 180 give an 80 px pull, which releases without refreshing and is
        // reported once as a cancel.
        drag(100, 180);
        idle();

        assertFalse(layout.isRefreshing());
        assertEquals(0, refreshes);
        assertEquals(1, cancels);
        assertEquals(0, layout.getMoveDistance());
    }

    @Test
    public void autoRefreshRunsOnceWhileRefreshing() {
        layOut();
        // The second call comes while the first is still refreshing and the third after it has
        // settled; only one onRefresh is expected overall, and autoRefreshing is cleared once the
        // layout is idle.
        layout.autoRefresh();
        layout.autoRefresh();
        idle();
        layout.autoRefresh();
        idle();

        assertEquals(1, refreshes);
        assertTrue(layout.isRefreshing());
        assertFalse(layout.autoRefreshing);
    }

    @Test
    public void pullUpWithTheFooterLoadsMore() {
        // The footer takes the layout in its constructor; the looper is run once after layout
        // before the drag starts.
        LoadMoreFooterView footer = new LoadMoreFooterView(context, layout);
        layout.setFooterView(footer);
        layOut();
        idle();

        // An upward drag from 700 to 400, with stepped moves at 660 down to 420, starts loading
        // more without a refresh.
        drag(700, 400);
        assertTrue(layout.isLoadingMore());
        idle();
        assertEquals(1, loads);
        assertEquals(0, refreshes);

        // finishRefresh also ends a load-more and brings the move distance back to 0.
        layout.finishRefresh();
        idle();
        assertFalse(layout.isLoadingMore());
        assertEquals(0, layout.getMoveDistance());
    }
}
