/*
 * Presents an adapter to ViewPager in reversed order when the device layout is right to left, and
 * translates every position that crosses the class boundary. setAdapter keeps the caller's adapter
 * and, under RTL, hands the pager a ReversingAdapter; getCurrentItem, setCurrentItem and each
 * wrapped page-change listener map positions through reverse(), which pairs adapter position p
 * with pager position count-1-p. Whether mapping applies is read from the adapter actually
 * installed, so it stays consistent with what setAdapter chose. Listeners are kept in a map so
 * removal can find the wrapper registered for them.
 */
package com.fentedex.news.rtlviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * A ViewPager that runs right to left under an RTL locale: page 0 is the rightmost one and a
 * swipe to the right goes forward. Callers and page-change listeners only ever see the adapter's
 * own positions; under LTR it is a plain ViewPager.
 */
public class RtlViewPager extends ViewPager {

    /**
     * Keys are the caller's listeners, values the wrappers actually registered with ViewPager.
     */
    private final Map<OnPageChangeListener, ReversingListener> listeners = new HashMap<>();
    /**
     * The caller's adapter, never the wrapper; reverse() counts its pages.
     */
    private PagerAdapter adapter;

    public RtlViewPager(Context context) {
        super(context);
    }

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    boolean isRtl() {
        // Reads the resources' configuration, so the direction is decided when setAdapter runs,
        // not by this view's own layout direction.
        return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    int reverse(int position) {
        // Its own inverse: with 4 pages, 0 maps to 3 and 3 back to 0. Without an adapter positions
        // pass through.
        return adapter == null ? position : adapter.getCount() - 1 - position;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        if (adapter != null && isRtl()) {
            super.setAdapter(new ReversingAdapter(adapter));
            // Pager position count-1 is the adapter's first page, so RTL opens on page 0 at the
            // right edge; calling super avoids mapping it a second time.
            super.setCurrentItem(reverse(0), false);
        } else {
            super.setAdapter(adapter);
        }
    }

    @Override
    public PagerAdapter getAdapter() {
        // Returns the caller's adapter, so outside code never sees the reversing wrapper.
        return adapter;
    }

    @Override
    public int getCurrentItem() {
        int item = super.getCurrentItem();
        // Checks the installed adapter rather than isRtl(), so a locale change after setAdapter
        // does not flip the mapping.
        return super.getAdapter() instanceof ReversingAdapter ? reverse(item) : item;
    }

    @Override
    public void setCurrentItem(int item) {
        // Takes an adapter position; with 3 pages under RTL, item 0 moves the pager to its
        // position 2.
        super.setCurrentItem(super.getAdapter() instanceof ReversingAdapter ? reverse(item) : item);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(super.getAdapter() instanceof ReversingAdapter ? reverse(item) : item, smoothScroll);
    }

    @Override
    public void addOnPageChangeListener(@NonNull OnPageChangeListener listener) {
        // Each call wraps anew; the map lets removeOnPageChangeListener find the wrapper from the
        // caller's listener.
        ReversingListener wrapper = new ReversingListener(listener);
        listeners.put(listener, wrapper);
        super.addOnPageChangeListener(wrapper);
    }

    @Override
    public void removeOnPageChangeListener(@NonNull OnPageChangeListener listener) {
        ReversingListener wrapper = listeners.remove(listener);
        // A listener never added here has no wrapper and is ignored.
        if (wrapper != null) {
            super.removeOnPageChangeListener(wrapper);
        }
    }

    /**
     * Hands the adapter's pages on in reverse order.
     */
    private final class ReversingAdapter extends PagerAdapter {
        private final PagerAdapter delegate;

        ReversingAdapter(PagerAdapter delegate) {
            this.delegate = delegate;
            // Forwards the delegate's change notifications so the pager refreshes when the
            // caller's adapter changes.
            delegate.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            return delegate.getCount();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The delegate always receives its own positions; the pager's position is translated
            // before each call.
            return delegate.instantiateItem(container, reverse(position));
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            delegate.destroyItem(container, reverse(position), object);
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            delegate.setPrimaryItem(container, reverse(position), object);
        }

        @Override
        public void startUpdate(@NonNull ViewGroup container) {
            delegate.startUpdate(container);
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            delegate.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return delegate.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            int position = delegate.getItemPosition(object);
            // POSITION_UNCHANGED and POSITION_NONE are negative and must pass through untouched;
            // real positions are translated.
            return position < 0 ? position : reverse(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return delegate.getPageTitle(reverse(position));
        }

        @Override
        public Parcelable saveState() {
            // The state is the delegate's own, saved and restored without translation.
            return delegate.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            delegate.restoreState(state, loader);
        }
    }

    /**
     * Turns the pager's positions back into the adapter's before a listener sees them.
     */
    private final class ReversingListener implements OnPageChangeListener {
        private final OnPageChangeListener listener;

        ReversingListener(OnPageChangeListener listener) {
            this.listener = listener;
        }

        private boolean reversed() {
            // Asked on every callback, so a wrapper registered before an adapter change follows
            // the adapter now installed.
            return RtlViewPager.super.getAdapter() instanceof ReversingAdapter;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // With 3 pages, pager position 0 at offset 0.25 is a quarter of the way from adapter
            // page 2 toward page 1, reported as adapter page 1 at offset 0.75 with the pager width
            // minus the pixel offset.
            if (reversed() && positionOffset > 0) {
                // Between pages p and p+1 going right to left is between the adapter's
                // reverse(p+1) and reverse(p).
                listener.onPageScrolled(reverse(position + 1), 1 - positionOffset, getWidth() - positionOffsetPixels);
            } else if (reversed()) {
                // Resting exactly on a page, only the position needs translating.
                listener.onPageScrolled(reverse(position), 0, 0);
            } else {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            listener.onPageSelected(reversed() ? reverse(position) : position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Scroll states carry no position, so they pass through as they are.
            listener.onPageScrollStateChanged(state);
        }
    }
}
