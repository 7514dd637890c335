/*
 * RecyclerView that slides a header up to 40 dp out of view as the user drags the list, by
 * changing that header's RelativeLayout top margin. onInterceptTouchEvent records the Y of each
 * DOWN. A touch listener installed by setTopContainer turns each MOVE into a delta from the last
 * recorded Y and adds it to the margin, clamped between -40 dp and 0. An extra listener passed to
 * setOnTouch sees each event first.
 */
package com.fentedex.news.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.news.player.util.DisplayUtils;

public class CustomRecyclerView extends RecyclerView {
    private int lastY;
    private int previousY;

    public CustomRecyclerView(Context context) {
        this(context, null);
    }

    public CustomRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // The DOWN position is captured here. The MOVE handling below measures each delta from
        // the previous move, starting from it.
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

    private OnTouchListener touchListener;

    public void setOnTouch(OnTouchListener mListener) {
        touchListener = mListener;
    }

    /**
     * The container's layout params are cast to RelativeLayout.LayoutParams on every move, so it
     * must sit in a RelativeLayout. A null container still stores the offsets but installs no
     * listener.
     */
    public void setTopContainer(View container) {
        topContainer = container;
        maxOffset = DisplayUtils.dpToPx(getContext(), 40);
        minOffset = 0;

        if (topContainer == null) return;
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The extra listener's return value is ignored.
                if (touchListener != null) touchListener.onTouch(v, event);

                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    int thisY = (int) event.getY();
                    previousY = getLastY();//上一次 DOWN 或 MOVE 时的 Y 值
                    // deltaY is measured from the previous MOVE, and it is added to the margin on each MOVE.
                    // With DOWN at y=300, moves to 290 and then 280 add -10 and -10, taking the
                    // margin from 0 to -20.
                    int deltaY = thisY - previousY;//正值向下滑，负值向上滑
                    lastY = thisY;
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topContainer.getLayoutParams();

                    if (deltaY < 0) { //向上滑
                        // Once the margin is already past -maxOffset, an upward move leaves it
                        // alone.
                        if (layoutParams.topMargin < -maxOffset) return false;

                        layoutParams.topMargin = layoutParams.topMargin + deltaY;
                        // Clamp example: with maxOffset 120 px and margin -110, a delta of -20
                        // gives -130, which is set back to -120.
                        if (layoutParams.topMargin < -maxOffset)
                            layoutParams.topMargin = -maxOffset;
                        topContainer.requestLayout();
                    } else {//向下滑
                        // A margin of 0 or more means the header is fully shown. Zero deltas also
                        // take this branch and add nothing.
                        if (layoutParams.topMargin >= minOffset) return false;

                        layoutParams.topMargin = layoutParams.topMargin + deltaY;
                        // For example, margin -15 plus delta +20 gives 5, which is clamped back to
                        // 0.
                        if (layoutParams.topMargin > minOffset)
                            layoutParams.topMargin = minOffset;

                        topContainer.requestLayout();
                    }
                }
                // Returning false lets RecyclerView handle the same event and scroll.
                return false;
            }
        });
    }

}
