/*
 * onInterceptTouchEvent watches a gesture and starts a drag when the target cannot scroll further.
 * onTouchEvent then moves the content by half the finger travel through moveTo. moveTo translates
 * the target and header and reports progress to the header and footer. On release, onRelease picks
 * a refresh, a load or a spring-back, and animateToOffset carries that out. The shared
 * RefreshAnimatorListener turns its trigger flags into the refreshing state and the listener calls
 * at the animation's start and end. moveDistance, the touchHelper fields and those flags are the
 * state shared by all paths.
 */
package com.fentedex.news.widget.pullrefreshlayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Pull down to refresh and pull up to load more around one scrolling child (the target). The
 * header sits above the target and moves with it; the footer lays itself out from
 * getMoveDistance(). A pull past the trigger distance starts a refresh (the header then rests at
 * refreshOffset) or a load; a shorter pull springs back and cancels. finishRefresh ends either.
 */
public class PullRefreshLayout extends ViewGroup {

    /**
     * Duration in milliseconds of every offset animation: refresh, load, spring-back and finish.
     */
    private static final int ANIMATION_DURATION = 300;
    /**
     * The content moves half as far as the finger; a 40px finger move shifts it by 20px.
     */
    private static final float DRAG_RATE = 0.5f;

    /** Set while a refresh started from code (autoRefresh) is on its way. */
    public boolean autoRefreshing;
    /**
     * One listener instance serves every animator, so its trigger flags survive from one animation
     * to the next.
     */
    public final RefreshAnimatorListener animatorListener = new RefreshAnimatorListener();
    /**
     * Replaced by each call to animateToOffset; null until the first animation.
     */
    public ValueAnimator animator;
    /** Where the header rests while refreshing: its height once measured. */
    public int refreshOffset;

    /**
     * Holds the pointer id, the down and last coordinates, the touch slop and the dragging and
     * moving flags that the intercept and touch handlers share.
     */
    final PullRefreshTouchHelper touchHelper;
    /**
     * False by default, so a pull up is ignored until setLoadMoreEnable(true) is called.
     */
    boolean loadMoreEnabled;

