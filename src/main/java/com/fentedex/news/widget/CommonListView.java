/*
 * Row widget with a left icon, a text, a right icon, a "new" marker and a progress bar, configured
 * from XML attributes and later through setters. The constructor reads the icon and text resource
 * ids and a left icon size, using -1 to mean an attribute was absent, and applies only those that
 * are given. The right-image setters hide the right icon for a null drawable or id -1. Otherwise
 * they show the icon and hide the progress bar.
 */
package com.fentedex.news.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentedex.news.ArticleListContract.EmojiconStyleable;
import com.transsnet.news.more.R;

public class CommonListView extends RelativeLayout {

    private ImageView leftIcon;
    private ImageView rightIcon;
    private TextView contentText;
    private ImageView newsIcon;
    private ProgressBar progressBar;

    public CommonListView(Context context) {
        this(context, null);
    }

    public CommonListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private int leftIconRes;
    private int rightIconRes;
    private final int contentTextRes;
    private float iconSize;

    public CommonListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The attribute array comes from EmojiconStyleable.common_list_view while the indices come
        // from R.styleable. The TypedArray is recycled right after the last read.
        TypedArray ta = context.obtainStyledAttributes(attrs, EmojiconStyleable.common_list_view);
        leftIconRes = ta.getResourceId(R.styleable.common_list_view_clv_left_icon, -1);
        rightIconRes = ta.getResourceId(R.styleable.common_list_view_clv_right_icon, -1);
        contentTextRes = ta.getResourceId(R.styleable.common_list_view_clv_content, -1);
        // 0 when unset, which leaves the layout's own size in place.
        iconSize = ta.getDimension(R.styleable.common_list_view_clv_left_icon_size, 0);
        ta.recycle();

        LayoutInflater.from(context).inflate(R.layout.layout_common_list, this);
        leftIcon = findViewById(R.id.left_icon);
        if (leftIconRes != -1) {
            ViewGroup.LayoutParams layoutParams = leftIcon.getLayoutParams();
            // A positive size makes the left icon a square of that many pixels, truncated to int
            // (36.6 becomes 36), and stretches the image to fill it.
            if (iconSize > 0) {
                layoutParams.width = (int) iconSize;
                layoutParams.height = (int) iconSize;
                leftIcon.setLayoutParams(layoutParams);
                leftIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            leftIcon.setImageResource(leftIconRes);
        }

        rightIcon = findViewById(R.id.right_icon);
        if (rightIconRes != -1) {
            rightIcon.setImageResource(rightIconRes);
        }

        contentText = findViewById(R.id.content_text);
        if (contentTextRes != -1) {
            contentText.setText(contentTextRes);
        }

        newsIcon = findViewById(R.id.new_icon);
        progressBar = findViewById(R.id.common_progress_bar);
    }


    public void setContentText(String textCn) {
        contentText.setText(textCn);
    }

    public void setNewsVisible(boolean visibility) {
        newsIcon.setVisibility(visibility ? VISIBLE : GONE);
    }

    public void setLeftImg(Drawable drawable) {
        leftIcon.setImageDrawable(drawable);
    }

    public void setLeftImg(int id) {
        leftIcon.setImageResource(id);
    }

    /**
     * The progress bar is hidden whenever an image is shown. A null drawable hides the icon but
     * leaves the progress bar as it is.
     */
    public void setRightImg(Drawable img) {
        if (img == null) {
            rightIcon.setVisibility(GONE);
        } else {
            rightIcon.setImageDrawable(img);
            rightIcon.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);
        }
    }

    /**
     * -1 is the same absent marker that the constructor uses.
     */
    public void setRightImg(int id) {
        if (id == -1) {
            rightIcon.setVisibility(GONE);
        } else {
            rightIcon.setImageResource(id);
            rightIcon.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);
        }
    }
}
