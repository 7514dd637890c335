/*
 * Scrolls the main activity's video list to its first item and refreshes its presenter, dropping
 * bursts of requests through the fragment's shared lastScrollTime field.
 */
package com.fentedex.news.activity;

import com.fentedex.news.videolist.VideoListFragment;

final class ScrollToTopRunnable implements Runnable {
    @Override
    public final void run() {
        VideoListFragment videoListFragment = activity.videoFragment;
        long currentTimeMillis = System.currentTimeMillis();
        // A zero timestamp means no earlier request; seeding it with now makes the difference
        // zero, so that request passes the check below.
        if (videoListFragment.lastScrollTime == 0) {
            videoListFragment.lastScrollTime = currentTimeMillis;
        }
        // Ignore repeated requests arriving within 500 ms of the previous one
        if (currentTimeMillis - videoListFragment.lastScrollTime > 0 && currentTimeMillis - videoListFragment.lastScrollTime < 500) {
            // Refreshing the time even when ignoring keeps a stream of requests each under 500 ms
            // apart ignored: after a run at 1000 ms, a request at 1300 is dropped and one at 1900
            // (600 ms later) runs.
            videoListFragment.lastScrollTime = currentTimeMillis;
            return;
        }
        videoListFragment.lastScrollTime = currentTimeMillis;
        // With no fragment view the request does nothing, though its time is still recorded.
        if (videoListFragment.getView() != null) {
            videoListFragment.layoutManager.scrollToPositionWithOffset(0, 0);
            videoListFragment.presenter.refresh();
        }
    }

    private final MainActivity activity;

    ScrollToTopRunnable(MainActivity mainActivity) {
        activity = mainActivity;
    }
}
