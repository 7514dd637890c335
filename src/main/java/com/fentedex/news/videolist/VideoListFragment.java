/*
 * Shows the video feed in a pull-to-refresh RecyclerView and acts as the view side of
 * VideoListContract: it asks the presenter to load, refresh or delete videos, and its show and
 * hide methods update the adapter, the loading view and the new-videos tip. It also drives the
 * shared VideoPlayerManager player through the lifecycle. The player is paused on pause or hide,
 * resumed on resume and released on destroy, and the row's player is put back after the detail
 * page returns. Two local broadcast receivers feed in no-picture mode changes, which are applied
 * at once, and feedback removals, which are stored in fields and applied on the next onResume.
 */
package com.fentedex.news.videolist;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.fentedex.news.abtest.AppConfig;
import com.fentedex.news.base.BaseFragment;
import com.fentedex.news.base.NewsScrollListener;
import com.fentedex.news.data.ListVideo;
import com.fentedex.news.util.DrawableUtils;
import com.fentedex.news.util.NetworkUtils;
import com.fentedex.news.util.StringFormatUtils;
import com.fentedex.news.widget.CustomRecyclerView;
import com.fentedex.news.widget.LoadingView;
import com.fentedex.news.widget.ToastUtils;
import com.fentedex.news.widget.pullrefreshlayout.LoadMoreFooterView;
import com.fentedex.news.widget.pullrefreshlayout.PullRefreshHeaderView;
import com.fentedex.news.widget.pullrefreshlayout.PullRefreshLayout;
import com.news.player.controller.PlaybackControl;
import com.news.player.controller.VideoPlayerManager;
import com.transsnet.news.more.R;

import java.util.ArrayList;
import java.util.List;

public class VideoListFragment extends BaseFragment implements VideoListAdapter.OnVideoSelectedListener, VideoListContract.VideoListView {

    public static final String TAG = "c";

    public VideoListContract.Presenter presenter;
    VideoListAdapter adapter;
    public long pageStartTime;
    public LinearLayoutManager layoutManager;

    private CustomRecyclerView recyclerView;
    public PullRefreshLayout refreshLayout;
    private LoadingView loadingView; // loading display
    private LoadMoreFooterView footerView;
    private PicModeReceiver picModeReceiver;
    private TextView updateText;
    /**
     * Size of the last refresh result. showNewVideosTip reads it and then resets it to 0.
     */
    private int newVideoCount;
    private View updateToast;
    /**
     * Set whenever a refresh or load-more is requested; onResume calls autoRefresh once this is
     * more than 20 minutes old.
     */
    private long lastRefreshTime;
    private FeedbackReceiver feedbackReceiver;
    /**
     * Set by FeedbackReceiver and consumed by onResume, which removes the video with
     * pendingContentId from the list.
     */
    boolean hasPendingFeedback;
    /**
     * Whether the shared player was set to play when onPause ran; onResume restarts playback only
     * in that case.
     */
    private boolean resumePending;
    String pendingContentId;
    private View rootView;
    private View updateBackground;
    private NewsScrollListener scrollListener;
    /** When MainActivity last asked the list to scroll to the top (ScrollToTopRunnable). */
    public long lastScrollTime;

