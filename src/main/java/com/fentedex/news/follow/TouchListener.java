/*
 * Forwards RecyclerView touch events to the shared GestureScrollListener through
 * ArticleListFragment.dispatchTouch, which always returns false, so the touch is never consumed
 * here.
 */
package com.fentedex.news.follow;

import android.view.MotionEvent;
import android.view.View;

import com.fentedex.news.base.GestureScrollListener;

final class TouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return ArticleListFragment.dispatchTouch(scrollListener, event);
    }

    private final GestureScrollListener scrollListener;

    TouchListener(GestureScrollListener listener) {
        this.scrollListener = listener;
    }
}
