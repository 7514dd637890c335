/*
 * Image view that paints its bitmap through a BitmapShader, clipped either to a circle with an
 * optional stroked border or to a rounded rectangle. Every image setter derives a bitmap and calls
 * updateShader, which recomputes the radii and a center-crop shader matrix from the current view
 * size. onSizeChanged reruns it whenever the size changes. Setter calls that arrive before
 * initView are deferred through pendingSetup.
 */
package com.fentedex.news.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fentedex.news.R;
import com.news.player.util.DisplayUtils;

/**
 * An ImageView that draws its image as a circle or, for a non-zero shape type,
 * as a rounded rectangle. This view does not support user specified scale types
 * and will always display the image as CENTER_CROP.
 */
public class CircleImageView extends AppCompatImageView {
    /**
     * Fixed at CENTER_CROP; updateShader's matrix performs the crop itself, so other scale types
     * are refused.
     */
    private static final android.widget.ImageView.ScaleType DEFAULT_SCALE_TYPE = android.widget.ImageView.ScaleType.CENTER_CROP;
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    private final RectF innerRect = new RectF();
    private final RectF viewRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint imagePaint = new Paint();
    private final Paint borderPaint = new Paint();

    /**
     * 0 draws a circle with an optional border; any other value draws a rounded rectangle with no
     * border.
     */
    private int shapeType;

    private int borderColor = Color.WHITE;
    /**
     * Border stroke width in pixels; it is also the inset of the image area inside the view.
     */
    private int borderWidth = 2;
    private int cornerRadius;

    private Bitmap bitmap;
    private BitmapShader shader;
    private int bitmapWidth;
    private int bitmapHeight;

    private float imageRadius;
    private float borderRadius;

    private boolean isInitialized;
    /**
     * Set when updateShader is requested before initView; initView then runs it once.
     */
    private boolean pendingSetup;

    private RectF roundRect = new RectF();

    public CircleImageView(Context context) {
        super(context);
        initView();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The fields' initial values act as defaults when an attribute is absent.
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.CircleImageView, defStyle, 0);

        borderWidth = a
                .getDimensionPixelSize(R.styleable.CircleImageView_civ_border_width, borderWidth);
        borderColor = a.getColor(R.styleable.CircleImageView_civ_border_color,
                borderColor);
        shapeType = a.getInt(R.styleable.CircleImageView_civ_shape, 0);
        // Defaults to 2dp, overridden by civ_shape_radius when that attribute is present.
        cornerRadius = DisplayUtils.dpToPx(getContext(), 2);
        cornerRadius = a.getDimensionPixelSize(R.styleable.CircleImageView_civ_shape_radius, cornerRadius);
        a.recycle();

        initView();
    }

    private void initView() {
        // Calls the superclass setter directly, because this class's setScaleType only validates
        // and stores nothing.
        super.setScaleType(DEFAULT_SCALE_TYPE);
        isInitialized = true;

        if (pendingSetup) {
            updateShader();
            pendingSetup = false;
        }
    }

    @Override
    public android.widget.ImageView.ScaleType getScaleType() {
        return DEFAULT_SCALE_TYPE;
    }

    @Override
    public void setScaleType(android.widget.ImageView.ScaleType scaleType) {
        if (scaleType != DEFAULT_SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn without a drawable, and super.onDraw is not called, so the
        // shader-backed paints produce the whole image.
        if (getDrawable() == null) {
            return;
        }

        if (shapeType == 0) {
            // Both circles are centered in the view. Example for 100x100 with border 2: the image
            // radius is 48, and the border radius is 49, so the stroke spans 48 to 50 and touches
            // the edge without clipping.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, imageRadius, imagePaint);
            if (borderWidth != 0) {
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
            }
        } else {
            // roundRect spans the whole view, with cornerRadius used for both corner axes.
            canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, imagePaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radii and shader matrix depend on the view size, so they are rebuilt whenever it
        // changes.
        updateShader();
    }

    /**
     * Return the color of the border.
     *
     * @return The border color
     */
    public int getBorderColor() {
        return borderColor;
    }

    /**
     * Set the color of the border.
     *
     * @param borderColor The new border color
     */
    public void setBorderColor(int borderColor) {
        // Skips the repaint when the color is unchanged; a new color only needs the paint updated,
        // not a new shader.
        if (borderColor == this.borderColor) {
            return;
        }

        this.borderColor = borderColor;
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    /**
     * Return the width of the border.
     *
     * @return The width of the border
     */
    public int getBorderWidth() {
        return borderWidth;
    }

    /**
     * Set the width in pixels of the border surrounding the circular
     * drawable.
     *
     * @param borderWidth The new width in pixels of the border
     */
    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }

        this.borderWidth = borderWidth;
        // A new width changes the inset and both radii, so the full shader setup reruns.
        updateShader();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Each image setter lets the superclass store the drawable first, then keeps the bitmap
        // that the shader paints.
        super.setImageBitmap(bm);
        bitmap = bm;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = drawableToBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        bitmap = drawableToBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        bitmap = drawableToBitmap(getDrawable());
        updateShader();
    }

    /**
     * Returns null for a null drawable, a drawable without a positive intrinsic size or a failed
     * allocation. updateShader then keeps the
     * previous shader.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable) {
                // A ColorDrawable has no intrinsic size, so a 1x1 bitmap holds its color, and the
                // CLAMP shader stretches it over the shape.
                bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError | IllegalArgumentException e) {
            return null;
        }
    }

    private void updateShader() {
        // A setter called from the superclass constructor runs before this class's field
        // initializers, while the paints, rects and matrix are still null, so the work waits for
        // initView.
        if (!isInitialized) {
            pendingSetup = true;
            return;
        }

        if (bitmap == null) {
            return;
        }

        // A new shader is built on every call; CLAMP repeats edge pixels wherever the matrix
        // leaves the shape uncovered.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        imagePaint.setAntiAlias(true);
        imagePaint.setShader(shader);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        viewRect.set(0, 0, getWidth(), getHeight());
        // Subtracting the stroke width keeps the centered stroke inside the view, e.g. 100x80 with
        // width 2 gives min(39, 49) = 39.
        borderRadius = Math.min((viewRect.height() - borderWidth) / 2,
                (viewRect.width() - borderWidth) / 2);

        innerRect.set(borderWidth, borderWidth, viewRect.width() - borderWidth,
                viewRect.height() - borderWidth);
        imageRadius = Math.min(innerRect.height() / 2, innerRect.width() / 2);

        roundRect.set(0, 0, getWidth(), getHeight());

        shaderMatrix.set(null);

        float scale;
        float dx = 0;
        float dy = 0;

        // Compares aspect ratios without dividing. A relatively wider bitmap is scaled to the
        // inner height and centered horizontally; a taller one is scaled to the inner width.
        // Example: a 200x100 bitmap in a 96x96 inner rect gives 200*96 > 96*100, so scale = 0.96,
        // scaled width 192, and dx = (96-192)/2 = -48.
        if (bitmapWidth * innerRect.height() > innerRect.width() * bitmapHeight) {
            scale = innerRect.height() / bitmapHeight;
            dx = (innerRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = innerRect.width() / bitmapWidth;
            dy = (innerRect.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // The offsets are truncated to whole pixels after adding 0.5, then moved by borderWidth to
        // the inner rect's origin.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth,
                (int) (dy + 0.5f) + borderWidth);

        shader.setLocalMatrix(shaderMatrix);

        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Drops the drawable and the bitmap reference on detach; updateShader returns early for
        // the null bitmap.
        setImageDrawable(null);
        setImageBitmap(null);
    }
}