    @Override
    public final void setPresenter(Object presenter) {
        // The cast is unchecked, so passing anything other than a VideoListContract.Presenter
        // throws ClassCastException.
        this.presenter = (VideoListContract.Presenter) presenter;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is inflated once and reused if onCreateView runs again, but the adapter and
        // listeners below are rebuilt on every call.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_video_list, container, false);
        }
        refreshLayout = rootView.findViewById(R.id.pull_refresh);
        recyclerView = rootView.findViewById(R.id.video_list);
        loadingView = rootView.findViewById(R.id.loading);

        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                presenter.refresh();
            }
        });

        // Each call starts the adapter with an empty list, which showVideos fills later.
        adapter = new VideoListAdapter(getActivity(), new ArrayList<ListVideo>(0));
        adapter.listener = this;
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(getContext()));
        // Removing the previous listener first keeps repeated onCreateView calls from stacking
        // scroll listeners on the same reused list.
        if (null != scrollListener) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        scrollListener = new NewsScrollListener();
        recyclerView.addOnScrollListener(scrollListener);
        // The top container is the activity's title bar, looked up on the window's decor view
        // rather than inside this fragment.
        recyclerView.setTopContainer(getActivity().getWindow().getDecorView().findViewById(R.id.title_bar));

        refreshLayout.setHeaderView(new PullRefreshHeaderView(getContext()));
        refreshLayout.setFooterView(footerView = new LoadMoreFooterView(getContext(), refreshLayout));
        // Pulling down calls loadVideos(false, false) and load-more calls it with true as the
        // second argument. Both restart the 20-minute auto-refresh clock.
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.loadVideos(false, false);
                lastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {
                presenter.loadVideos(false, true);
                lastRefreshTime = System.currentTimeMillis();
            }
        });
        // If no presenter is set yet, no first load starts here, and lastRefreshTime stays 0, so
        // the first onResume's 20-minute check calls autoRefresh instead.
        if (null != presenter) {
            presenter.refresh();
            lastRefreshTime = System.currentTimeMillis();
        }

        updateText = rootView.findViewById(R.id.update_text);
        updateText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                DrawableUtils.tintDrawable(getActivity(), R.drawable.ic_check_white_24dp, Color.WHITE), null, null, null);
        updateToast = rootView.findViewById(R.id.update_toast);
        updateBackground= updateToast.findViewById(R.id.update_bg);

        return rootView;
    }

    public static VideoListFragment newInstance() {
        VideoListFragment fragment = new VideoListFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both receivers are registered here and unregistered in onDestroy, so they listen for the
        // fragment's whole life, even while it is hidden or paused.
        if (null != getActivity()) {
            IntentFilter filter = new IntentFilter("action_pic_mode");
            picModeReceiver = new PicModeReceiver();
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(picModeReceiver, filter);
        }

        if (getActivity() != null) {
            IntentFilter filter = new IntentFilter("action_more_feed_back");
            feedbackReceiver = new FeedbackReceiver();
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(feedbackReceiver, filter);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only hiding pauses; showing the fragment again does not restart playback here.
        if (hidden) {
            VideoPlayerManager manager = VideoPlayerManager.getInstance();
            if (manager.player != null) {
                manager.player.pause();
            }
        }
    }

    @Override
    public final void showLoading() {
        loadingView.showLoadingState(null);
    }

    @Override
    public final void hideLoading() {
        loadingView.hide();
    }

    /**
     * A load-more appends only a non-empty page. A refresh replaces the list only when its result
     * is non-empty, so an empty refresh keeps the old rows and sets newVideoCount to 0, which
     * suppresses the tip.
     */
    @Override
    public final void showVideos(List videos, boolean fromLoadMore) {
        if (fromLoadMore) {
            VideoListAdapter adapter = this.adapter;
            if (videos != null && videos.size() > 0) {
                adapter.videos.addAll(videos);
                adapter.notifyDataSetChanged();
            }
            return;
        }
        newVideoCount = videos.size();
        VideoListAdapter adapter = this.adapter;
        if (videos != null && videos.size() > 0) {
            adapter.videos.clear();
            adapter.videos.addAll(videos);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void showEmpty() {
        loadingView.showErrorState(R.drawable.no_content, null, null);
    }

    @Override
    public final void hideEmpty() {
        loadingView.showEmptyState(null, null);
    }

    @Override
    public final void showNetworkError() {
        if (null != rootView) {
            ToastUtils.makeText(rootView.getContext(), rootView.getResources().getString(R.string.network_error)).show();
        }
    }

    @Override
    public final void showNewVideosTip() {
        // The tip shows at most once per refresh, because newVideoCount is reset to 0 afterwards
        // and a load-more never sets it. The bar hides itself after 1500 ms.
        if (NetworkUtils.isNetworkConnected(getActivity()) && newVideoCount != 0) {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.update_bar_scale);
            updateBackground.startAnimation(anim);

            String update = StringFormatUtils.formatString(getContext(), R.string.n_new_videos, newVideoCount);
            updateText.setText(update);
            updateToast.setVisibility(View.VISIBLE);
            updateToast.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateToast.setVisibility(View.GONE);
                }
            }, 1500);
            newVideoCount = 0;
        }
    }

    @Override
    public final void stopRefresh() {
        refreshLayout.finishRefresh();
    }

    /**
     * Starts the pull-to-refresh animation from code. Both paths set autoRefreshing and
     * triggerRefresh first. If the layout's animator is already running, the listener's start is
     * called directly instead of starting a second animation; otherwise the layout animates to
     * refreshOffset.
     */
    @Override
    public final void startRefresh() {
        PullRefreshLayout layout = refreshLayout;
        // start a refresh unless one is already in progress
        if (layout.isRefreshEnabled() && !layout.isRefreshing()) {
            layout.autoRefreshing = true;
            layout.animatorListener.triggerRefresh = true;
            if (layout.animator != null && layout.animator.isRunning()) {
                layout.animatorListener.onAnimationStart(null);
                return;
            }
            layout.animateToOffset(layout.refreshOffset);
        }
    }

    @Override
    public final void showWrongError() {
        if (null != rootView) {
            ToastUtils.makeText(rootView.getContext(), rootView.getResources().getString(R.string.wrong)).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The video that onPause paused plays on.
        VideoPlayerManager.getInstance().resume();
        if (resumePending && VideoPlayerManager.getInstance().player != null) {
            VideoPlayerManager.getInstance().player.startPlayback();
        }
        // Cleared every time, so a later resume doesn't restart playback because of an old pause.
        resumePending = false;

        // The removal runs 300 ms later on the root view's queue. It finds the first row whose id
        // equals pendingContentId, removes it from the adapter's list, tells the listener (this
        // fragment, which asks the presenter to delete it) and animates the removal. The pending
        // fields are cleared whether or not a row matched.
        if (hasPendingFeedback && !TextUtils.isEmpty(pendingContentId) && null != rootView) {
            // wait for resume
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    VideoListAdapter adapter = VideoListFragment.this.adapter;
                    String contentId = pendingContentId;

                    int position = -1;
                    List<ListVideo> videos = adapter.videos;
                    for (int i = 0; i < videos.size(); i++) {
                        ListVideo listVideo = videos.get(i);
                        if (contentId.equals(listVideo.id)) {
                            position = i;
                            break;
                        }
                    }

                    if (position != -1) {
                        // remove news
                        videos.remove(position);
                        if (null != adapter.listener) {
                            adapter.listener.onVideoSelected(contentId);
                        }
                        adapter.notifyItemRemoved(position);
                    }

                    pendingContentId = null;
                    hasPendingFeedback = false;
                }
            }, 300);
        }

        // 20 minutes is 1,200,000 ms. Math.abs also treats a clock set back by more than that as
        // stale.
        if (Math.abs(System.currentTimeMillis() - lastRefreshTime) > 20 * 60 * 1000) {
            // last refresh over 20 min.
            refreshLayout.autoRefresh();
            lastRefreshTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        VideoPlayerManager manager = VideoPlayerManager.getInstance();
        // Read before manager.pause() so that it reflects the state before this pause.
        resumePending = manager.player != null && manager.player.isPlayWhenReady();
        manager.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared player and clears the manager's reference, so later lifecycle calls
        // find no player.
        VideoPlayerManager manager = VideoPlayerManager.getInstance();
        if (manager.player != null) {
            manager.player.release();
        }
        manager.player = null;
        if (null != getActivity()) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(picModeReceiver);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(feedbackReceiver);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        VideoPlayerManager.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the 10000 request that the adapter starts from a row, with RESULT_OK, is handled;
        // other requests and cancelled results leave the player as it is.
        if (requestCode == 10000 && resultCode == Activity.RESULT_OK) {
            long pos = data.getLongExtra("ExoDetailResultPos", 0);
            int winIndex = data.getIntExtra("ExoDetailResultWinIndex", 0);
            // newUri is stored on the manager as given, which is null if the extra is absent.
            VideoPlayerManager.getInstance().uri = data.getParcelableExtra("newUri");
            // The detail page's player stops and the row that opened the page is the manager's
            // player again, so seekTo keeps the position for that row's next play.
            if (null != VideoPlayerManager.getInstance().player) {
                VideoPlayerManager.getInstance().player.stopPlayback();
            }
            VideoPlayerManager.getInstance().player = adapter.detailPlayer;
            VideoPlayerManager.getInstance().seekTo(pos, winIndex);
            final PlaybackControl videoPlayer = VideoPlayerManager.getInstance().player;
            if (null != videoPlayer) {
                // Rebinds the restored player to this fragment's activity.
                videoPlayer.setActivity(getActivity());
            }
        }
    }

    /**
     * Re-reads the no-picture setting and rebinds every row, because bind is where the mode is
     * applied.
     */
    private final class PicModeReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("action_pic_mode")) {
                boolean picMode = AppConfig.isNoPicMode();
                adapter.picMode = picMode;
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Only contentType 1 is recorded; a missing type defaults to -1 and is ignored. The row is
     * removed in the next onResume, not here, and a second broadcast before then replaces the
     * pending id.
     */
    private final class FeedbackReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("action_more_feed_back")) {
                String contentId = intent.getStringExtra("contentId");
                int contentType = intent.getIntExtra("contentType", -1);
                if (contentType == 1) {
                    hasPendingFeedback = true;
                    pendingContentId = contentId;
                }
            }
        }
    }

    /**
     * Called by onResume's removal step after the row is already gone from the adapter. If no
     * presenter is set, the delete is skipped.
     */
    @Override
    public final void onVideoSelected(String contentId) {
        if (null != presenter) {
            presenter.deleteVideo(contentId);
        }
    }
}
