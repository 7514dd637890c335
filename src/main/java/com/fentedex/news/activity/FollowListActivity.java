/*
 * Shows followable labels, and the title extra chooses both the header text and the data source.
 * "Following" reads the local FollowCache, while "Recommended", "Popular on More" and any other
 * title fetch from ApiService, the last of these by channelId. Fetched items are marked followed
 * when they appear in the cache. Follow toggles from the adapter are written back to the cache
 * through onFollowClick, and onResume re-syncs a cache-backed list against the cache before it
 * goes to FollowListSuccessCallback.
 */
package com.fentedex.news.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import io.reactivex.Observable;

import com.fentedex.news.adapter.FollowAdapter;
import com.fentedex.news.auth.AccountAuthActivity;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.userdata.FollowCache;
import com.fentedex.news.util.IoSchedulerTransformer;
import com.fentedex.news.widget.LoadingViewNew;
import com.transsnet.news.more.R;

import java.util.List;

public class FollowListActivity extends AccountAuthActivity implements FollowAdapter.FollowItemListener<FollowLabelData> {

    private RecyclerView listView;
    private TextView titleView;
    private AppCompatImageView backButton;
    private AppCompatImageView addButton;
    FollowAdapter adapter;
    LoadingViewNew loadingView;
    String title;
    /**
     * Set only by loadFollowing, so it stays null for API-backed lists unless onActivityResult has
     * run.
     */
    List<FollowLabelData> followedLabels;
    private String channelId;

    public static void startWithChannel(Context context, String title, String channelId) {
        Intent intent = new Intent(context, FollowListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("channelId", channelId);
        context.startActivity(intent);
    }


    /**
     * No channelId extra is set here, so a title other than the three known ones would call
     * channelFollows with a null channelId.
     */
    public static void start(Context context, String title) {
        Intent intent = new Intent(context, FollowListActivity.class);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_list);
        title = getIntent().getStringExtra("title");
        channelId = getIntent().getStringExtra("channelId");
        loadingView = findViewById(R.id.loading_view_list);
        loadingView.setOnClickListener(new RetryClickListener(this));

        backButton = findViewById(R.id.iv_back);
        addButton = findViewById(R.id.iv_add);
        backButton.setOnClickListener(new BackClickListener(this));
        titleView = findViewById(R.id.tvTitle);
        // The known titles are matched as raw English strings and replaced by localized resources,
        // and any other title is shown verbatim; the raw title is also what the adapter and
        // loadFollows compare against.
        if ("Recommended".equals(title)) {
            titleView.setText(getString(R.string.recommended));
        } else if ("Popular on More".equals(title)) {
            titleView.setText(getString(R.string.popular_on_more));
        } else if ("Following".equals(title)) {
            titleView.setText(getString(R.string.following_title));
        } else {
            titleView.setText(title);
        }
        listView = findViewById(R.id.ry_follow);
        adapter = new FollowAdapter(this, title);
        listView.setAdapter(adapter);
        // Registering this activity as the listener is what routes follow toggles into
        // onFollowClick.
        adapter.itemListener = this;
        if ("Following".equals(title)) {
            addButton.setVisibility(View.VISIBLE);
            addButton.setOnClickListener(new OpenExploreListener(this));
        }
        loadFollows();
    }


    @Override
    @SuppressLint("CheckResult")
    protected void onResume() {
        super.onResume();
        // Nothing to re-sync until loadFollowing has produced a non-empty list.
        if (followedLabels == null || followedLabels.isEmpty()) {
            return;
        }
        // The cache is read once, and every item is checked against that single snapshot.
        List<FollowLabelData> cache = FollowCache.loadFollowCache();

        Observable.fromIterable(followedLabels)
                .compose(IoSchedulerTransformer.ioToMainThreadScheduler())
                .map(followLabelData -> {
                    if (cache.contains(followLabelData)) {
                        followLabelData.setIsFollowed(true);
                    } else {
                        followLabelData.setIsFollowed(false);
                    }
                    return followLabelData;
                })
                .filter(new FollowingTabFilter(this))
                .toList()
                .subscribe(new FollowListSuccessCallback(this));
    }

    @SuppressLint("CheckResult")
    final void loadFollows() {
        // The loading state comes first; the Following branch then replaces it at once from the
        // cache.
        loadingView.showLoading();
        if ("Following".equals(title)) {
            loadFollowing();
            return;
        }
        Observable<BaseResponse<List<FollowLabelData>>> request;
        if ("Recommended".equals(title)) {
            request = ApiFactory.createService(ApiService.class).recommendFollows("", 50);
        } else if ("Popular on More".equals(title)) {
            request = ApiFactory.createService(ApiService.class).popularFollows();
        } else {
            request = ApiFactory.createService(ApiService.class).channelFollows("1", channelId);
        }
        List<FollowLabelData> cache = FollowCache.loadFollowCache();
        request
                .compose(IoSchedulerTransformer.ioToMainThreadScheduler())
                .doOnNext(data -> {
                    // A bizCode other than 10000 becomes a stream error, so no list is emitted for
                    // that response.
                    if (data.bizCode != 10000) {
                        throw new RuntimeException("bizCode err");
                    }
                })
                .flatMap(listBaseResponse -> Observable.fromIterable(listBaseResponse.data))
                .filter(new RecommendedTabFilter(this, cache))
                .map(followLabelData -> {
                    // Only sets true and never clears the flag, so items missing from the cache
                    // keep whatever flag the server sent.
                    if (cache.contains(followLabelData)) {
                        followLabelData.setIsFollowed(true);
                    }
                    return followLabelData;
                })
                .toList()
                .subscribe(new FollowListResultCallback(this));
    }


    private void loadFollowing() {
        followedLabels = FollowCache.loadFollowCache();
        // On an empty cache the empty state is shown and the adapter keeps its previous data.
        if (followedLabels.isEmpty()) {
            loadingView.showEmpty("");
            return;
        }
        // The loading view is hidden entirely rather than switched to a content state.
        loadingView.setVisibility(View.GONE);
        adapter.setData(followedLabels);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned result, whatever its codes and whatever the screen's title, reloads the
        // list from the follow cache.
        loadFollowing();
    }

    @Override
    public final void onFollowClick(FollowLabelData data) {
        // The item's current isFollowed value decides the cache write: true adds it to the cache,
        // false removes it.
        if (data.isIsFollowed()) {
            FollowCache.follow(data);
        } else {
            FollowCache.unfollow(data);
        }
    }
}
