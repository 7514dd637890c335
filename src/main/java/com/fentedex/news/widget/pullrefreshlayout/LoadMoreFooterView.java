/*
 * A load-more footer that configures the refresh layout it belongs to and places itself just below
 * the scrolled content. Once the view is posted, it hooks scroll listeners on the target so that
 * updateTranslation re-runs on every scroll, except while the layout is moving. The layout drives
 * it through the Footer callbacks: onPull and showLoading show the hint and the loading text,
 * onFinish shows the finished text and hides the hint. The hintFadedIn flag stops the fade-in from
 * replaying on every pull.
 */
package com.fentedex.news.widget.pullrefreshlayout;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.news.player.util.DisplayUtils;
import com.transsnet.news.more.R;

public final class LoadMoreFooterView extends FrameLayout implements PullRefreshLayout.Footer {

    private ObjectAnimator animator;
    private PullRefreshLayout refreshLayout;

    private TextView titleView;
    private GeneralHintView hintView;
    /**
     * Is true between a fade-in and the next fade-out; it is cleared in onFinish and
     * onDetachedFromWindow.
     */
    private boolean hintFadedIn;

    /**
     * The refresh layout must be non-null, because the constructor calls its setters right away.
     */
    public LoadMoreFooterView(@NonNull Context context, PullRefreshLayout refreshLayout) {
        super(context);
        this.refreshLayout = refreshLayout;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        refreshLayout.setFooterFront(true);
        refreshLayout.setLoadMoreEnable(true);
        refreshLayout.setFooterShowGravity(3);

        setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
        LayoutInflater.from(getContext()).inflate(R.layout.general_news_footer, this, true);

        titleView = findViewById(R.id.header_title);
        hintView = findViewById(R.id.header_img);
        // The hint starts in loading mode, with its indicator showing instead of its static image.
        hintView.showLoading();

        this.refreshLayout.setAnimationMainInterpolator(new OverScrollInterpolator());
        this.refreshLayout.setAnimationOverScrollInterpolator(new LinearInterpolator());


        // Deferred with post so the refresh layout has a target view by the time this runs. The
        // cast to ViewGroup below assumes that target is a ViewGroup.
        post(new Runnable() {
            @Override
            public void run() {
                View targetView = LoadMoreFooterView.this.refreshLayout.getTargetView();
                // Load is triggered after 30dp of pull, converted to pixels for the current
                // display.
                LoadMoreFooterView.this.refreshLayout.setLoadTriggerDistance(DisplayUtils.dpToPx(getContext(), 30.0F));
                targetView.setOverScrollMode(OVER_SCROLL_NEVER);
                ((ViewGroup) targetView).setClipToPadding(false);


                if (targetView instanceof NestedScrollView) {
                    NestedScrollView nestedScrollView = (NestedScrollView) targetView;
                    nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                            // Position updates are skipped while the layout is moving, presumably
                            // because the layout places the footer itself during that time.
                            if (LoadMoreFooterView.this.refreshLayout.isMoving()) return;
                            updateTranslation();
                        }
                    });
                } else if (targetView instanceof RecyclerView) {
                    RecyclerView recyclerView = (RecyclerView) targetView;
                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            if (LoadMoreFooterView.this.refreshLayout.isMoving()) return;
                            updateTranslation();
                        }
                    });
                }
                // Places the footer once right away, so its position is correct before the first
                // scroll event.
                updateTranslation();
            }
        });


    }

    /**
     * Sets the footer's Y translation from the target's state. For a NestedScrollView it uses
     * max(footer height, child height) - scrollY + moveDistance; for example, a child of 2000, a
     * footer of 1920, scrollY 500 and moveDistance -100 give 1400. For a RecyclerView it uses
     * footer height + moveDistance, plus an extra term taken only while refreshing or loading more
     * and when the last item's holder is bound.
     */
    private void updateTranslation() {
        View targetView = refreshLayout.getTargetView();
        if (targetView instanceof NestedScrollView) {
            final NestedScrollView nestedScrollView = (NestedScrollView) targetView;
            int childHeight = nestedScrollView.getChildAt(0).getHeight();
            // The footer's own height is the lower bound, so content shorter than the footer still
            // pushes it fully below.
            childHeight = Math.max(getHeight(), childHeight);
            setTranslationY(childHeight - targetView.getScrollY() + refreshLayout.getMoveDistance());
        } else if (refreshLayout.getTargetView() instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) targetView;
            float completeDis = 0;
            RecyclerView.ViewHolder viewHolder =
                    recyclerView.findViewHolderForAdapterPosition(recyclerView.getLayoutManager().getItemCount() - 1);
            // If the last item is not laid out, findViewHolderForAdapterPosition returns null and
            // completeDis stays at 0.
            if (viewHolder != null && (refreshLayout.isRefreshing() || refreshLayout.isLoadingMore())) {
                // Last item bottom minus target height; for example 2000 - 1920 = 80, which is
                // added to the translation.
                completeDis = viewHolder.itemView.getBottom() - refreshLayout.getTargetView().getHeight();
            }
            setTranslationY(getHeight() + refreshLayout.getMoveDistance() + completeDis);
        }
    }

    @Override
    public void showReleaseHint() {

    }

    @Override
    public void showPullHint() {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Resets the hint state, so a view that is attached again fades the hint in afresh.
        hintView.fadeOut();
        hintFadedIn = false;
        hintView.clearAnimation();
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    public void onPull(float progress) {
        // Each pull refreshes the loading text and then moves the footer to match the new move
        // distance.
        showLoading();
        updateTranslation();
        if (refreshLayout.touchHelper.direction != 1
                && refreshLayout.touchHelper.direction != -1
                && refreshLayout.loadMoreEnabled) {
            return;
        }
    }

    @Override
    public void showLoading() {
        if (refreshLayout.loadMoreEnabled) {
            // Fades in only on the first call since the last fade-out, which avoids restarting the
            // animation on every pull step.
            if (!hintFadedIn) {
                hintView.fadeIn();
                hintFadedIn = true;
            }
            // The title text is updated only while load-more is enabled.
            titleView.setText(getContext().getString(R.string.loading_more_news));
        }
    }

    @Override
    public void onFinish(boolean success) {
        if (refreshLayout.loadMoreEnabled) {
            titleView.setText(getContext().getString(R.string.loading_finish));
        }
        // The hint fades out whether or not load-more is enabled, which lets the next showLoading
        // fade it in again.
        hintView.fadeOut();
        hintFadedIn = false;
    }

    @Override
    public void reset() {
        // Checks state after a 250 ms delay and does nothing further if a refresh or load-more has
        // started again by then.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if ((refreshLayout.isRefreshing() || refreshLayout.isLoadingMore())) {
                    return;
                }
                refreshLayout.isMoving();
            }
        }, 250);
    }
}
