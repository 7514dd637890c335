/*
 * A pull-to-refresh header that shows a title and a GeneralHintView, with both updated through the
 * base-class callbacks. During a pull, the hint fades in and is scaled by the pull progress. Once
 * loading has started or a finish has happened, the refreshing and finished flags freeze it. reset
 * restores the static logo and clears both flags, so the next pull is handled again.
 */
package com.fentedex.news.widget.pullrefreshlayout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.view.View;
import android.widget.TextView;

import com.transsnet.news.more.R;

public final class PullRefreshHeaderView extends PullRefreshHeaderBase {

    protected TextView titleView;

    private GeneralHintView hintView;
    /**
     * Set by onFinish and showLoading respectively; only reset clears them.
     */
    private boolean finished;
    private boolean refreshing;

    public PullRefreshHeaderView(Context context) {
        super(context);
    }

    @Override
    protected final void onDetachedFromWindow() {
        // Stops any running fade and leaves the hint hidden when the header leaves the window.
        super.onDetachedFromWindow();
        hintView.fadeOut();
        hintView.clearAnimation();
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.general_news_header;
    }

    @Override
    protected final void bindViews() {
        titleView = findViewById(R.id.header_title);
        hintView = findViewById(R.id.header_img);
    }

    /**
     * Scales the hint by the absolute value of progress. For example, progress -0.5 fades a hidden
     * hint in and scales it to 0.5. A progress of 0.1 fades a visible hint out. A progress of 1.2
     * restores the scale to 1 and leaves visibility as it is.
     */
    @Override
    public final void onPull(final float progress) {
        super.onPull(progress);
        // After loading starts or finishes, pulls no longer touch the hint until reset.
        if (finished || refreshing) {
            return;
        }
        float scale = Math.abs(progress);
        if (scale <= 0.2 || scale >= 1.0f) {
            if (scale <= 0.2 && hintView.getVisibility() == View.VISIBLE) {
                hintView.fadeOut();
                return;
            } else if (hintView.getScaleX() != 1.0f) {
                hintView.setScaleX(1.0f);
                hintView.setScaleY(1.0f);
            }
            return;
        }
        if (hintView.getVisibility() != View.VISIBLE) {
            hintView.fadeIn();
        }
        if (scale >= 1.0f) {
            return;
        }

        hintView.setScaleX(scale);
        hintView.setScaleY(scale);
    }

    @Override
    public final void showReleaseHint() {
        super.showReleaseHint();
        titleView.setText(getContext().getString(R.string.release_to_refresh));
    }


    @Override
    public final void showPullHint() {
        super.showPullHint();
        titleView.setText(getContext().getString(R.string.pull_down_to_refresh));
    }

    @Override
    public final void showLoading() {
        super.showLoading();
        refreshing = true;
        titleView.setText(getContext().getString(R.string.loading_more_news));
        // Switches the hint from its static image to the animated indicator.
        hintView.showLoading();
    }

    @Override
    public final void onFinish(boolean success) {
        super.onFinish(success);
        titleView.setText(R.string.loading_finish);
        // Sets finished so that later pulls leave the hidden hint alone.
        hintView.setVisibility(View.GONE);
        finished = true;
        hintView.fadeOut();
    }

    @Override
    public final void reset() {
        super.reset();
        titleView.setText(getContext().getString(R.string.pull_down_to_refresh));
        // Restores the static-image state by hand: the image is visible with the logo drawable and
        // the loading indicator is gone.
        GeneralHintView header = hintView;
        Drawable logoDrawable = AppCompatResources.getDrawable(getContext(), R.drawable.loading_logo);
        header.setVisibility(View.VISIBLE);
        header.image.setVisibility(View.VISIBLE);
        header.loadingImage.setVisibility(View.GONE);
        header.image.setImageDrawable(logoDrawable);
        finished = false;
        refreshing = false;
    }
}
