/*
 * Loads one video's details and related videos, plays the video, and builds a list of rows that
 * grows in stages. loadVideoData sends the detail and related-video requests through the shared
 * VideoDetailRepository. Its onAllLoaded callback sets up the player, inserts the info and stats
 * rows and then the related or status rows, resets the repository, requests the topic like count
 * and finally calls loadComments. loadComments appends hot and latest comment rows, or a status
 * row, to the same items list the adapter holds. The lifecycle methods hand playback between this
 * activity's player and the VideoPlayerManager player through the resumePending and
 * ownPlaybackResumed flags, and a local broadcast receiver keeps the like count and saved state in
 * step.
 */
package com.fentedex.news.videodetail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.fentedex.news.App;
import com.fentedex.news.appinfo.AppInfo;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.base.BaseActivity;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.ListVideo;
import com.fentedex.news.data.TopicInfo;
import com.fentedex.news.detailmore.ReportActivity;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.storage.DeviceInfo;
import com.fentedex.news.util.NetworkUtils;
import com.fentedex.news.util.ServiceLocator;
import com.fentedex.news.util.ShareUtils;
import com.fentedex.news.videodetail.model.CommentItem;
import com.fentedex.news.videodetail.model.DetailItem;
import com.fentedex.news.videodetail.model.MoreCommentsItem;
import com.fentedex.news.videodetail.model.StatusItem;
import com.fentedex.news.videodetail.model.VideoBean;
import com.fentedex.news.videodetail.model.VideoInfoItem;
import com.fentedex.news.widget.CommentBottomView;
import com.fentedex.news.widget.LoadingView;
import com.bumptech.glide.Glide;
import com.netease.plugin.datacollection.service.NewsDataService;
import com.news.player.controller.PlaybackControl;
import com.news.player.controller.VideoPlayerManager;
import com.news.player.listener.ReadyListener;
import com.news.player.widget.BaseVideoView;
import com.transsnet.news.more.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows one video in the player above a RecyclerView. Row 0 is the info row (type 0) and row 1
 * the stats row (type 1). Related videos or status rows (type 7) start at position 2, and
 * comment rows (type 4, 5 and 6) follow at the end.
 */
