/*
 * ScrollView with the same sliding-header behavior: a header's RelativeLayout top margin follows
 * the drag, kept between -40 dp and 0. onInterceptTouchEvent stores the DOWN Y. The listener from
 * setTopContainer computes each MOVE's delta from the last stored Y and moves the margin by it.
 * Unlike the list version, it takes no extra touch listener.
 */
package com.fentedex.news.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.news.player.util.DisplayUtils;

public class CustomScrollView extends ScrollView {
    private int lastY;
    private int previousY;

    public CustomScrollView(Context context) {
        this(context, null);
    }

    public CustomScrollView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomScrollView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Records the DOWN position. The first MOVE measures its delta from here.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = (int) e.getY();
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private View topContainer;
    private int maxOffset;
    private int minOffset;

    public int getLastY() {
        return lastY;
    }

    /**
     * Stores the 40 dp limit, and installs the listener only for a non-null container. That
     * container's parent must be a RelativeLayout for the cast below.
     */
    public void setTopContainer(View container) {
        topContainer = container;
        maxOffset = DisplayUtils.dpToPx(getContext(), 40);
        minOffset = 0;

        if (topContainer == null) return;

        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // The delta is from the previous event (DOWN or the last MOVE), so each MOVE
                    // applies only its own step. Going from y=300 to 290 and then 280 moves the
                    // margin by -10 and then -10.
                    int deltaY = (int) event.getY() - (previousY = getLastY());
                    lastY = (int) event.getY();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topContainer.getLayoutParams();

                    if (deltaY < 0) {//向上滑
                        // Once the margin is already past -maxOffset, an upward move makes no
                        // further shift.
                        if (layoutParams.topMargin < -maxOffset) return false;

                        layoutParams.topMargin += deltaY;
                        // With a 120 px limit, margin -100 and delta -30 give -130, which is
                        // clamped to -120.
                        if (layoutParams.topMargin < -maxOffset)
                            layoutParams.topMargin = -maxOffset;
                        topContainer.requestLayout();
                    } else {//向下滑
                        // A margin of 0 or more means the header is fully shown, so downward and
                        // zero deltas stop here.
                        if (layoutParams.topMargin >= minOffset) return false;

                        layoutParams.topMargin += deltaY;
                        // For example, -10 plus +25 gives 15, which is reset to 0.
                        if (layoutParams.topMargin > minOffset) layoutParams.topMargin = minOffset;

                        topContainer.requestLayout();
                    }
                }
                // Returning false keeps ScrollView's own scrolling on the same event.
                return false;
            }
        });
    }

}
