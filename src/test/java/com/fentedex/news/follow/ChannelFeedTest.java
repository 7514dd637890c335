/*
 * Starts MainActivity and, through page(), reaches the ArticleListFragment for one page of its
 * ChannelPagerFragment, fed by the StubBackend rule. waitFor then runs the main looper and lays
 * the RecyclerView out until a condition holds, so rows bind and the footer can ask for more.
 * articleIds and typeAt read the fragment's presenter, the list's data as the tests see it. The
 * tests cover paging and the cached page on a second start, the related row after returning from
 * an article, and reordering channels in TabAdjustActivity. setUp pins country, language and the
 * static channel state, and tearDown drains the looper.
 */
package com.fentedex.news.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fentedex.news.activity.MainActivity;
import com.fentedex.news.activity.TabAdjustActivity;
import com.fentedex.news.adapter.ChannelEditAdapter;
import com.fentedex.news.adapter.ItemMoveCallback;
import com.fentedex.news.data.BaseData;
import com.fentedex.news.data.ChannelData;
import com.fentedex.news.data.ChannelItem;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.locale.CountryUtils;
import com.fentedex.news.network.StubBackend;
import com.transsnet.news.more.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * News feed per channel as the news tab shows it: ChannelPagerFragment with one
 * ArticleListFragment per shown channel, fed by the stub backend.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelFeedTest {

    /**
     * A JUnit rule runs around every test, so each test starts with its own backend.
     */
    @Rule
    public final StubBackend backend = new StubBackend();

    /**
     * Set by page(). Each call builds a new MainActivity and overwrites it, which is why the first
     * activity is destroyed before the second page(0).
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // Fixes the country and language, and empties the static channel list and chosen index, so
        // one test's channel edits do not leak into the next.
        CountryUtils.setCountryAndLanguage("ng", "en");
        ChannelItem.setChannelItems(new ArrayList<ChannelData>());
        ChannelItem.setChosenChannel(0);
    }

    /** Lets the loads still on their way land before the next test resets the backend. */
    @After
    public void tearDown() throws Exception {
        // There is no condition: this always idles for the full 1.5 s, one pass every 20 ms.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private ArticleListFragment page(int index) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Takes the first ChannelPagerFragment among the activity's fragments; with none, the
        // AssertionError below fails the test.
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ChannelPagerFragment) {
                ChannelPagerFragment pager = (ChannelPagerFragment) fragment;
                // false turns off smooth scrolling. The idle lets the page's fragment be created
                // before fragments.get(index) is read.
                pager.viewPager.setCurrentItem(index, false);
                shadowOf(Looper.getMainLooper()).idle();
                return (ArticleListFragment) pager.fragments.get(index);
            }
        }
        throw new AssertionError("no channel pager on the news tab");
    }

    /** Lays the list out (binding rows, the footer pages on) until the condition holds. */
    private static void waitFor(ArticleListFragment fragment, Callable<Boolean> condition) throws Exception {
        // The condition is checked before the first idle, so the method returns at once if it
        // already holds. The tall 480×4000 viewport lets many rows bind per pass, so the footer
        // row is reached and asks for the next page. The deadline is 20 s of wall time.
        RecyclerView list = fragment.getView().findViewById(R.id.article_recycler);
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 4000);
            Thread.sleep(20);
        }
    }

    private static List<String> articleIds(ArticleListFragment fragment) {
        List<String> ids = new ArrayList<>();
        // Only ListArticle items are collected, so the recommended and ad rows do not shift the id
        // lists compared below.
        for (int i = 0; i < fragment.presenter.getCount(); i++) {
            BaseData item = fragment.presenter.getItem(i);
            if (item instanceof ListArticle) {
                ids.add(item.getId());
            }
        }
        return ids;
    }

    private static int typeAt(ArticleListFragment fragment, int position) {
        // Returns 0 past the end, so a wait can poll a position before the list has grown that far
        // without an IndexOutOfBoundsException.
        return position < fragment.presenter.getCount() ? fragment.presenter.getItemType(position) : 0;
    }

    @Test
    public void forYouPagesOnWithItsRowsAndKeepsTheCachedPageOnTheNextStart() throws Exception {
        final ArticleListFragment forYou = page(0);
        // The first page holds six articles. The later wait expects twelve once the footer has
        // loaded the older page.
        waitFor(forYou, () -> articleIds(forYou).size() == 6);
        assertEquals("[1001, 1002, 1003, 1004, 1005, 1006]", articleIds(forYou).toString());

        // The footer row asks for the older page; the recommended row (-5) and the list ad (-3)
        // join once the list is long enough.
        waitFor(forYou, () -> articleIds(forYou).size() == 12 && typeAt(forYou, 11) == -3);
        assertEquals("[1001, 1002, 1003, 1004, 1005, 1006, 1007, 1008, 1009, 1010, 1011, 1012]",
                articleIds(forYou).toString());
        assertEquals(-5, typeAt(forYou, 10));
        assertEquals(-3, typeAt(forYou, 11));
        // The recommended row lays its cards out side by side.
        RecyclerView list = forYou.getView().findViewById(R.id.article_recycler);
        // Scrolling makes the next layout pass create row 10's view holder. waitFor keeps laying
        // out until it exists, so its inner ry_recommend list can be read.
        list.scrollToPosition(10);
        waitFor(forYou, () -> list.findViewHolderForAdapterPosition(10) != null);
        RecyclerView cards = list.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.ry_recommend);
        assertTrue(cards.getChildCount() > 0);

        // Ends the first MainActivity before page(0) builds a second one in the same test.
        controller.pause().stop().destroy();

        // Next start: the backend has nothing new for this device, the cached page stays.
        final ArticleListFragment again = page(0);
        waitFor(again, () -> articleIds(again).size() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The expected ids are the older page the footer loaded in the first run, not the first
        // page 1001–1006.
        assertEquals("[1007, 1008, 1009, 1010, 1011, 1012]", articleIds(again).toString());
    }

    @Test
    public void returningFromAnArticleShowsItsRelatedRow() throws Exception {
        // Index 1 is "news" because setUp emptied the channel list before MainActivity was built.
        final ArticleListFragment news = page(1);
        assertEquals("news", news.channelId);
        waitFor(news, () -> articleIds(news).size() == 4);

        RecyclerView list = news.getView().findViewById(R.id.article_recycler);
        // Clicking the first row starts the article for a result. peekNextStartedActivityForResult
        // reads that request without consuming it, and receiveResult sends the same intent back as
        // the result data.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity activity = shadowOf(controller.get());
        Intent request = activity.peekNextStartedActivityForResult().intent;
        assertEquals("1001", request.getStringExtra("key_news_id"));
        activity.receiveResult(request, Activity.RESULT_OK, request);

        // Waits for a row of type -6 right under the clicked article, and for its view holder, so
        // the inner ry_news list can be checked for cards.
        waitFor(news, () -> typeAt(news, 1) == -6 && list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("1001", news.presenter.getItem(0).getId());
        RecyclerView related = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ry_news);
        assertTrue(related.getChildCount() > 0);
    }

    @Test
    public void editorReordersAndThePagerFollows() {
        // The for-you page's parent fragment is the pager, and its settings button starts the
        // editor for a result.
        ChannelPagerFragment pager = (ChannelPagerFragment) page(0).getParentFragment();
        pager.getView().findViewById(R.id.tab_settings).performClick();
        ShadowActivity main = shadowOf(controller.get());
        Intent request = main.peekNextStartedActivityForResult().intent;
        assertEquals(TabAdjustActivity.class.getName(), request.getComponent().getClassName());

        // The editor is built from the very intent the main screen started, so it gets the same
        // extras.
        TabAdjustActivity editor = Robolectric.buildActivity(TabAdjustActivity.class, request).setup().get();
        RecyclerView list = editor.findViewById(R.id.recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        // A 480×2000 layout gives positions 3 and 4 view holders, which onMove needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // Calls onMove directly instead of a drag gesture, moving the row at adapter position 3 to
        // position 4.
        new ItemMoveCallback((ChannelEditAdapter) list.getAdapter()).onMove(list,
                list.findViewHolderForAdapterPosition(3), list.findViewHolderForAdapterPosition(4));
        // Leaving through the back button is what sets RESULT_OK on the editor.
        editor.findViewById(R.id.iv_back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // The result is sent with null data. The idle then lets the pager rebuild its pages in the
        // new order.
        main.receiveResult(request, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        List<String> pages = new ArrayList<>();
        for (Fragment fragment : pager.fragments) {
            pages.add(((ArticleListFragment) fragment).channelId);
        }
        // Entertainment now comes before football, and the page title at index 2 follows the same
        // new order.
        assertEquals("[for_you, news, entertainment, football, world]", pages.toString());
        assertEquals("Entertainment", pager.viewPager.getAdapter().getPageTitle(2));
    }
}
