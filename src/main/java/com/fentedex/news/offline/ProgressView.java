/*
 * Draws a pill-shaped bar: a grey track over the whole view, then an accent segment whose length
 * is progress times the width. setProgress clamps the value and requests a redraw; onDraw only
 * reads it.
 */
package com.fentedex.news.offline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.transsnet.news.more.R;

/**
 * Download progress bar: a rounded track filled from the start edge by the progress fraction
 * (0 to 1).
 */
public class ProgressView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float progress;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.parseColor("#e6e8ed"));
        barPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        // Out-of-range values are clamped, so 1.4 becomes 1 and -0.2 becomes 0.
        this.progress = Math.max(0.f, Math.min(1.f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // Half the height as radius makes both ends semicircles.
        float radius = height / 2;
        rect.set(0, 0, width, height);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        float filled = width * progress;
        // Zero progress draws the track alone.
        if (filled > 0) {
            // Under RTL the fill grows from the right: width 200 and progress 0.25 fill from 150
            // to 200.
            if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                rect.set(width - filled, 0, width, height);
            } else {
                rect.set(0, 0, filled, height);
            }
            canvas.drawRoundRect(rect, radius, radius, barPaint);
        }
    }
}
