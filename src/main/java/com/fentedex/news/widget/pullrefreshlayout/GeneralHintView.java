/*
 * A small overlay that shows either a static image or an animated loading indicator, both inflated
 * from one layout. It also offers fade-in and fade-out helpers that toggle its own visibility. The
 * header and footer views reach into its image and loadingImage fields directly to switch between
 * the two states.
 */
package com.fentedex.news.widget.pullrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fentedex.news.widget.LoadingImage;
import com.transsnet.news.more.R;

public class GeneralHintView extends FrameLayout {

    ImageView image;
    LoadingImage loadingImage;

    public GeneralHintView(Context context) {
        this(context, null);
    }

    public GeneralHintView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors chain here. Inflation must come first because both lookups below
     * depend on the inflated layout.
     */
    public GeneralHintView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(getContext()).inflate(R.layout.general_hint_view, this);
        image = findViewById(R.id.hint_img);
        loadingImage = findViewById(R.id.loading_bar);
    }

    /**
     * Hides the static image and restarts the indicator's animation before showing it, so each
     * call starts the animation from its beginning.
     */
    public final void showLoading() {
        setVisibility(View.VISIBLE);
        image.setVisibility(View.GONE);
        loadingImage.restartAnimation();
        loadingImage.setVisibility(View.VISIBLE);
    }

    /**
     * The animation is started before the visibility change; with the view already VISIBLE, only
     * the animation runs.
     */
    public final void fadeIn() {
        startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
        setVisibility(View.VISIBLE);

    }

    /**
     * Visibility becomes GONE at once, while the fade-out animation still plays on the view.
     */
    public final void fadeOut() {
        startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
        setVisibility(View.GONE);
    }
}