public class VideoDetailActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Null until onAllLoaded assigns it, and it stays null when the loaded video has an empty but
     * non-null videoUrl, so every lifecycle use checks it first.
     */
    private PlaybackControl player;
    private BaseVideoView videoView;
    // -9223372036854775807L marks an unset start position
    private long startPosition = -9223372036854775807L;
    /**
     * From the "videoId" extra; keys the detail, related-video and topic-info requests and the
     * analytics bundle sent from onDestroy.
     */
    private String videoId;
    /**
     * Starts from the "topicId" extra but is overwritten with the loaded video's topicId;
     * loadComments sends no request while it is null.
     */
    private String topicId;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    VideoDetailAdapter adapter;
    private LoadingView loadingView;
    CommentBottomView commentBottomView;
    private ListVideo video;
    private BroadcastReceiver receiver;
    VideoBean videoStats;
    /**
     * This same list instance is given to VideoDetailAdapter, so removing from it here changes the
     * adapter's rows directly; loadComments edits it both directly and through the adapter.
     */
    List<DetailItem> items = new ArrayList<>();
    /**
     * From the "commentClick" extra; used once, after the first comment load that has latest
     * comments, then cleared.
     */
    boolean openComments;
    // when set, playback is started again on the next onResume
    public boolean resumePending;
    // whether the last onResume started this player rather than pausing the shared manager
    private boolean ownPlaybackResumed;
    /**
     * May be null; both upload sites check it before sending.
     */
    NewsDataService dataService = ServiceLocator.getService(NewsDataService.class);
    /**
     * Set at the end of onCreate, so onDestroy sends its "03" bundle only when onCreate got that
     * far.
     */
    private long startTime = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_detail);
        Intent intent = getIntent();
        if (intent != null) {
            // The default repeats the unset marker, so a missing extra leaves startPosition
            // unchanged.
            startPosition = intent.getLongExtra("videoPos", -9223372036854775807L);
            videoId = intent.getStringExtra("videoId");
            topicId = intent.getStringExtra("topicId");
            openComments = intent.getBooleanExtra("commentClick", false);
        }

        videoView = findViewById(R.id.detail_video);
        recyclerView = findViewById(R.id.video_detail_recycler_view);
        findViewById(R.id.exo_top_more).setOnClickListener(this);
        commentBottomView = findViewById(R.id.comment_bottom);
        commentBottomView.setActivity(this);
        commentBottomView.setVisibility(View.GONE);
        loadingView = findViewById(R.id.detail_loading);
        // Row positions used later (stats row at 1, related rows from 2) rely on the two fixed
        // rows being inserted first at position 0.
        adapter = new VideoDetailAdapter(this, items);
        recyclerView.setAdapter(adapter);
        // With no item animator, notifyItemChanged on the stats row redraws it without a change
        // animation.
        recyclerView.setItemAnimator(null);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        loadingView.showLoadingState(null);
        // Tapping the loading view reruns the whole load, which is the only retry once the offline
        // error state is shown.
        loadingView.setOnClickListener(v -> loadVideoData());


        findViewById(R.id.share_fb).setOnClickListener(this);
        findViewById(R.id.share_whatsapp).setOnClickListener(this);
        findViewById(R.id.share_twitter).setOnClickListener(this);

        // The back button may be absent from the layout, so it is null-checked before a listener
        // is set.
        if (findViewById(R.id.exo_top_back) != null) {
            findViewById(R.id.exo_top_back).setOnClickListener(this);
        }
        loadVideoData();
        startTime = System.currentTimeMillis();
    }

    @Override
    public boolean onLongClick(View v) {
        String id = video.id; //视频id
        getSystemService(CLIPBOARD_SERVICE);
        // Returns false, so the long click is not consumed.
        return false;
    }

    //自动滑动到评论区域
    public final void scrollToComments() {
        // Finds the first comment row (type 5 or 4) or the "no comments" status row (-3). If none
        // is found, targetPos ends at items.size(), one past the last row.
        int targetPos = 0;
        for (DetailItem item : items) {
            // The StatusItem cast is reached only for type 7 rows, so every status row must carry
            // a StatusItem value. Example: info, stats, a type 7 row with code -1, then a type 5
            // comment gives targetPos 3.
            if (item.viewType == 5 || item.viewType == 4 || (item.viewType == 7 && ((StatusItem) item.value).code == -3)) {
                break;
            }
            targetPos++;
        }
        layoutManager.scrollToPositionWithOffset(targetPos, 0);
    }

    /**
     * Both requests run in parallel and share one callback; only onAllLoaded does work here, while
     * onDataLoaded and onError are left empty.
     */
    private void loadVideoData() {
        VideoDetailRepository repository = VideoDetailRepository.getInstance();
        VideoDetailCallback callback = new VideoDetailCallback() {
            @Override
            public void onDataLoaded(Object video, Object relatedVideos) {

            }

            @Override
            public void onAllLoaded(Object loadedVideo, Object relatedVideos, List codes) {
                ListVideo video = (ListVideo) loadedVideo;
                List<DetailItem> relatedItems = (List<DetailItem>) relatedVideos;
                boolean hasFailedItem = false;
                boolean isOnline = NetworkUtils.isNetworkConnected(VideoDetailActivity.this);
                // Connectivity is checked after the requests return. When offline, the error state
                // stays visible, a player with no uri is built and no rows are added, so the list
                // stays empty and loadComments is not called.
                if (!isOnline) {
                    loadingView.showErrorState(0, getString(R.string.network_error), null);
                    player = new VideoPlayerManager.Builder(VideoDetailActivity.this, videoView)
                            .setUri(null)
                            .player;
                    return;
                } else {
                    loadingView.hide();
                }

                // Stored before the url checks so onClick, onResume and onBackPressed see the
                // loaded video, or null.
                VideoDetailActivity.this.video = video;

                if (VideoDetailActivity.this.video != null && commentBottomView != null) {
                    commentBottomView.setVisibility(View.VISIBLE);
                    commentBottomView.setVideoCommentData(VideoDetailActivity.this.video);
                }

                // Without a video or url, a player with a null uri is still built and played, so
                // player is non-null afterwards on this path.
                if (video == null || video.videoUrl == null) {

                    player = new VideoPlayerManager.Builder(VideoDetailActivity.this, videoView)
                            .setUri(null)
                            .player;
                    player.play();
                } else {
                    // The loaded topicId replaces the intent's value in both the field and the
                    // adapter; loadComments reads the field.
                    adapter.topicId = topicId = video.topicId;
                    // An empty but non-null url skips player creation entirely, leaving player as
                    // it was.
                    if (!TextUtils.isEmpty(video.videoUrl)) {
                        VideoPlayerManager.Builder builder = new VideoPlayerManager.Builder(VideoDetailActivity.this, videoView)
                                .setUri(Uri.parse(video.videoUrl));
                        // resumePositionMs is set on the builder's player before play(), and the
                        // unset marker is passed through as it is.
                        builder.player.resumePositionMs = startPosition;
                        player = builder.player;
                        player.setPlaybackListener(new ReadyListener() {
                            @Override
                            public void onCompletion() {
                                if (dataService != null) {
                                    // Playback completion uploads the "04" action, the one case
                                    // where buildActionBundle adds progress "1.0".
                                    dataService.uploadNewsData(buildActionBundle(video.id, "04"));
                                }
                            }
                        });
                        // Only the first cover url is used, and Glide is not started once the
                        // activity is finishing.
                        if (video.coverUrls != null && video.coverUrls.size() > 0 && !isFinishing()) {
                            Glide.with(VideoDetailActivity.this)
                                    .load(video.coverUrls.get(0))
                                    .into(player.getPreview());
                        }

                        // Duration and size are set only when both are present.
                        if (video.size != null && video.durationNum != null) {
                            player.setDurationAndSize(video.durationNum,
                                    video.size);
                        }
                        player.setControlTitle(video.title);
                        player.hideControlTop();
                        player.play();
                    }

                }


                // The two fixed rows go in at position 0 before anything else, so the info row is
                // position 0 and the stats row position 1; every notifyItemChanged(1) in this
                // class depends on that.
                List<DetailItem> temp = new ArrayList<>(2);

                DetailItem videoInfoItem = new DetailItem<VideoInfoItem>();
                videoInfoItem.viewType = 0;
                VideoInfoItem videoInfo = new VideoInfoItem();
                // A null video still gives the info row empty text and a zero timestamp rather
                // than null fields.
                if (video == null) {
                    // A missing publisher leaves publisherName unset.
                    videoInfo.title = "";
                    videoInfo.publisherName = "";
                    videoInfo.timestamp = 0L;
                } else {
                    videoInfo.title = video.title;
                    if (video.publisher != null) {
                        videoInfo.publisherName = video.publisher.name;
                    }
                    videoInfo.timestamp = video.postTime;
                }
                videoInfoItem.value = videoInfo;

                DetailItem videoStatusItem = new DetailItem<VideoBean>();
                videoStatusItem.viewType = 1;
                // videoStats is recreated on each load and kept as a field because the topic-info
                // callback, loadComments and the like broadcast all update it and refresh row 1.
                videoStats = new VideoBean();
                videoStats.video = video;
                videoStatusItem.value = videoStats;
                temp.add(videoInfoItem);
                temp.add(videoStatusItem);
                adapter.addItems(0, temp);

                // Each -7 or -8 code inserts its own status row at position 2, so the later one
                // ends up first: codes [-7, -8] leave -8 at 2 and -7 at 3.
                for (Object obj : codes) {
                    Integer code = (Integer) obj;
                    if (code == -7 || code == -8) {
                        hasFailedItem = true;
                        DetailItem<StatusItem> detailItem = new DetailItem<>();
                        detailItem.viewType = 7;
                        StatusItem statusItem = new StatusItem();
                        detailItem.value = statusItem;
                        statusItem.code = code;
                        adapter.addItem(2, detailItem);
                        adapter.notifyItemInserted(2);
                    }
                }

                // Related rows are added only when no -7 or -8 code was seen; a null or empty
                // related list yields a single status row with code -1 at position 2.
                if (!hasFailedItem) {
                    if (relatedItems != null && relatedItems.size() > 0) {
                        adapter.addItems(2, relatedItems);
                        adapter.notifyItemRangeInserted(2, relatedItems.size());
                    } else {
                        DetailItem<StatusItem> detailItem = new DetailItem<>();
                        StatusItem statusItem = new StatusItem();
                        detailItem.viewType = 7;
                        detailItem.value = statusItem;
                        statusItem.code = -1;
                        adapter.addItem(2, detailItem);
                        adapter.notifyItemInserted(2);
                    }
                }

                // prepare the repository for the next pair of requests
                repository.videoLatch = null;
                repository.videoLatch = new CountDownLatch(2);
                repository.video = null;
                repository.videoList.clear();
                repository.errorCodes.clear();
                // The topic info request uses videoId with type 1, and only bizCode 10000 is
                // accepted. likeNum goes into videoStats.likeCount.
                ApiFactory.createService(ApiService.class).getTopicInfo(1, videoId).enqueue(new Callback<BaseResponse<TopicInfo>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<TopicInfo>> call, Response<BaseResponse<TopicInfo>> response) {
                        // A non-successful response, an empty body or any other bizCode is
                        // ignored, leaving likeCount as it was.
                        if (!response.isSuccessful() || response.body() == null || response.body().bizCode != 10000) return;
                        TopicInfo info = response.body().data;
                        if (info == null || videoStats == null || adapter == null) return;
                        // loadComments also writes likeCount from the repository, so whichever of
                        // the two callbacks runs last sets the count shown in row 1.
                        videoStats.likeCount = info.likeNum;
                        adapter.notifyItemChanged(1);
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<TopicInfo>> call, Throwable t) {
                    }
                });
                // Comments are requested only after the fixed rows exist, since comment rows are
                // appended after them and onDataLoaded writes into videoStats.
                loadComments();
            }

            @Override
            public void onError() {

            }
        };
        // The Call objects are stored on the shared repository instance before being enqueued.
        repository.videoCall = repository.apiService.getVideoDetail(videoId);
        repository.videoCall.enqueue(new VideoCallback(repository, callback));
        repository.videoListCall = repository.apiService.getRelatedVideos(videoId);
        repository.videoListCall.enqueue(new VideoListCallback(repository, callback));
    }

    /**
     * Sends the hot and all-comments requests for topicId and renders them in onDataLoaded;
     * onActivityResult calls it again to refresh the comments.
     */
    private void loadComments() {
        VideoDetailRepository repository = VideoDetailRepository.getInstance();
        VideoDetailCallback callback = new VideoDetailCallback() {
            @Override
            public void onAllLoaded(Object hotComment, Object latestComment, List codes) {

            }

            @Override
            public void onDataLoaded(Object hotComment, Object latestComment) {
                List<DetailItem> hotComments = (List<DetailItem>) hotComment;
                List<DetailItem> latestComments = (List<DetailItem>) latestComment;
                // Like state, like count and comment count come from the repository and update
                // both row 1 and the bottom bar.
                videoStats.liked = repository.liked;
                videoStats.likeCount = repository.likeCount;
                if (adapter != null) {
                    adapter.notifyItemChanged(1);
                }
                commentBottomView.setLikeStatus(videoStats.liked);
                commentBottomView.setCountTv(repository.commentCount);

                // Rows are added only when latestComments is non-empty; with hot comments but no
                // latest ones, the else branch adds the -3 row instead. Both lists must be
                // non-null.
                if (hotComments.size() >= 0 && latestComments.size() > 0) {
                    List<DetailItem> allComments = new ArrayList<>(hotComments);
                    allComments.addAll(latestComments);
                    // Twenty or more latest comments add a trailing loading row (type 6) whose
                    // postId is the last comment's id. This requires latestComments to hold
                    // CommentItem values.
                    if (latestComments.size() >= 20) {
                        DetailItem<MoreCommentsItem> loadingItem = new DetailItem<>();
                        MoreCommentsItem moreCommentsItem = new MoreCommentsItem();
                        loadingItem.viewType = 6;
                        loadingItem.value = moreCommentsItem;
                        moreCommentsItem.loading = true;
                        CommentItem commentItem = (CommentItem) latestComments.get(latestComments.size()-1).value;
                        moreCommentsItem.postId = commentItem.comment.commentId;
                        allComments.add(loadingItem);
                    }

                    // Comment rows of types 4, 5 and 6 from an earlier load are removed first, so
                    // a reload replaces them instead of duplicating them, and finding any is what
                    // triggers the delayed scroll.
                    boolean shouldScrollToComments = false;
                    List<DetailItem> toRemove = new ArrayList<>();
                    for (int i=0; i<items.size();i++) {
                        DetailItem detailItem = items.get(i);
                        if (detailItem.viewType == 4 || detailItem.viewType == 5 || detailItem.viewType == 6) {
                            toRemove.add(detailItem);
                        }
                    }

                    if (toRemove.size() > 0) {
                        items.removeAll(toRemove);
                        shouldScrollToComments  = true;
                    }

                    // Reading the last row needs items to be non-empty, which holds once
                    // onAllLoaded has added the two fixed rows. A trailing -3 row is dropped so
                    // the new comments take its place.
                    DetailItem detailItem = items.get(items.size() - 1);
                    if (detailItem != null &&
                            detailItem.value instanceof StatusItem
                            && (((StatusItem) detailItem.value).code == -3)) {
                        items.remove(items.size() - 1);
                    }
                    // Comments are appended at the adapter's current item count. Example: info,
                    // stats and three related rows put the first comment at 5.
                    // notifyDataSetChanged also covers the direct removals above.
                    adapter.addItems(adapter.getItemCount(), allComments);
                    adapter.notifyDataSetChanged();
                    if (shouldScrollToComments) {
                        // The 300 ms delay lets the refreshed list lay out before scrolling.
                        // Unlike scrollToComments, this scan does not stop at type 4.
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                int targetPos = 0;
                                for (DetailItem item : items) {
                                    if (item.viewType == 5 || (item.viewType == 7 && ((StatusItem) item.value).code == -3)) {
                                        break;
                                    }
                                    targetPos++;
                                }
                                layoutManager.scrollToPositionWithOffset(targetPos, 0);
                            }
                        }, 300);
                    }
                    // Runs right after the list is rebuilt, so the first load opened from a
                    // comment tap jumps to the comment section once.
                    if (openComments) {
                        scrollToComments();
                        openComments = false;
                    }
                } else {
                    // With no latest comments a single -3 status row is appended at the end.
                    DetailItem<StatusItem> detailItem = new DetailItem<>();
                    StatusItem statusItem = new StatusItem();
                    detailItem.viewType = 7;
                    detailItem.value = statusItem;

                    DetailItem itemRecent = items.get(items.size() - 1);
                    // If the list already ends in a -3 row, nothing is added, and returning here
                    // also skips repository.reset below.
                    if (itemRecent != null && itemRecent.value instanceof StatusItem && ((StatusItem) itemRecent.value).code == -3) {
                        return;
                    }

                    statusItem.code = -3;
                    adapter.addItem(adapter.getItemCount(), detailItem);
                    adapter.notifyItemInserted(adapter.getItemCount() - 1);
                }

                repository.reset();
            }

            @Override
            public void onError() {
                // Each error call appends one more -4 row at the end, and no earlier status row is
                // removed.
                DetailItem<StatusItem> detailItem = new DetailItem<>();
                StatusItem statusItem = new StatusItem();
                detailItem.viewType = 7;
                detailItem.value = statusItem;
                statusItem.code = -4;
                adapter.addItem(adapter.getItemCount(), detailItem);
                adapter.notifyItemInserted(adapter.getItemCount() - 1);
                repository.reset();
            }
        };
        // With a null topicId no request is sent and neither callback runs, so no comment or
        // status rows appear.
        if (topicId != null) {
            repository.commentsCall = repository.apiService.getHotComments(topicId);
            repository.commentsCall.enqueue(new CommentsCallback(repository, callback));
            repository.matchPostCall = repository.apiService.getAllComments(topicId, null, null, "3");
            repository.matchPostCall.enqueue(new MatchPostCallback(repository, callback));
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Comments reload only for request code 123 with RESULT_OK and a true "key_send_succeed"
        // extra; since comment rows then already exist, the reload also scrolls back to them.
        if (requestCode == 123 && resultCode == RESULT_OK) {
            if (data != null) {
                boolean sendSuccess = data.getBooleanExtra("key_send_succeed", false);
                if (sendSuccess) {
                    loadComments();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-attaches this player when returning to the screen if playback was not requested.
        // Before that, the shared player's current uri is saved as the manager's uri.
        if (player != null && !player.isPlayRequested() && video != null && !TextUtils.isEmpty(video.videoUrl)) {
            VideoPlayerManager manager = VideoPlayerManager.getInstance();
            if (manager.player != null) {
                manager.uri = Uri.parse(manager.player.getSourceUri().toString());
            }
            // Rebinds this player to the activity and points it at the video url again.
            player.setActivity(this);
            player.setSource(Uri.parse(video.videoUrl));
        }

        // The flag records which branch ran so that onPause undoes the matching one: it stops this
        // player, or it resumes the shared manager.
        ownPlaybackResumed = player != null && resumePending;
        if (ownPlaybackResumed) {
            player.startPlayback();
            resumePending = false;
        } else {
            VideoPlayerManager.getInstance().pause();
        }

        // The receiver is created once and reused. It is registered on every onResume and
        // unregistered in onStop.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction() == null) return;
                    switch (intent.getAction()) {
                        case "action_like_status":
                            if (videoStats == null) return;
                            boolean status = intent.getBooleanExtra("key_like_status", false);
                            // Only a change in liked state is applied, and likeCount moves by one
                            // without going below zero. Example: liked false and likeCount 0 with
                            // an unliked broadcast changes nothing; a liked broadcast makes the
                            // count 1 and sets liked.
                            if (videoStats.liked != status) {
                                if (!status && videoStats.likeCount <= 0) {
                                    return;
                                }

                                if (status) {
                                    videoStats.likeCount += 1;
                                } else {
                                    videoStats.likeCount -= 1;
                                }
                                videoStats.liked = status;
                                if (adapter != null) {
                                    adapter.notifyItemChanged(1);
                                }
                                // The bottom view is updated only when the extra says the change
                                // did not come from it; a missing extra defaults to true, so it is
                                // left alone.
                                if (!intent.getBooleanExtra("key_is_from_bottom", true)) {
                                    commentBottomView.setLikeStatus(videoStats.liked);
                                }
                            }
                            break;
                        case "action_favorite_list":
                            // A favorite-list broadcast only refreshes the bottom view's saved
                            // state.
                            commentBottomView.refreshSavedState();
                            break;
                    }
                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_favorite_list");
        filter.addAction("action_like_status");
        // LocalBroadcastManager.getInstance works from the application context, so the unregister
        // call in onStop, which passes this activity, reaches the same manager.
        LocalBroadcastManager.getInstance(App.instance).registerReceiver(receiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // This player is stopped when onResume started it or when resumePending was set since (the
        // comment input is opening); the next onResume starts it again. Otherwise the shared
        // manager is resumed.
        if (player != null && (ownPlaybackResumed || resumePending)) {
            player.onStop();
            resumePending = true;
        } else {
            VideoPlayerManager.getInstance().resume();
        }

    }


    @Override
    protected void onStop() {
        super.onStop();
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the shared manager receives the new configuration; this activity's player gets no
        // separate call.
        VideoPlayerManager.getInstance().onConfigurationChanged(newConfig);
    }


    @Override
    public void onBackPressed() {
        // When the shared player takes back to leave full screen, the activity stays open.
        if (VideoPlayerManager.getInstance().handleBackPressed()) {
            // A result is set only when a playable url was loaded; otherwise the activity finishes
            // with its default result.
            if (player != null && video != null && !TextUtils.isEmpty(video.videoUrl)) {
                Intent intent = new Intent();
                // Returns the playback position and, under "ExoDetailResultWinIndex", the window
                // index, plus the video uri, so the caller can continue playback.
                intent.putExtra("ExoDetailResultPos", player.getCurrentPosition());
                intent.putExtra("ExoDetailResultWinIndex", player.getCurrentWindowIndex());
                intent.putExtra("newUri", Uri.parse(video.videoUrl));
                setResult(RESULT_OK, intent);
                VideoPlayerManager manager = VideoPlayerManager.getInstance();
                if (manager.player != null) {
                    // Clears the play request on the shared manager's player before finishing.
                    manager.player.clearPlayRequest();
                }
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Share text stays null without a loaded video, which makes the three share buttons do
        // nothing.
        String shareText = null;
        if (video != null) {
            shareText = ShareUtils.buildVideoShareText(video);
        }
        switch (v.getId()) {
            case R.id.exo_top_more:
                if (video != null) {
                    // The report screen opens only once a video has loaded.
                    ReportActivity.startReport(this, video.id, 1, null, true);
                }
                return;
            case R.id.exo_top_back:
                // Goes through the same back handling as the system back key, including setting
                // the result.
                onBackPressed();
            break;
            case R.id.share_fb:
                if (shareText != null) {
                    // Each share button passes a fixed app package name to ShareUtils.shareText
                    // together with the built text.
                    ShareUtils.shareText(this, "com.facebook.katana", shareText, null);
                }
                break;
            case R.id.share_whatsapp:
                if (shareText != null) {
                    ShareUtils.shareText(this, "com.whatsapp", shareText, null);
                }
                break;
            case R.id.share_twitter:
                if (shareText != null) {
                    ShareUtils.shareText(this, "com.twitter.android", shareText, null);
                }
                break;
        }
    }
    /**
     * Builds the bundle passed to uploadNewsData. userId is added only when AccountHelper holds
     * one, along with the device id, the item id, an empty "fT", source type "1" and the app
     * version name.
     */
    final Bundle buildActionBundle(String videoId, String action) {
        Bundle actionData = new Bundle();
        if (AccountHelper.getInstance().userId != null) {
            actionData.putString("userId", AccountHelper.getInstance().userId);
        }
        actionData.putString("deviceId", DeviceInfo.getInstance().getDeviceId(this));
        actionData.putString("itemId", videoId);
        actionData.putString("fT", "");
        actionData.putString("sourceType", "1");
        actionData.putString("action", action);
        // Only the "04" action, sent on playback completion, carries progress "1.0"; the "03"
        // action sent from onDestroy does not.
        if (action.equals("04")) {
            actionData.putString("progress","1.0");
        }
        actionData.putString("version", AppInfo.getVersionName());
        return actionData;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // startTime is positive only once onCreate has finished. The bundle uses the intent's
        // videoId, which is null if that extra was absent.
        if (startTime > 0 && (dataService != null)) {
            dataService.uploadNewsData(buildActionBundle(videoId, "03"));
        }
    }
}
