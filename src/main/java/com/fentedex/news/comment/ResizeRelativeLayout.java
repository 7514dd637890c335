/*
 * A RelativeLayout that reports its new and old height to one optional ResizeListener after every
 * size change; the width goes only to the parent class. Setting a listener replaces any earlier
 * one, and null stops the reports.
 */
package com.fentedex.news.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ResizeRelativeLayout extends RelativeLayout implements ResizeListenerHolder {
    private ResizeListener resizeListener;

    public ResizeRelativeLayout(Context context) {
        super(context);
    }

    public ResizeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout also counts as a change, reported with oldh 0.
        if (resizeListener != null) {
            resizeListener.onHeightChanged(h, oldh);
        }
    }

    public ResizeListener getResizeListener() {
        return resizeListener;
    }

    @Override
    public void setResizeListener(ResizeListener resizeListener) {
        this.resizeListener = resizeListener;
    }
}
