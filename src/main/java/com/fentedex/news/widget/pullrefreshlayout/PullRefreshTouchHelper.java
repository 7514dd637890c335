/*
 * Keeps the touch-tracking state for a PullRefreshLayout: fling velocity limits and touch slop
 * read from the system configuration, the active pointer, positions, and a set of gesture flags.
 * The layout reads and writes these fields directly. updateDirection turns a vertical offset into
 * the direction and isUpward values that other views check. copyWithAction makes a copy of an
 * event with a different action.
 */
package com.fentedex.news.widget.pullrefreshlayout;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

final class PullRefreshTouchHelper {
    //触发触摸事件的pointerId
    int activePointerId;
    //触摸事件最小速度
    final int minFlingVelocity;
    //触摸事件最大速度
    final int maxFlingVelocity;
    //当前触摸的速度跟踪
    VelocityTracker velocityTracker;

    final int touchSlop;
    int touchSlopSquare;

    //控件在屏幕上的位置
    final int[] location = new int[2];

    final PullRefreshLayout layout;
    //下拉方向 1. 表示上拉加载 -1. 表示下拉刷新
    int direction;
    //是否是向上操作
    boolean isUpward;

    boolean isPulling;
    boolean isLoading;
    boolean isDragging;
    boolean isInterceptable;
    boolean isMoving;
    boolean isFlinging;
    boolean isNestedScrolling;

    int downY;
    int lastY;

    int downX;
    int lastX;

    PullRefreshTouchHelper(PullRefreshLayout refreshLayout, Context context) {
        this.layout = refreshLayout;
        final ViewConfiguration viewConfig = ViewConfiguration.get(context);
        minFlingVelocity = viewConfig.getScaledMinimumFlingVelocity();
        maxFlingVelocity = viewConfig.getScaledMaximumFlingVelocity();
        // All three values are scaled to the display density by ViewConfiguration.
        touchSlop = viewConfig.getScaledTouchSlop();
    }


    /**
     * A negative offset means up and a positive one means down. An offset of 0 leaves both fields
     * as they were.
     */
    final void updateDirection(int offsetY) {
        if (offsetY < 0) {
            direction = 1;
            isUpward = true;
        } else if (offsetY > 0) {
            direction = -1;
            isUpward = false;
        }
    }

    /**
     * The copy comes from MotionEvent.obtain, so the caller owns it and should recycle it once
     * done.
     */
    static MotionEvent copyWithAction(MotionEvent e, int action) {
        MotionEvent dup = MotionEvent.obtain(e);
        dup.setAction(action);
        return dup;
    }
}
