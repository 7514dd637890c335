package com.like;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Stand-in for the LikeButton library's view (com.like): a toggle that shows its like or unlike
 * drawable; a tap flips the state and tells the listener. setLiked changes the state without
 * telling it.
 */
public class LikeButton extends ImageView implements View.OnClickListener {

    private Drawable likeDrawable;
    private Drawable unlikeDrawable;
    private boolean liked;
    private OnLikeListener listener;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setLikeDrawable(Drawable drawable) {
        likeDrawable = drawable;
        refresh();
    }

    public void setUnlikeDrawable(Drawable drawable) {
        unlikeDrawable = drawable;
        refresh();
    }

    public void setOnLikeListener(OnLikeListener listener) {
        this.listener = listener;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
        refresh();
    }

    @Override
    public void onClick(View v) {
        liked = !liked;
        refresh();
        if (listener != null) {
            if (liked) {
                listener.liked(this);
            } else {
                listener.unLiked(this);
            }
        }
    }

    private void refresh() {
        Drawable drawable = liked ? likeDrawable : unlikeDrawable;
        if (drawable != null) {
            setImageDrawable(drawable);
        }
    }
}
