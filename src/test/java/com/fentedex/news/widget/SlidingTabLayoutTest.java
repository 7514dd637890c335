/*
 * Tests SlidingTabLayout bound to a ViewPager whose adapter has three titled, empty pages. The
 * test binds the pager, installs a listener that records the tapped position and moves the pager
 * itself, then idles the looper. It checks that the strip holds one tab per title and that tab 0
 * starts marked. It then taps tab 2 and checks that the listener and pager got position 2 and the
 * mark moved.
 */
package com.fentedex.news.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Channel tabs over the news pager: one tab per page title, a tap goes to the tab-select
 * listener, and the pager's page is the marked tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SlidingTabLayoutTest {

    @Test
    public void tabsFollowThePagerAndTapsGoToTheListener() {
        // A plain Activity from the default Application hosts the views, so no app screen is
        // involved.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        SlidingTabLayout tabs = new SlidingTabLayout(activity);
        final ViewPager pager = new ViewPager(activity);
        // The tabs get a fixed 100 px height and the pager 400 px below them in a vertical layout.
        root.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        activity.setContentView(root);
        final String[] titles = {"For you", "World", "Sports"};
        // Each page is a bare View added to the container and returned as its own key, so
        // isViewFromObject compares by identity.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
        // The pager's adapter is set before setViewPager, so its three titles exist when the tabs
        // are bound.
        tabs.setViewPager(pager);
        // A one-element array lets the anonymous listener write the tapped position; -1 means no
        // tap yet.
        final int[] selected = {-1};
        tabs.setOnTabSelectListener(new SlidingTabLayout.OnTabSelectListener() {
            @Override
            public void selectTab(int position) {
                selected[0] = position;
                // The listener moves the pager without smooth scrolling, so getCurrentItem is 2
                // right after the click.
                pager.setCurrentItem(position, false);
            }
        });
        // Idling runs any work the tab layout posted to the main looper before its children are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // Three titles give three children, and child 2 is a TextView reading "Sports".
        assertEquals(3, tabs.tabStrip.getChildCount());
        assertEquals("Sports", ((TextView) tabs.tabStrip.getChildAt(2)).getText().toString());
        assertTrue(tabs.tabStrip.getChildAt(0).isSelected());

        // The click reaches the listener synchronously: selected[0] and the pager both read 2, and
        // the mark moves from tab 0 to tab 2.
        tabs.tabStrip.getChildAt(2).performClick();
        assertEquals(2, selected[0]);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(tabs.tabStrip.getChildAt(2).isSelected());
        assertFalse(tabs.tabStrip.getChildAt(0).isSelected());
    }
}
