/*
 * Decides for each touch gesture whether this list or its scrolling parent handles it. At touch
 * down it stops the parent from intercepting. On each move it hands the gesture to the parent once
 * vertical motion dominates, and takes it back otherwise.
 */
package com.fentedex.news.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FollowListRecyclerView extends RecyclerView {

    private float lastX;
    private float lastY;

    public FollowListRecyclerView(@NonNull Context context) {
        super(context);
    }

    public FollowListRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FollowListRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Deltas are measured against the previous event, not the touch-down point, so the 10 px
     * threshold applies to a single move step. Moving from (100,100) to (103,115) gives a vertical
     * delta of 15, which beats the horizontal 3 and exceeds 10, so the parent may intercept.
     * Moving from (100,100) to (112,108) keeps the gesture here.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // This is set on the down event so it is in place before the parent's
                // onInterceptTouchEvent sees any move.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float currentX = ev.getX();
                float currentY = ev.getY();
                float diffX = lastX - currentX;
                float diffY = lastY - currentY;
                float absDiffX = Math.abs(diffX);
                float absDiffY = Math.abs(diffY);
                if (absDiffY > absDiffX && absDiffY > 10) {
                    // vertical scroll, intercept touch event by parent
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    // horizontal scroll
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                lastX = currentX;
                lastY = currentY;
                break;
            default:
                break;
        }

        // This method only tracks state; the event is always passed on.
        return super.dispatchTouchEvent(ev);
    }
}
