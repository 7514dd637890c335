/*
 * Swipe-to-close runs entirely in dispatchTouchEvent, before the view tree sees the events. A
 * gesture that starts at the edge is watched; once it turns horizontal, the children get a cancel
 * and the decor view follows the finger. On release, settle either animates the view off screen
 * and finishes, or slides it back to zero. The fields carry one gesture's state from ACTION_DOWN
 * to ACTION_UP or ACTION_CANCEL, and stopTracking frees its VelocityTracker.
 */
package com.fentedex.news.swipeback;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.fentedex.news.base.BaseActivity;

/**
 * A screen the user can close by swiping it towards the side it came from: a drag that starts at
 * the leading edge moves the whole window along with the finger, and a drag past a third of the
 * width (or a fast fling) finishes the activity; otherwise the window slides back.
 */
public class SwipeBackActivity extends BaseActivity {

    /** Width of the leading edge, in dp, where a swipe may start. */
    private static final int EDGE_DP = 24;

    private float edgeSize;
    private int touchSlop;
    private int minFlingVelocity;
    private float downX;
    private float downY;
    private boolean tracking;
    private boolean dragging;
    private VelocityTracker velocityTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Edge width in pixels: at density 2.0 the 24 dp edge is 48 px.
        edgeSize = EDGE_DP * getResources().getDisplayMetrics().density;
        ViewConfiguration configuration = ViewConfiguration.get(this);
        touchSlop = configuration.getScaledTouchSlop();
        // Four times the platform's minimum fling speed, so only a quick fling closes the screen
        // on its own.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View content = getWindow().getDecorView();
        boolean rtl = content.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        int width = content.getWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                // In right-to-left layouts the edge is the right side. With a width of 1080 and a
                // 48 px edge, a down at raw x 1040 starts tracking.
                tracking = rtl ? downX >= width - edgeSize : downX <= edgeSize;
                dragging = false;
                if (tracking) {
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) {
                    break;
                }
                velocityTracker.addMovement(event);
                // dx is positive when the finger moves away from the starting edge, in either
                // layout direction.
                float dx = (event.getRawX() - downX) * (rtl ? -1 : 1);
                if (!dragging) {
                    // The drag begins once the horizontal move passes the touch slop and outweighs
                    // the vertical one. The children then get an ACTION_CANCEL so they drop the
                    // gesture, and later moves are not passed to them.
                    if (dx > touchSlop && dx > Math.abs(event.getRawY() - downY)) {
                        dragging = true;
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    } else if (Math.abs(event.getRawY() - downY) > touchSlop) {
                        // A mostly vertical move, such as a list scroll, leaves the rest of the
                        // gesture to the children.
                        tracking = false;
                    }
                }
                if (dragging) {
                    // Negative dx is clamped to 0, so dragging back past the start never moves the
                    // window the other way.
                    content.setTranslationX(Math.max(0, dx) * (rtl ? -1 : 1));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    velocityTracker.addMovement(event);
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity() * (rtl ? -1 : 1);
                    float moved = Math.abs(content.getTranslationX());
                    // ACTION_CANCEL always slides back. On ACTION_UP with a width of 1080, a 400
                    // px drag (over 360) closes the screen, and so does a fast enough fling at any
                    // distance.
                    boolean close = event.getActionMasked() == MotionEvent.ACTION_UP
                            && (moved > width / 3f || velocity > minFlingVelocity);
                    settle(content, close, rtl);
                }
                // The tracker is freed before dragging is cleared, and the release is consumed
                // when a drag was under way.
                stopTracking();
                if (dragging) {
                    dragging = false;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private void settle(View content, boolean close, boolean rtl) {
        if (close) {
            float target = rtl ? -content.getWidth() : content.getWidth();
            content.animate().translationX(target).setDuration(150).withEndAction(new Runnable() {
                @Override
                public void run() {
                    finish();
                    // No exit transition runs, since the window has already slid away.
                    overridePendingTransition(0, 0);
                }
            }).start();
        } else {
            content.animate().translationX(0).setDuration(150).start();
        }
    }

    private void stopTracking() {
        tracking = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
