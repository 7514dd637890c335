package com.like;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.transsnet.news.more.R;

/**
 * Stand-in for the LikeButton library's button ({@code com.github.jd-alexander:LikeButton}, on
 * jcenter only, not served here): an icon that a tap toggles between its like and unlike
 * drawables, telling the {@link OnLikeListener}; setLiked changes the state without telling it.
 * The library's burst animation is left out. Its XML attributes are declared in
 * res/values/attrs_thirdparty.xml, so they live in the app's R.
 */
public class LikeButton extends FrameLayout implements View.OnClickListener {

    private final ImageView icon;
    private Drawable likeDrawable;
    private Drawable unlikeDrawable;
    private OnLikeListener likeListener;
    private boolean isChecked;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LikeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        icon = new ImageView(context);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LikeButton, defStyleAttr, 0);
        int iconSize = array.getDimensionPixelSize(R.styleable.LikeButton_icon_size, LayoutParams.WRAP_CONTENT);
        likeDrawable = array.getDrawable(R.styleable.LikeButton_like_drawable);
        unlikeDrawable = array.getDrawable(R.styleable.LikeButton_unlike_drawable);
        boolean liked = array.getBoolean(R.styleable.LikeButton_liked, false);
        array.recycle();
        addView(icon, new LayoutParams(iconSize, iconSize, Gravity.CENTER));
        setLiked(liked);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        isChecked = !isChecked;
        icon.setImageDrawable(isChecked ? likeDrawable : unlikeDrawable);
        if (likeListener != null) {
            if (isChecked) {
                likeListener.liked(this);
            } else {
                likeListener.unLiked(this);
            }
        }
    }

    public void setOnLikeListener(OnLikeListener likeListener) {
        this.likeListener = likeListener;
    }

    public void setLiked(Boolean status) {
        isChecked = status;
        icon.setImageDrawable(isChecked ? likeDrawable : unlikeDrawable);
    }

    public void setLikeDrawable(Drawable likeDrawable) {
        this.likeDrawable = likeDrawable;
        if (isChecked) {
            icon.setImageDrawable(likeDrawable);
        }
    }

    public void setUnlikeDrawable(Drawable unlikeDrawable) {
        this.unlikeDrawable = unlikeDrawable;
        if (!isChecked) {
            icon.setImageDrawable(unlikeDrawable);
        }
    }
}
