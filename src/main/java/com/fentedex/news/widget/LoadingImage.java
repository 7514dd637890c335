/*
 * Plays a looping splash on the loading logo: a circular reveal grows from the centre, the whole
 * view fades out, and the cycle restarts. onDraw keeps frames coming by calling invalidate and
 * picks the phase from the time since startTime, which restartAnimation resets.
 */
package com.fentedex.news.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.transsnet.news.more.R;

public class LoadingImage extends AppCompatImageView {

    private static final int DURATION_BASE = 400;
    private long startTime;
    /**
     * CLEAR mode makes this paint punch a hole in the white cover layer.
     */
    private Paint paint = new Paint();

    public LoadingImage(Context context) {
        this(context, null);
    }

    public LoadingImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.BLACK);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // The view is hidden until the first reveal frame. Before restartAnimation runs, startTime
        // is 0, so the first onDraw goes straight to a restart.
        setAlpha(0F);

        setImageResource(R.drawable.loading_logo);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long offset = System.currentTimeMillis() - startTime;
        if (offset <= DURATION_BASE) { // circle
            setAlpha(1F);
            // An offscreen layer makes CLEAR erase only the white cover, not the image drawn by
            // super, so the image shows inside the circle. The radius grows linearly: at 200 ms it
            // is a quarter of the width.
            int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight()
                    , null, Canvas.ALL_SAVE_FLAG);
            canvas.drawColor(Color.WHITE);
            canvas.drawCircle(getWidth() * 0.5f, getHeight() * 0.5f
                    , getWidth() * 0.5f * (offset * 1.0f / DURATION_BASE), paint);
            canvas.restoreToCount(saveCount);
            invalidate();
        } else if (offset <= DURATION_BASE * 2 + DURATION_BASE * 0.75f) { // alpha
            setAlpha(1 - (offset - DURATION_BASE) * 1.0f / (DURATION_BASE + DURATION_BASE * 0.75f));
            invalidate();
        } else {
            restartAnimation();
        }
    }

    public final void restartAnimation() {
        this.startTime = System.currentTimeMillis();
        invalidate();
    }
}
