/*
 * Shows the followed-topics article feed in a pull-to-refresh RecyclerView and serves as the view
 * for a ChannelListPresenter, which is built together with the adapter in onCreateView. A receiver
 * registered in onCreate and unregistered in onDestroy passes local broadcasts on to the
 * presenter, or sets followChanged when the follow list changes. checkRefresh runs on resume and
 * when the fragment is unhidden. It chooses one of three paths: a refresh from the top when the
 * cached follow list has really changed, a full reload on the first showing after the view is
 * built, or an automatic refresh once the channel's stored time is 20 minutes old. The presenter
 * calls back into the banner, loading, error and bottom-refresh methods. The bottom-refresh button
 * is faded and scaled by two AnimatorSets that cancel each other.
 */
package com.fentedex.news.follow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.fentedex.news.activity.FollowExploreActivity;
import com.fentedex.news.adapter.ArticleListAdapter;
import com.fentedex.news.adapter.ChannelContract;
import com.fentedex.news.adapter.ChannelListPresenter;
import com.fentedex.news.base.BaseFragment;
import com.fentedex.news.base.GestureScrollListener;
import com.fentedex.news.base.NewsScrollListener;
import com.fentedex.news.data.ChannelItem;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.userdata.FollowCache;
import com.fentedex.news.util.DrawableUtils;
import com.fentedex.news.util.NetworkUtils;
import com.fentedex.news.util.StringFormatUtils;
import com.fentedex.news.util.ThreadUtils;
import com.fentedex.news.util.TimeAgoUtils;
import com.fentedex.news.widget.ArticleItemDecoration;
import com.fentedex.news.widget.CustomRecyclerView;
import com.fentedex.news.widget.LoadingViewNew;
import com.fentedex.news.widget.pullrefreshlayout.PullRefreshHeaderView;
import com.fentedex.news.widget.pullrefreshlayout.PullRefreshLayout;
import com.transsnet.news.more.R;

import java.util.ArrayList;
import java.util.List;

