/*
 * Passes each touch on the article RecyclerView to the shared GestureScrollListener through
 * dispatchTouch. It never consumes the event, so the list's own scrolling still works.
 */
package com.fentedex.news.follow;

import android.view.MotionEvent;
import android.view.View;

import com.fentedex.news.base.GestureScrollListener;

final class TouchListener2 implements View.OnTouchListener {
    private final GestureScrollListener scrollListener;
    TouchListener2(GestureScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return FollowArticleListFragment.dispatchTouch(this.scrollListener, event);
    }
}
