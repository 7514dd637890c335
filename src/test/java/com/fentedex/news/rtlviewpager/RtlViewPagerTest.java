/*
 * Builds a real pager inside an activity under an Arabic locale qualifier, gives it a three-page
 * adapter that records each page view it creates, and checks the layout after selecting the middle
 * page. The adapter and the selected index read back unchanged. The left edges of the page views
 * descend from page 0 to page 2, and the pager's horizontal scroll equals page 1's left edge.
 */
package com.fentedex.news.rtlviewpager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * Channel pager under a right-to-left locale: page 0 sits rightmost, callers keep the
 * adapter's positions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "ar")
public class RtlViewPagerTest {

    @Test
    public void firstPageIsRightmostAndPositionsStayTheAdapters() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RtlViewPager pager = new RtlViewPager(activity);
        // Filled by instantiateItem at the adapter position, so the assertions can find the view
        // made for each page.
        final View[] pages = new View[3];
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                pages[position] = new View(container.getContext());
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        };
        // The pager fills pages only once it is in a window.
        activity.setContentView(pager, new ViewGroup.LayoutParams(300, 200));
        pager.setAdapter(adapter);
        pager.setCurrentItem(1, false);
        // Runs the layout and page population posted to the main looper; without it the page views
        // may not exist yet when the assertions read their edges.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(adapter, pager.getAdapter());
        assertEquals(1, pager.getCurrentItem());
        assertTrue(pages[0].getLeft() > pages[1].getLeft());
        assertTrue(pages[1].getLeft() > pages[2].getLeft());
        // The scroll offset lands on page 1's left edge, so selecting adapter position 1 shows
        // that page even though pages run right to left.
        assertEquals(pages[1].getLeft(), pager.getScrollX());
    }
}