public final class FollowArticleListFragment extends BaseFragment implements
        ChannelContract.LoadingView2, GestureScrollListener.TouchCallback {

    private LoadingViewNew loadingView;
    private PullRefreshLayout refreshLayout;
    private CustomRecyclerView recyclerView;
    private ArticleListAdapter adapter;
    private View rootView;
    /**
     * Read from the "channel_id" argument and stays null if there are none; it keys the
     * ChannelItem refresh time and is handed to the presenter.
     */
    String channelId;
    private View bottomRefreshView;
    private ArticleActionReceiver actionReceiver;
    private TextView updateText;
    private View updateBackground;
    /**
     * Package-visible so that HideToastRunnable2 can hide it; both banner methods reuse this one
     * view.
     */
    View updateToast;
    /**
     * Set when the view is built; the next checkRefresh uses it up to run a single reloadData.
     */
    private boolean needsReload = false;
    /**
     * Reported to the contract through shouldRefresh and reset only through clearRefreshPending.
     */
    private boolean refreshPending;
    /**
     * Empty hook called after every onScrolled.
     */
    public static void onScrollUpdate() {
    }
    /**
     * The hide and show sets each cancel the other before starting, so only one drives
     * bottomRefreshView at a time.
     */
    private AnimatorSet hideAnimatorSet;
    private AnimatorSet showAnimatorSet;
    /**
     * Updated on every scroll from the layout manager.
     */
    int firstVisiblePosition;
    /**
     * Set by the follow-change broadcast; checkRefresh clears it only when the cached follows
     * differ from followLabels, so an unchanged list keeps it set.
     */
    private boolean followChanged = false;

    /**
     * Snapshot of the follow cache that checkRefresh compares against to detect a real change.
     */
    private List<FollowLabelData> followLabels = new ArrayList<>();
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments channelId stays null.
        if (getArguments() != null) {
            channelId = getArguments().getString("channel_id");
        }
        actionReceiver = new ArticleActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_pic_mode");
        filter.addAction("action_comment_numbers");
        filter.addAction("action_more_feed_back");
        filter.addAction("action_follow_change");
        // Registration happens only when attached; onDestroy unregisters under the same check.
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(actionReceiver, filter);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A hidden fragment skips the refresh check; onHiddenChanged runs it when the fragment is
        // shown again.
        if (isHidden()) {
            return;
        }
        checkRefresh();
        presenter.collapseRelated();
        // Retakes the baseline after checkRefresh, so later follow changes are measured against
        // what is now displayed.
        followLabels = FollowCache.loadFollowCache();
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            checkRefresh();
        } else {
            // Snapshot taken on hiding, so follow changes made elsewhere show up as a difference
            // when the fragment returns.
            followLabels = FollowCache.loadFollowCache();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    /**
     * Built in onCreateView, so methods that use it need the view to exist first.
     */
    ChannelContract.ChannelView presenter;

    /**
     * Ignored on fast repeat clicks or before the views exist. Otherwise it jumps to the top,
     * shows the refresh header and stamps the channel time, which restarts the 20-minute
     * auto-refresh window.
     */
    public final void refreshFromTop() {
        if (TimeAgoUtils.isFastClick()) {
            return;
        }
        if (recyclerView == null || refreshLayout == null) {
            return;
        }
        recyclerView.scrollToPosition(0);
        refreshLayout.showRefreshing();
        ChannelItem.setTime(channelId, System.currentTimeMillis());
    }

    public final void checkRefresh() {
        // The follow-change branch returns before the recyclerView null check; refreshFromTop
        // makes its own view check.
        if(followChanged) {
            List<FollowLabelData> curFollowLabels = FollowCache.loadFollowCache();
            if(!followLabels.equals(curFollowLabels)) {
                followChanged = false;
                // Re-reads the cache rather than reusing curFollowLabels; both came from
                // loadFollowCache.
                followLabels = FollowCache.loadFollowCache();
                refreshFromTop();
                return;
            }
        }
        if (recyclerView == null) {
            return;
        }
        // The reload is posted to the UI thread. The timestamp and flag are updated at once, so a
        // second checkRefresh before it runs does not reload twice.
        if (needsReload) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadData();
                }
            });
            ChannelItem.setTime(channelId, System.currentTimeMillis());
            needsReload = false;
            return;
        }
        // refresh automatically once the last refresh is 20 minutes old
        if (System.currentTimeMillis() - ChannelItem.getTime(channelId) >= 1200000L) {
            // Set before refreshFromTop, so shouldRefresh already reports true while the
            // refresh runs.
            refreshPending = true;
            refreshFromTop();
        }
    }

    /**
     * Delayed slide-up of the no-network banner. Cancelling it runs its end listener, which sets
     * the toast GONE, so both banner methods cancel it before making the toast visible.
     */
    private ObjectAnimator toastAnimator;

    /**
     * Shows the full loading view, asks the presenter to refresh and shows the pull header. It is
     * used for the first load, loading-view clicks and error retries.
     */
    public final void reloadData() {
        loadingView.showLoading();
        presenter.refresh();
        refreshLayout.showRefreshing();
    }

    @Override
    public final void showNewArticlesBar(boolean result, int articleNumber) {//show toast
        refreshLayout.hideRefreshing();
        if (articleNumber <= 0) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (!result || !NetworkUtils.isNetworkConnected(getActivity())) {
            return;
        }
        // showNoNetworkBanner removes the icon, so it is set again each time.
        Drawable drawable = DrawableUtils.tintDrawable(getActivity(), R.drawable.ic_check_white_24dp, Color.WHITE);
        updateText.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
        if (toastAnimator != null && toastAnimator.isStarted()) {
            toastAnimator.cancel();
        }
        // The banner animation may have left the toast shifted up; this resets it.
        updateToast.setTranslationY(0);
        updateText.setText(StringFormatUtils.formatString(getContext(), R.string.update_articles, articleNumber));
        updateToast.setVisibility(View.VISIBLE);
        updateBackground.setBackgroundResource(R.drawable.bg_new_artical_warning);
        updateBackground.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.update_bar_scale));
        updateToast.postDelayed(new HideToastRunnable2(this), 1500);
    }

    @Override
    public final void showNoNetworkBanner() {
        refreshLayout.hideRefreshing();
        if(getActivity() == null) {
            return;
        }
        if(toastAnimator != null && toastAnimator.isStarted()) {
            toastAnimator.cancel();
        }
        // Removes the check icon left by showNewArticlesBar.
        updateText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        updateText.setText(getString(R.string.no_network));
        updateBackground.setBackgroundColor(getResources().getColor(R.color.blue_grey));
        updateBackground.clearAnimation();
        updateToast.setTranslationY(0.0F);
        updateToast.setVisibility(View.VISIBLE);

        toastAnimator = ObjectAnimator.ofFloat(updateToast, "translationY", 0.0F, -updateToast.getMeasuredHeight());
        toastAnimator.addListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }

                    // Both end overloads hide the toast, so it ends GONE whichever overload the
                    // platform invokes.
                    @Override
                    public void onAnimationEnd(Animator animation, boolean isReverse) {
                        updateToast.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        updateToast.setVisibility(View.GONE);
                    }
                }
        );
        toastAnimator.setStartDelay(3000);
        toastAnimator.start();
    }

    @Override
    public final void scrollToIndex(int position) {
        // Places the item 6 pixels below the list's start edge; the cast relies on the
        // LinearLayoutManager set in onCreateView.
        LinearLayoutManager mManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (mManager != null) {
            int bottomPadding = 6;
            mManager.scrollToPositionWithOffset(position, bottomPadding);
        }
    }

    @Override
    public final void showLoadingError(@StringRes int res) {
        if (getActivity() != null) {
            loadingView.showError(getString(res));
            loadingView.errorView.retryButton.setText(R.string.retry);
            loadingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reloadData();
                }
            });
        }
    }

    @Override
    public final void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Unlike refreshFromTop, this has no fast-click guard and does not stamp the channel time.
     */
    @Override
    public final void resetList() {
        recyclerView.scrollToPosition(0);
        refreshLayout.showRefreshing();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(actionReceiver);
        }
    }

    @Override
    public final void scrollToTop() {
        if (getActivity() == null) {
            return;
        }
        recyclerView.scrollToPosition(0);
    }

    @Override
    public final void showNoInternetToast() {
        if (getActivity() == null) return;
        ThreadUtils.runOnUiThread(new ShowToastRunnable2(this));
    }

    @Override
    public final void showNoRelatedContent() {
        loadingView.showNetworkError(loadingView.getResources().getString(
                R.string.no_related_content),
                loadingView.getResources().getString(R.string.follow_more_topics));
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FollowExploreActivity.start(getActivity());
            }
        });
    }

    @Override
    public final boolean shouldRefresh() {
        return refreshPending;
    }

    @Override
    public final void clearRefreshPending() {
        refreshPending = false;
    }

    @Override
    public final void hideBottomRefresh() {
        if (showAnimatorSet != null) {
            showAnimatorSet.cancel();
        }
        if (hideAnimatorSet == null || !hideAnimatorSet.isRunning()) {
            float currentAlpha = bottomRefreshView.getAlpha();
            if (currentAlpha == 0) {
                return;
            }
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(bottomRefreshView, "alpha", currentAlpha, 0);
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(bottomRefreshView, "scaleX", bottomRefreshView.getScaleX(), 0);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(bottomRefreshView, "scaleY", bottomRefreshView.getScaleY(), 0);
            hideAnimatorSet = new AnimatorSet();
            hideAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    bottomRefreshView.setVisibility(View.GONE);
                }
            });
            hideAnimatorSet.setInterpolator(new AccelerateInterpolator());
            hideAnimatorSet.playTogether(alphaAnimator, scaleXAnimator, scaleYAnimator);
            hideAnimatorSet.start();
        }
    }

    @Override
    public final void showBottomRefresh() {
        if (hideAnimatorSet != null) {
            hideAnimatorSet.cancel();
        }
        if (showAnimatorSet == null || !showAnimatorSet.isRunning()) {
            float currentAlpha = bottomRefreshView.getAlpha();
            if (currentAlpha == 1) {
                return;
            }
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(bottomRefreshView, "alpha", currentAlpha, 1);
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(bottomRefreshView, "scaleX", bottomRefreshView.getScaleX(), 1);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(bottomRefreshView, "scaleY", bottomRefreshView.getScaleY(), 1);
            showAnimatorSet = new AnimatorSet();
            showAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    bottomRefreshView.setVisibility(View.VISIBLE);
                }
            });
            showAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            showAnimatorSet.playTogether(alphaAnimator, scaleXAnimator, scaleYAnimator);
            showAnimatorSet.start();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (123 == requestCode && data != null) {
            ListArticle listArticle = data.getParcelableExtra("article");
            presenter.onArticleClick(listArticle);
        }
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }
        View root = inflater.inflate(R.layout.fragment_article_list, container, /* attachToRoot */ false);
        rootView = root;
        presenter = new ChannelListPresenter(this, channelId);
        adapter = new ArticleListAdapter(this, getActivity(), presenter);

        bottomRefreshView = root.findViewById(R.id.bottom_refresh);
        bottomRefreshView.setOnClickListener(new RefreshClickListener(this));

        recyclerView = root.findViewById(R.id.article_recycler);
        refreshLayout = root.findViewById(R.id.refresh_article_list);


        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);
        // IndexOutOfBoundsException during child layout is caught and logged instead of crashing.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        });
        recyclerView.addOnScrollListener(new NewsScrollListener());
        GestureScrollListener scrollListener = new GestureScrollListener(this);
        recyclerView.addOnScrollListener(scrollListener);
        // Touch events and scroll callbacks feed the same GestureScrollListener.
        recyclerView.setOnTouch(new TouchListener2(scrollListener));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (manager != null) {
                    firstVisiblePosition = manager.findFirstVisibleItemPosition();
                }
                onScrollUpdate();
            }
        });

        // Assumes an attached activity; the top container is the activity's title bar view.
        recyclerView.setTopContainer(getActivity().getWindow().getDecorView().findViewById(R.id.title_bar));

        recyclerView.addItemDecoration(new ArticleItemDecoration(getContext()));

        loadingView = root.findViewById(R.id.loading_view_list);
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadData();
            }
        });

        refreshLayout.setHeaderView(new PullRefreshHeaderView(getContext()));//down refresh
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull gesture loads newer items and stamps the channel time, like
                // refreshFromTop.
                presenter.loadNewer();
                ChannelItem.setTime(channelId, System.currentTimeMillis());
            }

            @Override
            public void onRefreshCancel() {

            }
        });

        updateText = root.findViewById(R.id.update_text);
        Drawable drawable = DrawableUtils.tintDrawable(getActivity(), R.drawable.ic_check_white_24dp, Color.WHITE);
        updateText.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
        updateToast = root.findViewById(R.id.update_toast);
        updateBackground = updateToast.findViewById(R.id.update_bg);
        // Makes the first checkRefresh after building the view run reloadData.
        needsReload = true;
        return root;
    }

    /**
     * Dispatches by action; each branch acts only when adapter is set, which happens with the
     * presenter in onCreateView. A follow change only sets the flag and redraws item 0; the actual
     * refresh waits for checkRefresh.
     */
    private final class ArticleActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_pic_mode".equals(action)) {
                if (adapter != null) {
                    presenter.clearRelatedItems();
                }
                return;
            }
            if ("action_comment_numbers".equals(action)) {
                if (adapter != null) {
                    String id = intent.getStringExtra("key_article_id");
                    if (!TextUtils.isEmpty(id)) {
                        // A missing count arrives as 0.
                        int commentNumbers = intent.getIntExtra("key_comment_numbers", 0);
                        presenter.updateCommentCount(id, commentNumbers);
                    }
                }
                return;
            }
            if ("action_follow_change".equals(action)) {
                if (adapter != null) {
                    followChanged = true;
                    adapter.notifyItemChanged(0);
                }
                return;
            }

            if ("action_more_feed_back".equals(action)) {
                if (adapter != null) {
                    String id = intent.getStringExtra("contentId");
                    if (!TextUtils.isEmpty(id)) {
                        presenter.removeArticle(id);
                    }
                }
            }
        }
    }

    /**
     * Returning false lets the RecyclerView still handle the touch itself after the gesture
     * listener sees it.
     */
    static boolean dispatchTouch(GestureScrollListener scrollListener, MotionEvent event) {
        scrollListener.onTouchEvent(event);
        return false;
    }

}
