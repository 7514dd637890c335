package com.fentedex.news.base;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

/**
 * Shows or hides a list's floating "refresh" button from the finger's direction: dragging the
 * content up (reading on) hides it, dragging it down shows it again. The list forwards its touch
 * events through onTouchEvent; the callback gets each change once.
 */
public class GestureScrollListener extends RecyclerView.OnScrollListener {

    /** The screen whose bottom refresh button follows the gesture. */
    public interface TouchCallback {
        void hideBottomRefresh();

        void showBottomRefresh();
    }

    /** Finger travel in pixels before the direction counts. */
    private static final float SLOP = 20;

    private final TouchCallback callback;
    private float lastY = -1;
    private boolean hidden;

    public GestureScrollListener(TouchCallback callback) {
        this.callback = callback;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY < 0) {
                    lastY = event.getRawY();
                    break;
                }
                float dy = event.getRawY() - lastY;
                if (dy < -SLOP) {
                    setHidden(true);
                    lastY = event.getRawY();
                } else if (dy > SLOP) {
                    setHidden(false);
                    lastY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Back at the top there is nothing to refresh towards: show the button again.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(-1)) {
            setHidden(false);
        }
    }

    private void setHidden(boolean hide) {
        if (hide == hidden) {
            return;
        }
        hidden = hide;
        if (hide) {
            callback.hideBottomRefresh();
        } else {
            callback.showBottomRefresh();
        }
    }
}
