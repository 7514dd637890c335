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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.fentedex.news.activity.FollowExploreActivity;
import com.fentedex.news.activity.MainActivity;
import com.fentedex.news.adapter.ArticleListAdapter;
import com.fentedex.news.adapter.BaseNewsListPresenter;
import com.fentedex.news.adapter.ChannelContract;
import com.fentedex.news.adapter.FollowLabelListLoader;
import com.fentedex.news.adapter.RecommendFollowLoader;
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

/**
 * One channel's article list inside the channel pager. The view tree, presenter and adapter are
 * built once and reused when the fragment's view is created again. The presenter type depends on
 * the channel id.
 */
public final class ArticleListFragment extends BaseFragment implements ChannelContract.LoadingView2,
        GestureScrollListener.TouchCallback {

    private boolean followChanged = false;
    private List<FollowLabelData> followLabels = new ArrayList<>();

    public static ArticleListFragment newInstance(String channelId) {
        ArticleListFragment fragment = new ArticleListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("channel_id", channelId);
        fragment.setArguments(bundle);
        return fragment;
    }

    private ActionReceiver actionReceiver;
    private CustomRecyclerView recyclerView;
    String channelId;
    ChannelContract.ChannelView presenter;
    private ArticleListAdapter adapter;
    View updateToast;
    private TextView updateText;
    private View updateBackground;
    private LoadingViewNew loadingView;
    private PullRefreshLayout refreshLayout;
    private boolean userVisible;

    private boolean isForYou;
    private boolean isFootball;
    int firstVisibleItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The channel id is only set when created through newInstance; otherwise it stays null and
        // the default presenter is used.
        if (getArguments() != null) {
            channelId = getArguments().getString("channel_id");
        }

        actionReceiver = new ActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_pic_mode");
        filter.addAction("action_comment_numbers");
        filter.addAction("action_more_feed_back");
        // Follow-change broadcasts are only subscribed for the follow and for_you channels, so
        // ActionReceiver sees that action only there.
        if ("follow".equals(channelId) || "for_you".equals(channelId)) {
            filter.addAction("action_follow_change");
        }
        // Registration needs an attached activity; onDestroy unregisters under the same condition.
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(actionReceiver, filter);
        }
    }

    private View bottomRefreshView;
    private ObjectAnimator toastAnimator;
    private AnimatorSet showAnimator;
    private AnimatorSet hideAnimator;

    private View rootView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isForYou = "for_you".equals(channelId);
        isFootball = "football".equals(channelId);
        // A view kept from an earlier creation must be detached from its old parent before being
        // returned, because a view can have only one parent. This path skips setting needsReload,
        // so only the first inflation schedules the initial load.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_article_list, container, false);

        if (isForYou) {
            presenter = new RecommendFollowLoader(this, channelId);
        } else if (isFootball) {
            presenter = new FollowLabelListLoader(this, channelId);
        } else {
            presenter = new BaseNewsListPresenter(this, channelId);
        }
        adapter = new ArticleListAdapter(this, getActivity(), presenter);

        bottomRefreshView = rootView.findViewById(R.id.bottom_refresh);
        bottomRefreshView.setOnClickListener(new BottomRefreshClickListener(this));
        recyclerView = (CustomRecyclerView) rootView.findViewById(R.id.article_recycler);
        refreshLayout = (PullRefreshLayout) rootView.findViewById(R.id.refresh_article_list);

        recyclerView.setAdapter(adapter);

        recyclerView.setItemAnimator(null);
        // Any IndexOutOfBoundsException thrown while laying out children is caught and its stack
        // trace printed instead of propagating out of the layout pass.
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

        GestureScrollListener gestureListener = new GestureScrollListener(this);
        recyclerView.addOnScrollListener(gestureListener);
        recyclerView.setOnTouch(new TouchListener(gestureListener));

        // Records the first visible position so updateActivityBars can switch the news tab once
        // the user is past item 10.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
                if (layoutManager != null) {
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                }
                updateActivityBars();
            }

        });

        // Requires an attached activity whose decor view contains title_bar.
        recyclerView.setTopContainer(getActivity().getWindow().getDecorView().findViewById(R.id.title_bar));

        recyclerView.addItemDecoration(new ArticleItemDecoration(getContext()));

        loadingView = (LoadingViewNew) rootView.findViewById(R.id.loading_view_list);
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadData();
            }
        });


        refreshLayout.setHeaderView(new PullRefreshHeaderView(getContext()));
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Stamping the time restarts the 20-minute staleness window checked in
                // refreshIfStale.
                presenter.loadNewer();
                ChannelItem.setTime(channelId, System.currentTimeMillis());
            }

            @Override
            public void onRefreshCancel() {

            }

        });

        updateText = (TextView) rootView.findViewById(R.id.update_text);
        Drawable checkDrawable = DrawableUtils.tintDrawable(getActivity(), R.drawable.ic_check_white_24dp, Color.WHITE);
        updateText.setCompoundDrawablesRelativeWithIntrinsicBounds(checkDrawable, null, null, null);
        updateToast = rootView.findViewById(R.id.update_toast);
        updateBackground = updateToast.findViewById(R.id.update_bg);

        // Makes the first refreshIfStale call with the page visible run a full reload.
        this.needsReload = true;
        return rootView;
    }

    private boolean refreshPending;
    private boolean needsReload = false;

    @Override
    public void onResume() {
        super.onResume();
        refreshIfStale();
        presenter.collapseRelated();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Takes a fresh snapshot of the follow cache each time the fragment pauses.
        followLabels = FollowCache.loadFollowCache();
    }

    /**
     * Ignored for rapid repeated clicks and before the views exist.
     */
    public void refreshFromTop() {
        if (TimeAgoUtils.isFastClick()) {
            return;
        }
        if (this.recyclerView == null || this.refreshLayout == null) {
            return;
        }
        this.recyclerView.scrollToPosition(0);
        refreshLayout.startRefresh();
        ChannelItem.setTime(channelId, System.currentTimeMillis());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if(isVisibleToUser) {
            updateActivityBars();
        }

        // Must be stored before refreshIfStale, which only acts while userVisible is true.
        this.userVisible = isVisibleToUser;
        refreshIfStale();
    }

    /**
     * The host activity must be a MainActivity. A first visible position of 11 or more passes
     * true; 10 or less passes false.
     */
    public void updateActivityBars(){
        MainActivity activity = (MainActivity) getActivity();

        if(activity == null){
            return;
        }

        if(firstVisibleItem > 10){
            activity.updateNewsTab(true);
        }else {
            activity.updateNewsTab(false);
        }

    }

    /**
     * Only acts while the page is visible and its views exist.
     */
    private void refreshIfStale(){
        if (userVisible && recyclerView != null) {
            if (needsReload) {
                // The time is stamped and needsReload cleared right away, not inside the posted
                // task, so repeated calls before it runs do not queue more reloads.
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        reloadData();
                    }
                });

                ChannelItem.setTime(channelId, System.currentTimeMillis());
                needsReload = false;
            } else if (System.currentTimeMillis() - ChannelItem.getTime(channelId) >= 20 * 60 * 1000) {
                refreshPending = true;
                refreshFromTop();
            }
        }
    }

    /**
     * Requires a parent fragment. When the parent is visible, the refresh header is shown;
     * otherwise newer items are requested directly.
     */
    public void reloadData() {
        loadingView.showLoading();

        presenter.refresh();
        if (getParentFragment().isVisible()) {
            // Refresh from top
            refreshLayout.startRefresh();
        } else {
            presenter.loadNewer();
        }
    }

    @Override
    public void showNewArticlesBar(boolean receiveNotify, int count) {
        // The refresh spinner is always finished, even when there is nothing new to show.
        refreshLayout.finishRefresh();
        if (count <= 0) {
            return;
        }
        // The toast shows only for a positive count, with notification requested and a network
        // connection. HideToastRunnable hides it after 1500 ms.
        if (getActivity() != null && receiveNotify && NetworkUtils.isNetworkConnected(getActivity())) {
            // Check icon
            Drawable checkDrawable = DrawableUtils.tintDrawable(getActivity(), R.drawable.ic_check_white_24dp,
                    Color.WHITE);
            updateText.setCompoundDrawablesRelativeWithIntrinsicBounds(checkDrawable, null, null, null);

            // Show toast, undoing any slide-up left by the no-network banner.
            if (toastAnimator != null && toastAnimator.isStarted()) {
                toastAnimator.cancel();
            }
            updateToast.setTranslationY(0);
            updateText.setText(StringFormatUtils.formatString(getContext(), R.string.update_articles, count));
            updateToast.setVisibility(View.VISIBLE);
            updateBackground.setBackgroundResource(R.drawable.bg_new_artical_warning);
            Animation scaleAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.update_bar_scale);
            updateBackground.startAnimation(scaleAnimation);

            updateToast.postDelayed(new HideToastRunnable(this), 1500);
        }
    }

    @Override
    public void showNoNetworkBanner() {
        refreshLayout.finishRefresh();

        if (getActivity() != null) {
            // Cancelling fires onAnimationEnd, which hides the toast. It must therefore happen
            // before the toast is made visible again below.
            if (toastAnimator != null && toastAnimator.isStarted()) {
                toastAnimator.cancel();
            }
            // Drops the check icon and scale animation left by the new-articles style.
            updateText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            updateText.setText(getString(R.string.no_network));
            updateBackground.setBackgroundColor(getResources().getColor(R.color.blue_grey));
            updateBackground.clearAnimation();

            updateToast.setTranslationY(0);
            updateToast.setVisibility(View.VISIBLE);
            // Slides up by the toast's measured height after a 3000 ms delay. If the toast has not
            // been measured yet, the height is 0 and it does not move.
            toastAnimator = ObjectAnimator.ofFloat(updateToast, "translationY", new float[]{0, -updateToast.getMeasuredHeight()});
            toastAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation, boolean isReverse) {
                    updateToast.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    updateToast.setVisibility(View.GONE);
                }

            });
            toastAnimator.setStartDelay(3000);
            toastAnimator.start();
        }
    }

    @Override
    public void scrollToIndex(int index) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null) {
            // Puts the item 6 pixels below the top of the list.
            layoutManager.scrollToPositionWithOffset(index, 6);
        }
    }

    @Override
    public void showLoadingError(@StringRes int error) {
        if (getActivity() != null) {
            loadingView.showError(getString(error));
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
    public void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void resetList() {
        recyclerView.scrollToPosition(0);
        refreshLayout.startRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(actionReceiver);
        }
    }

    @Override
    public void scrollToTop() {
        if (getActivity() != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void showNoInternetToast() {
        if (getActivity() != null) {
            ThreadUtils.post(new ShowToastRunnable(this));
        }
    }

    @Override
    public void showNoRelatedContent() {
        loadingView.showNetworkError(
                loadingView.getResources().getString(R.string.no_related_content),
                loadingView.getResources().getString(R.string.follow_more_topics)
        );

        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FollowExploreActivity.start(getActivity());
            }
        });
    }

    @Override
    public boolean shouldRefresh() {
        return refreshPending;
    }

    @Override
    public void clearRefreshPending() {
        refreshPending = false;
    }

    @Override
    public void hideBottomRefresh() {
        // Cancelling the show animation keeps both animations from fighting over the same
        // properties. The hide starts from the current alpha and scale, so an interrupted show
        // reverses without a jump. Nothing happens if a hide is already running or the view is
        // already fully transparent.
        if (showAnimator != null) {
            showAnimator.cancel();
        }
        if (hideAnimator != null && hideAnimator.isRunning()) {
            return;
        }
        float alpha = bottomRefreshView.getAlpha();
        if (alpha == 0) {
            return;
        }
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(bottomRefreshView, "alpha", alpha, 0.0f);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(bottomRefreshView, "scaleX",
                bottomRefreshView.getScaleX(), 0.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(bottomRefreshView, "scaleY",
                bottomRefreshView.getScaleY(), 0.0f);
        hideAnimator = new AnimatorSet();
        hideAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {

                super.onAnimationEnd(animation);
                // Also runs when the hide is cancelled. showBottomRefresh makes the view visible
                // again in its start callback.
                bottomRefreshView.setVisibility(View.GONE);
            }

        });
        hideAnimator.setInterpolator(new AccelerateInterpolator());
        hideAnimator.playTogether(alphaAnimator, scaleXAnimator, scaleYAnimator);
        hideAnimator.start();
    }

    @Override
    public void showBottomRefresh() {
        // Mirror of hideBottomRefresh. Nothing happens if a show is already running or the view is
        // already visible and fully opaque.
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
        if (showAnimator != null && showAnimator.isRunning()) {
            return;
        }
        float alpha = bottomRefreshView.getAlpha();
        if (alpha == 1.0f && bottomRefreshView.getVisibility() == View.VISIBLE) {
            return;
        }
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(bottomRefreshView, "alpha", alpha, 1.0f);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(bottomRefreshView, "scaleX",
                bottomRefreshView.getScaleX(), 1.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(bottomRefreshView, "scaleY",
                bottomRefreshView.getScaleY(), 1.0f);
        showAnimator = new AnimatorSet();
        showAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                bottomRefreshView.setVisibility(View.VISIBLE);
            }

        });
        showAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        showAnimator.playTogether(alphaAnimator, scaleXAnimator, scaleYAnimator);
        showAnimator.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 123 hands the returned article back to the presenter. The article is null
        // if the extra is missing.
        if (123 == requestCode && data != null) {
            ListArticle article = data.getParcelableExtra("article");
            presenter.onArticleClick(article);
        }
    }

    // Forwards the touch to the gesture listener without consuming it.
    static boolean dispatchTouch(GestureScrollListener gestureListener, MotionEvent event) {
        gestureListener.onTouchEvent(event);
        return false;
    }

    /**
     * Every branch requires the adapter, so broadcasts arriving before the view is first created
     * are dropped. A missing comment count defaults to 0.
     */
    private final class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_pic_mode".equals(action) && adapter != null) {
                presenter.clearRelatedItems();
            } else if ("action_comment_numbers".equals(action) && adapter != null) {
                String articleId = intent.getStringExtra("key_article_id");
                if (!TextUtils.isEmpty(articleId)) {
                    int commentNumber = intent.getIntExtra("key_comment_numbers", 0);
                    presenter.updateCommentCount(articleId, commentNumber);
                }
            } else if ("action_follow_change".equals(action) && adapter != null) {
                // onCreateView always gives for_you a RecommendFollowLoader presenter.
                if ("for_you".equals(channelId)) {
                    ((RecommendFollowLoader) presenter).refreshFollowState();
                } else if ("follow".equals(channelId)) {
                    // Only row 0 is redrawn for the follow channel.
                    followChanged = true;
                    adapter.notifyItemChanged(0);
                }
            } else if ("action_more_feed_back".equals(action) && adapter != null) {
                String articleId = intent.getStringExtra("contentId");
                if (!TextUtils.isEmpty(articleId)) {
                    presenter.removeArticle(articleId);
                }

            }
        }

    }

}