    private View targetView;
    private View headerView;
    private View footerView;
    private OnRefreshListener refreshListener;
    /**
     * The current translation of the content: positive while the header shows, negative while the
     * footer shows, 0 at rest.
     */
    private int moveDistance;
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * Remembers which hint was sent last, so each crossing of the trigger distance sends exactly
     * one hint.
     */
    private boolean releaseHintShown;
    /**
     * Fixed when a drag starts and used to clamp every later move of that drag to the same side.
     */
    private boolean pullingDown;
    /**
     * Pull distance needed to start a refresh; header measurement overwrites it.
     */
    private int refreshTriggerDistance;
    /**
     * Pull-up distance needed to start a load, and also where the content rests while loading.
     */
    private int loadTriggerDistance;
    /**
     * Read only inside setFooterView, so it must be set before the footer is added.
     */
    private boolean footerFront;
    private int footerShowGravity;
    /**
     * Used for animations to a nonzero offset; overScrollInterpolator is used for every return to
     * 0.
     */
    private Interpolator mainInterpolator = new DecelerateInterpolator();
    private Interpolator overScrollInterpolator = new DecelerateInterpolator();

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Created before anything else, because the touch handlers read its fields on every event.
        touchHelper = new PullRefreshTouchHelper(this, context);
        float density = getResources().getDisplayMetrics().density;
        // Defaults are 60dp for the refresh offset and trigger and 30dp for the load trigger. At
        // density 2 that gives 120px and 60px, until onMeasure replaces the first two with the
        // header's height.
        refreshOffset = (int) (60 * density);
        refreshTriggerDistance = refreshOffset;
        loadTriggerDistance = (int) (30 * density);
    }

    // ---- configuration ----

    public void setHeaderView(View header) {
        // The old header is removed first, so the layout holds at most one header child.
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = header;
        // Default params give full width and content height; onMeasure measures the header AT_MOST
        // the layout height.
        if (header.getLayoutParams() == null) {
            header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        addView(header);
    }

    public void setFooterView(View footer) {
        if (footerView != null) {
            removeView(footerView);
        }
        footerView = footer;
        if (footer.getLayoutParams() == null) {
            // By default the footer gets the whole area of the layout, the same box as the target.
            footer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // A front footer is drawn over the target, otherwise under it.
        addView(footer, footerFront ? -1 : 0);
    }

    /**
     * May be null; every call site checks for null before calling it.
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * Takes effect only for a footer added after this call.
     */
    public void setFooterFront(boolean footerFront) {
        this.footerFront = footerFront;
    }

    public void setLoadMoreEnable(boolean enable) {
        this.loadMoreEnabled = enable;
    }

    public void setFooterShowGravity(int gravity) {
        this.footerShowGravity = gravity;
    }

    public void setAnimationMainInterpolator(Interpolator interpolator) {
        this.mainInterpolator = interpolator;
    }

    public void setAnimationOverScrollInterpolator(Interpolator interpolator) {
        this.overScrollInterpolator = interpolator;
    }

    /**
     * Unlike the refresh trigger, this value is not overwritten by measurement.
     */
    public void setLoadTriggerDistance(int distance) {
        this.loadTriggerDistance = distance;
    }

    // ---- state ----

    public View getTargetView() {
        // Picks the first child that is neither header nor footer and caches it. It stays null,
        // and is looked up again, while no such child exists.
        if (targetView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != headerView && child != footerView) {
                    targetView = child;
                    break;
                }
            }
        }
        return targetView;
    }

    /**
     * A refresh needs both a header and an enabled layout; load-more only checks loadMoreEnabled.
     */
    public boolean isRefreshEnabled() {
        return headerView != null && isEnabled();
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /** True while a finger drags the content or an animation moves it. */
    public boolean isMoving() {
        return touchHelper.isMoving || (animator != null && animator.isRunning());
    }

    /**
     * Negative while pulled up; a Footer reads it to place itself, since moveTo does not translate
     * the footer.
     */
    public int getMoveDistance() {
        return moveDistance;
    }

    // ---- refresh from code ----

    /**
     * Moves the header to its refresh position and calls onRefresh when it gets there; does
     * nothing while a refresh or a load runs, or without a header.
     */
    public void autoRefresh() {
        // Skipped without a header, while disabled, or while a refresh or load already runs.
        if (isRefreshEnabled() && !refreshing && !loadingMore) {
            autoRefreshing = true;
            animatorListener.triggerRefresh = true;
            // Runs the start hook at once, so refreshing is set and the header shows loading right
            // away. The new animation's own start then finds refreshing set and does nothing more.
            if (animator != null && animator.isRunning()) {
                animatorListener.onAnimationStart(null);
            }
            // When this animation ends, triggerRefresh makes the listener call onRefresh.
            animateToOffset(refreshOffset);
        }
    }

    /**
     * startRefresh and showRefreshing both do exactly what autoRefresh does; hideRefreshing does
     * what finishRefresh does.
     */
    public void startRefresh() {
        autoRefresh();
    }

    public void showRefreshing() {
        autoRefresh();
    }

    public void hideRefreshing() {
        finishRefresh();
    }

    /**
     * Ends a refresh or a load: the header or footer shows it is done and the content slides back.
     */
    public void finishRefresh() {
        // A refresh is ended first; with neither a refresh nor a load running, nothing happens.
        if (refreshing) {
            refreshing = false;
            autoRefreshing = false;
            // Clearing the trigger matters when finishRefresh comes before the header reached
            // refreshOffset. The return animation then ends through the reset path, and onRefresh
            // is not called.
            animatorListener.triggerRefresh = false;
            if (headerView instanceof PullListener) {
                ((PullListener) headerView).onFinish(true);
            }
            // Makes the end of the return animation call reset on the header and the footer, once
            // the content is back at 0.
            animatorListener.resetWhenDone = true;
            animateToOffset(0);
        } else if (loadingMore) {
            loadingMore = false;
            if (footerView instanceof PullListener) {
                ((PullListener) footerView).onFinish(true);
            }
            animatorListener.resetWhenDone = true;
            animateToOffset(0);
        }
    }

    /**
     * Animates the content to the given offset (positive: header showing, negative: footer).
     */
    public void animateToOffset(int offset) {
        if (animator != null && animator.isRunning()) {
            // The listener carries the pending triggers over to the new animation.
            animator.removeListener(animatorListener);
            // cancel() would call onAnimationEnd; because the listener was removed just before,
            // that call cannot fire a trigger early.
            animator.cancel();
        }
        // Starts from the current moveDistance, so the motion continues from wherever a drag or an
        // earlier animation stopped.
        animator = ValueAnimator.ofInt(moveDistance, offset);
        animator.setDuration(ANIMATION_DURATION);
        // Returns to 0 use the over-scroll interpolator; moves to the refresh or load position use
        // the main one.
        animator.setInterpolator(offset == 0 ? overScrollInterpolator : mainInterpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Every frame goes through moveTo, so the header and footer get the same progress
                // callbacks during animations as during a drag.
                moveTo((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(animatorListener);
        // start() calls the listener's onAnimationStart right away; this is where a pending
        // refresh sets refreshing.
        animator.start();
    }

    // ---- moving ----

    void moveTo(int distance) {
        // The target and header move by the same amount; the header is laid out just above the top
        // edge, so it slides into view as the target moves down.
        moveDistance = distance;
        View target = getTargetView();
        if (target != null) {
            target.setTranslationY(distance);
        }
        if (headerView != null) {
            headerView.setTranslationY(distance);
            // Progress is relative to the trigger: with a 120px trigger, a distance of 60 gives
            // 0.5 and 150 gives 1.25.
            if (distance >= 0 && headerView instanceof PullListener) {
                ((PullListener) headerView).onPull(distance / (float) refreshTriggerDistance);
            }
        }
        // Footer progress is negative: -30 with a 60px load trigger gives -0.5. At exactly 0 both
        // the header and the footer receive onPull(0).
        if (distance <= 0 && footerView instanceof PullListener) {
            ((PullListener) footerView).onPull(distance / (float) loadTriggerDistance);
        }
    }

    private boolean canTargetScroll(int direction) {
        View target = getTargetView();
        // Direction -1 asks whether the target can still scroll toward its top, and 1 toward its
        // bottom.
        return target != null && target.canScrollVertically(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a refresh or load runs, nothing is intercepted, so children get every touch until
        // finishRefresh.
        if (!isEnabled() || getTargetView() == null || refreshing || loadingMore) {
            return false;
        }
        int y = (int) ev.getY();
        int x = (int) ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only the first pointer's id is stored; coordinates come from getX/getY, which
                // read the first pointer.
                touchHelper.activePointerId = ev.getPointerId(0);
                touchHelper.downY = touchHelper.lastY = y;
                touchHelper.downX = touchHelper.lastX = x;
                touchHelper.isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int dy = y - touchHelper.downY;
                int dx = x - touchHelper.downX;
                // A drag starts once vertical travel exceeds the slop and beats horizontal travel.
                // With a slop of 16, dy 20 and dx 5 starts a drag, while dy 20 and dx 25 does not.
                if (!touchHelper.isDragging && Math.abs(dy) > touchHelper.touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    // A pull down needs the target scrolled to its top; a pull up needs load-more
                    // enabled and the target at its bottom.
                    if (dy > 0 && isRefreshEnabled() && !canTargetScroll(-1)) {
                        startDrag(y);
                    } else if (dy < 0 && loadMoreEnabled && !canTargetScroll(1)) {
                        startDrag(y);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchHelper.isDragging = false;
                break;
            default:
                break;
        }
        // Returning true takes the gesture from the child, which then receives ACTION_CANCEL.
        return touchHelper.isDragging;
    }

    private void startDrag(int y) {
        touchHelper.isDragging = true;
        touchHelper.isMoving = true;
        // Resetting lastY to the current y keeps the first move from jumping by the slop distance.
        touchHelper.lastY = y;
        pullingDown = y > touchHelper.downY;
        releaseHintShown = false;
        // A finger can catch the content during an animation; the listener is removed before
        // cancel so that cancel fires no trigger.
        if (animator != null && animator.isRunning()) {
            animator.removeListener(animatorListener);
            animator.cancel();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        if (!touchHelper.isDragging) {
            // A gesture no child took: keep watching it, so a pull can still start.
            onInterceptTouchEvent(ev);
            if (!touchHelper.isDragging) {
                return true;
            }
        }
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The step is measured from the previous event, not from the down point.
                int offset = y - touchHelper.lastY;
                touchHelper.lastY = y;
                touchHelper.updateDirection(offset);
                // Example: at moveDistance 40, a 30px finger move gives 40 + 15 = 55.
                int distance = moveDistance + (int) (offset * DRAG_RATE);
                // A pull stays on the side it started on.
                if (pullingDown) {
                    // A drag started downward can move back to 0 but not below it; a drag started
                    // upward cannot go above 0.
                    distance = Math.max(0, distance);
                } else {
                    distance = Math.min(0, distance);
                }
                moveTo(distance);
                // Runs after moveTo, so the hint is based on the new distance.
                updateHint();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchHelper.isDragging = false;
                touchHelper.isMoving = false;
                onRelease();
                break;
            default:
                break;
        }
        return true;
    }

    private void updateHint() {
        // At exactly 0 the header is asked.
        PullListener listener = moveDistance >= 0 ? asListener(headerView) : asListener(footerView);
        if (listener == null) {
            return;
        }
        // With a 120px trigger, 119 is not past and 120 is; pull-ups compare the absolute distance
        // with loadTriggerDistance.
        boolean past = moveDistance >= 0
                ? moveDistance >= refreshTriggerDistance
                : -moveDistance >= loadTriggerDistance;
        if (past && !releaseHintShown) {
            releaseHintShown = true;
            listener.showReleaseHint();
        } else if (!past && releaseHintShown) {
            releaseHintShown = false;
            listener.showPullHint();
        }
    }

    private static PullListener asListener(View view) {
        return view instanceof PullListener ? (PullListener) view : null;
    }

    /**
     * A finger let go: refresh, load more, or spring back and report the cancel.
     */
    private void onRelease() {
        // A pull past the trigger animates back to refreshOffset, for example from 200 to 120.
        // That animation's start marks refreshing and its end calls onRefresh.
        if (moveDistance >= refreshTriggerDistance && isRefreshEnabled()) {
            animatorListener.triggerRefresh = true;
            animateToOffset(refreshOffset);
        } else if (-moveDistance >= loadTriggerDistance && loadMoreEnabled) {
            loadingMore = true;
            if (footerView instanceof PullListener) {
                ((PullListener) footerView).showLoading();
            }
            animatorListener.triggerLoadMore = true;
            animateToOffset(-loadTriggerDistance);
        } else if (moveDistance != 0) {
            boolean pulledHeader = moveDistance > 0;
            animatorListener.resetWhenDone = true;
            animateToOffset(0);
            if (pulledHeader && refreshListener != null) {
                refreshListener.onRefreshCancel();
            }
        }
    }

    // ---- measure and layout ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sets this layout's own size first; the children are then measured to the size inside the
        // padding.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        View target = getTargetView();
        if (target != null) {
            // The target always fills the area inside the padding exactly.
            target.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        if (headerView != null) {
            // AT_MOST lets the header take its content height, capped at the layout's height.
            headerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            int headerHeight = headerView.getMeasuredHeight();
            // A measured height replaces both the resting offset and the trigger. A 150px header
            // triggers and rests at 150; a height of 0 keeps the previous values.
            if (headerHeight > 0) {
                refreshOffset = headerHeight;
                refreshTriggerDistance = headerHeight;
            }
        }
        if (footerView != null) {
            // The footer is measured to the same exact size as the target.
            footerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        View target = getTargetView();
        if (target != null) {
            // Children are laid out ignoring l, t, r and b; all positions start at the padding
            // corner.
            target.layout(left, top, left + target.getMeasuredWidth(), top + target.getMeasuredHeight());
        }
        if (headerView != null) {
            int headerHeight = headerView.getMeasuredHeight();
            // The header ends at the top edge, so it is hidden above the target until translated
            // down.
            headerView.layout(left, top - headerHeight, left + headerView.getMeasuredWidth(), top);
        }
        if (footerView != null) {
            // The footer shares the target's box; its drawing order relative to the target comes
            // from setFooterView.
            footerView.layout(left, top, left + footerView.getMeasuredWidth(), top + footerView.getMeasuredHeight());
        }
    }

    /**
     * Drives the refresh and load triggers from the header animation: the header shows loading
     * when it starts moving to its refresh position, and the listener is called when it arrives.
     */
    public final class RefreshAnimatorListener extends AnimatorListenerAdapter {
        /**
         * Public so autoRefresh and onRelease can arm a refresh before the animation starts.
         */
        public boolean triggerRefresh;
        boolean triggerLoadMore;
        boolean resetWhenDone;

        @Override
        public void onAnimationStart(Animator animation) {
            // The refreshing state is entered only once. resetWhenDone is cleared so a reset armed
            // by an earlier spring-back cannot fire at the end of this refresh.
            if (triggerRefresh && !refreshing) {
                refreshing = true;
                resetWhenDone = false;
                if (headerView instanceof PullListener) {
                    ((PullListener) headerView).showLoading();
                }
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // At most one action per animation end: a refresh first, then a load, then a reset.
            if (triggerRefresh) {
                triggerRefresh = false;
                autoRefreshing = false;
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            } else if (triggerLoadMore) {
                triggerLoadMore = false;
                if (refreshListener != null) {
                    refreshListener.onLoadMore();
                }
            } else if (resetWhenDone && moveDistance == 0) {
                resetWhenDone = false;
                PullListener header = asListener(headerView);
                if (header != null) {
                    header.reset();
                }
                PullListener footer = asListener(footerView);
                if (footer != null) {
                    footer.reset();
                }
            }
        }
    }

    /**
     * Told how far the content is pulled (progress 1 = the trigger distance; negative for a pull
     * up) and when to show each state.
     */
    public interface PullListener {
        void onPull(float progress);

        void showReleaseHint();

        void showPullHint();

        void showLoading();

        /**
         * finishRefresh is the only caller in this class and always passes true.
         */
        void onFinish(boolean success);

        /**
         * Called after a return animation armed with resetWhenDone ends at 0.
         */
        void reset();
    }

    /**
     * A load-more footer; it places itself from getMoveDistance().
     */
    public interface Footer extends PullListener {
    }

    /**
     * Told when a pull starts a refresh or a load, or is let go too early. Only onRefresh must be
     * written.
     */
    public abstract static class OnRefreshListener {
        /**
         * Called when the header reaches refreshOffset; the refresh then lasts until
         * finishRefresh.
         */
        public abstract void onRefresh();

        /**
         * Called when the footer reaches -loadTriggerDistance; loadingMore stays true until
         * finishRefresh.
         */
        public void onLoadMore() {
        }

        /**
         * Called at release time, while the content is still springing back.
         */
        public void onRefreshCancel() {
        }
    }
}
