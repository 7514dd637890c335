/*
 * Full-area overlay that shows either a loading block or a hint block with an image, a description
 * and a button, and hides the other. The constructor inflates the layout, reads optional styling
 * attributes, starts the logo animation and then hides both blocks, so nothing appears until
 * showLoadingState, showErrorState or showEmptyState runs. When callers pass empty values, text
 * falls back to string resources, partly chosen by network state. Clicks set through
 * setOnClickListener go to the hint button.
 */
package com.fentedex.news.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.news.ArticleListContract.EmojiconStyleable;
import com.fentedex.news.util.NetworkUtils;
import com.transsnet.news.more.R;

public class LoadingView extends FrameLayout {

    private View hintContainer;
    private View loadingContainer;

    /**
     * Defaults to true when the attribute is absent. When false, the hint image is removed and
     * showErrorState no longer changes it.
     */
    private boolean showHintIcon = true;

    private ImageView hintImage;
    private TextView hintDesc;
    private TextView hintButton;

    private LoadingImage loadingProgress;
    private TextView loadingHint;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.loading_view_default, this);

        // The overlay is clickable so taps on it are consumed instead of reaching views below.
        setClickable(true);
        hintContainer = findViewById(R.id.hint_container);
        loadingContainer = findViewById(R.id.loading_container);

        hintImage = hintContainer.findViewById(R.id.hint_img);
        hintDesc = hintContainer.findViewById(R.id.hint_desc);
        hintButton = hintContainer.findViewById(R.id.hint_btn);

        loadingProgress = loadingContainer.findViewById(R.id.loading_progress);
        loadingProgress.restartAnimation();
        loadingHint = loadingContainer.findViewById(R.id.loading_hint);

        // With a null AttributeSet, every read below returns its default.
        TypedArray typedArray = getContext().getTheme()
                .obtainStyledAttributes(attrs, EmojiconStyleable.LoadingView, 0, 0);

        // Zero means "unset" for every size and colour here, so the layout's own values stay in
        // place. A colour attribute equal to 0, which is fully transparent, is ignored as well.
        float hintDescSize = 0;
        float hintBtnSize = 0;
        float loadingHintSize = 0;
        int hintDescColor = 0;
        int hintBtnColor = 0;
        Drawable hintBtnBgDrawable = null;
        int loadingImgColor = 0;
        int loadingHintColor = 0;

        try {
            showHintIcon = typedArray.getBoolean(R.styleable.LoadingView_lv1_show_hint_icon, showHintIcon);
            hintDescSize = typedArray.getDimension(R.styleable.LoadingView_lv6_hint_desc_size, 0f);
            hintDescColor = typedArray.getColor(R.styleable.LoadingView_lv5_hint_desc_color, 0);
            hintBtnSize = typedArray.getDimension(R.styleable.LoadingView_lv4_hint_btn_text_size, 0f);
            hintBtnColor = typedArray.getColor(R.styleable.LoadingView_lv3_hint_btn_text_color, 0);
            hintBtnBgDrawable = typedArray.getDrawable(R.styleable.LoadingView_lv2_hint_btn_background);
            loadingImgColor = typedArray.getColor(R.styleable.LoadingView_lv9_loading_image_tint, 0);
            loadingHintSize = typedArray.getDimension(R.styleable.LoadingView_lv8_loading_hint_size, 0f);
            loadingHintColor = typedArray.getColor(R.styleable.LoadingView_lv7_loading_hint_color, 0);
        } finally {
            // release TypedArray so that it can be reused.
            typedArray.recycle();
        }
        if (showHintIcon) {
            hintImage.setVisibility(VISIBLE);
        } else {
            hintImage.setVisibility(GONE);
        }
        if (hintDescSize != 0) {
            hintDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintDescSize);
        }
        if (hintDescColor != 0) {
            hintDesc.setTextColor(hintDescColor);
        }
        if (hintBtnSize != 0) {
            hintButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintBtnSize);
        }
        if (hintBtnColor != 0) {
            hintButton.setTextColor(hintBtnColor);
        }
        if (hintBtnBgDrawable != null) {
            hintButton.setBackground(hintBtnBgDrawable);
        }

        if (loadingImgColor != 0) {
            // ImageView.setColorFilter(int) tints in SRC_ATOP mode, recolouring the logo's opaque
            // pixels.
            loadingProgress.setColorFilter(loadingImgColor);
        }
        if (loadingHintSize != 0) {
            loadingHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, loadingHintSize);
        }
        if (loadingHintColor != 0) {
            loadingHint.setTextColor(loadingHintColor);
        }

        // Both blocks start hidden; the root's own visibility is left as it is.
        hintContainer.setVisibility(GONE);
        loadingContainer.setVisibility(GONE);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE. showErrorState and showEmptyState do not reset it.
     */
    public void setHintBtnVisibility(int visibility) {
        hintButton.setVisibility(visibility);
    }

    /**
     * Chooses defaults from connectivity. With imgId 0, a connected device shows oops and an
     * offline one shows net_error. Empty tips give article_wrong or no_connectivity in the same
     * way, and an empty button title gives retry.
     */
    public final void showErrorState(@DrawableRes int imgId, String tips, String btnTitle) {
        setVisibility(VISIBLE);
        hintContainer.setVisibility(VISIBLE);
        loadingContainer.setVisibility(GONE);

        // Connectivity is checked once so the image and the text agree.
        final boolean connected = NetworkUtils.isNetworkConnected(getContext());

        if (showHintIcon) {
            hintImage.setImageResource(imgId == 0 ? (connected ? R.drawable.oops : R.drawable.net_error) : imgId);
        }
        if (!TextUtils.isEmpty(tips)) {
            hintDesc.setText(tips);
        } else {
            hintDesc.setText(connected ? R.string.article_wrong : R.string.no_connectivity);
        }
        if (!TextUtils.isEmpty(btnTitle)) {
            hintButton.setText(btnTitle);
        } else {
            hintButton.setText(getContext().getString(R.string.retry));
        }
    }

    /**
     * Empty tips show the generic loading string.
     */
    public final void showLoadingState(String tips) {
        setVisibility(VISIBLE);
        loadingContainer.setVisibility(VISIBLE);
        hintContainer.setVisibility(GONE);
        if (!TextUtils.isEmpty(tips)) {
            loadingHint.setText(tips);
        } else {
            loadingHint.setText(getContext().getString(R.string.loading));
        }
    }

    /**
     * Leaves the hint image as the layout or an earlier showErrorState set it.
     */
    public final void showEmptyState(String desc, String btn) {
        setVisibility(VISIBLE);
        hintContainer.setVisibility(VISIBLE);
        loadingContainer.setVisibility(GONE);
        if (!TextUtils.isEmpty(desc)) {
            hintDesc.setText(desc);
        } else {
            hintDesc.setText(getContext().getString(R.string.no_related_content));
        }
        if (!TextUtils.isEmpty(btn)) {
            hintButton.setText(btn);
        } else {
            hintButton.setText(getContext().getString(R.string.retry));
        }
    }

    /**
     * Only switches to GONE; each show method sets the view back to VISIBLE.
     */
    public final void hide() {
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
        }
    }

    /**
     * Routes clicks to the hint button so only the button retries; the overlay stays clickable
     * without a listener of its own.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        hintButton.setOnClickListener(l);
    }
}
