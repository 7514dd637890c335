/*
 * Builds a follow screen with three sections, recommended labels, popular labels and channel
 * categories, each shown or hidden through its own constraint Group above a shared loading view.
 * LazyLoadFragment calls createView to wire views and adapters, and later calls loadData, which
 * checks the network and starts the recommended and popular requests. Their consumer classes fill
 * the shared label lists and adapters, and each outcome is counted through onLoadComplete, which
 * decides whether to show the error state. Follow taps from cards are written to FollowCache, and
 * a local broadcast of a follow change re-syncs the card flags in the background and slides the
 * start-reading button in or out.
 */
package com.fentedex.news.follow;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.fentedex.news.App;
import com.fentedex.news.adapter.FollowCardAdapter;
import com.fentedex.news.adapter.FollowCategoryAdapter;
import com.fentedex.news.activity.FollowListActivity;
import com.fentedex.news.activity.MainActivity;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.userdata.FollowCache;
import com.news.player.util.DisplayUtils;
import com.fentedex.news.util.IoSchedulerTransformer;
import com.fentedex.news.util.NetworkUtils;
import com.fentedex.news.util.ThreadUtils;
import com.fentedex.news.widget.LoadingViewNew;
import com.transsnet.news.more.R;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows recommended labels, popular labels and channel categories. loadData starts two requests,
 * RecommendConsumer starts the channel request, and each reports back once through onLoadComplete.
 */
public final class FollowRecommendFragment extends LazyLoadFragment implements View.OnClickListener, FollowCardAdapter.OnFollowChangedListener {

    /**
     * Read from the "type" argument in onCreate; only the value "Explore" changes behaviour, in
     * onClick and in FollowChangeReceiver.
     */
    private String type;
    private TextView titleView;
    private RecyclerView recommendList;
    private TextView labelTitleView;
    private TextView startReadingView;
    private RecyclerView popularList;
    private RecyclerView categoriesList;
    private TextView recommendMoreView;
    private TextView popularMoreView;
    private TextView categoriesTitleView;

    /**
     * Filled by PopularConsumer and handed to popularAdapter through replaceLabels;
     * FollowRefreshRunnable later rewrites the follow flags of the same objects.
     */
    List<FollowLabelData> popularLabels = new ArrayList<>();
    List<FollowLabelData> recommendLabels = new ArrayList<>();
    /**
     * Snapshot of the follow cache taken once in onCreate; in Explore mode the receiver subtracts
     * it, so only follows added after that point count towards showing the start-reading button.
     */
    List<FollowLabelData> selectedLabels = new ArrayList<>();

    FollowCardAdapter recommendAdapter;
    FollowCardAdapter popularAdapter;
    FollowCategoryAdapter channelAdapter;

    Group groupPopular;
    Group groupRecommend;
    Group groupCategory;
    LoadingViewNew loadingView;

    /**
     * Counts onLoadComplete calls; the error state is checked only when it equals 3.
     */
    int loadCount = 0;
    private FollowChangeReceiver followReceiver;

    /**
     * Puts the type into the fragment arguments, so onCreate can read it back even when the system
     * recreates the fragment.
     */
    public static FollowRecommendFragment newInstance(String type) {
        FollowRecommendFragment fragment = new FollowRecommendFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString("type");
        }
        //收藏的列表，露出给 explore
        selectedLabels.addAll(FollowCache.loadFollowCache());
        // Registration needs an activity; onDestroy unregisters through the same
        // LocalBroadcastManager, so the receiver lives from onCreate to onDestroy.
        followReceiver = new FollowChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_follow_change");
        intentFilter.addAction("action_main_drawlayout_close");
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(followReceiver, intentFilter);
        }
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container) {
        // LazyLoadFragment calls this before loadData can run, so every view and adapter that the
        // consumers touch must be assigned here.
        View view = inflater.inflate(R.layout.fragment_follow_recommend, container, false);

        titleView = view.findViewById(R.id.textView);
        recommendMoreView = view.findViewById(R.id.tv_recommend_more);
        // The same arrow drawable is set as the end drawable of both "more" links.
        Drawable drawable = AppCompatResources.getDrawable(App.instance, R.drawable.ic_arrow);
        recommendMoreView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
        recommendMoreView.setOnClickListener(this);

        recommendList = view.findViewById(R.id.ry_recommend);
        labelTitleView = view.findViewById(R.id.textView3);
        startReadingView = view.findViewById(R.id.tv_start_reading);
        startReadingView.setOnClickListener(this);

        popularMoreView = view.findViewById(R.id.tv_popular_more);
        popularMoreView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
        popularMoreView.setOnClickListener(this);

        loadingView = view.findViewById(R.id.loading_view_list);
        // Tapping the loading view reruns loadData, including the network check.
        loadingView.setOnClickListener(new RetryClickListener(this));

        groupPopular = view.findViewById(R.id.group_popular);
        groupCategory = view.findViewById(R.id.group_category);
        popularList = view.findViewById(R.id.ry_popular);
        categoriesTitleView = view.findViewById(R.id.tv_categories);
        categoriesList = view.findViewById(R.id.ry_categories);

        groupRecommend = view.findViewById(R.id.group_recommend);

        // Vertical scrolling and nested scrolling are turned off so the category rows are laid out
        // at full height and scroll with the outer layout rather than on their own.
        categoriesList.setLayoutManager(new LinearLayoutManager(getActivity()){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        categoriesList.setNestedScrollingEnabled(false);
        categoriesList.setHasFixedSize(true);
        categoriesList.setFocusable(false);
        // Both card adapters report follow taps back to this fragment, both through the
        // constructor and through the followListener field.
        recommendAdapter = new FollowCardAdapter(this,getActivity());
        popularAdapter = new FollowCardAdapter(this,getActivity());
        channelAdapter = new FollowCategoryAdapter(getActivity());
        recommendList.setAdapter(recommendAdapter);
        popularList.setAdapter(popularAdapter);
        recommendAdapter.followListener = this;
        popularAdapter.followListener = this;
        categoriesList.setAdapter(channelAdapter);
        return view;
    }

    @Override
    public void loadData() {
        // With no context the fragment is detached, so nothing is requested and the loading view
        // is left as it is.
        if (getContext() == null) {
            return;
        }
        // Without a network no request starts and onLoadComplete is never called, so the counter
        // does not move.
        if (!NetworkUtils.isNetworkConnected(App.instance.getApplicationContext())) {
            loadingView.showError(getString(R.string.no_connectivity));
            return;
        }
        loadingView.showLoading();
        // The cached follows are reduced to their ids, so the second filter below compares by id.
        List<FollowLabelData> followedLabels = FollowCache.loadFollowCache();
        List<String> followedIds = new ArrayList<>();
        for (FollowLabelData label : followedLabels) {
            followedIds.add(label.getId());
        }
        // A bizCode other than 10000 throws inside doOnNext, so RecommendConsumer receives a
        // Throwable and a null list. Labels the server marks as followed, or whose id is in the
        // local cache, are dropped; for example, if the server returns A (followed), B and C, and
        // C is cached, the list becomes [B].
        ApiFactory.createService(ApiService.class)
                .recommendFollows("", 50)
                .compose(IoSchedulerTransformer.ioToMainThreadScheduler())
                .doOnNext(response -> {
                    if (response.bizCode != 10000) {
                        throw new RuntimeException("bizCode err");
                    }
                })
                .flatMap(baseResponse-> Observable.fromIterable(baseResponse.data))
                .filter(followLabelData -> !followLabelData.isIsFollowed())
                .filter(followLabelData -> !followedIds.contains(followLabelData.getId()))
                .toList()
                .subscribe(new RecommendConsumer(this));

        // Popular labels are kept even when followed; a label found in the cache by
        // FollowLabelData equality gets its followed flag set. The list is then sorted by count in
        // descending order, so counts 5, 20 and 12 arrive as 20, 12, 5.
        List<FollowLabelData> followedLabelDataList = FollowCache.loadFollowCache();
        ApiFactory.createService(ApiService.class)
                .popularFollows()
                .compose(IoSchedulerTransformer.ioToMainThreadScheduler())
                .doOnNext(popularResponse->{
                    if (popularResponse.bizCode != 10000){
                        throw new RuntimeException("bizCode err");
                    }
                })
                .flatMap(popular-> Observable.fromIterable(popular.data))
                .map(followLabelData -> {
                    if (followedLabelDataList.contains(followLabelData)) {
                        followLabelData.setIsFollowed(true);
                    }
                    return followLabelData;
                })
                .toSortedList((t1, t2) -> t2.count - t1.count)
                .subscribe(new PopularConsumer(this));


    }

    /**
     * The error appears only on the call that takes the counter to exactly 3, and only if all
     * three Groups are GONE at that moment; a later call with the counter at 4 does not show it.
     */
    final void onLoadComplete(){
        loadCount++;
        boolean groupCategoryHidden = groupCategory.getVisibility() == View.GONE;
        boolean groupPopularHidden = groupPopular.getVisibility() == View.GONE;
        boolean groupRecommendHidden = groupRecommend.getVisibility() == View.GONE;
        if (loadCount == 3 && groupCategoryHidden && groupPopularHidden && groupRecommendHidden && getActivity() != null) {
            loadingView.showError(getActivity().getString(R.string.article_wrong));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        // Only a MainActivity host is told to refresh its follow tab, and this happens on every
        // resume.
        MainActivity mainActivity = (activity != null && activity instanceof MainActivity) ? (MainActivity) activity : null;
        if (mainActivity != null){
            mainActivity.updateFollowTab();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_recommend_more:
                FollowListActivity.start(getActivity(), "Recommended");
                break;
            case R.id.tv_start_reading:
                // Explore mode brings MainActivity to the front with CLEAR_TOP and passes 1 under
                // the "DEFAULT_NIVAGITION_ITEM" key; in any other mode the parent FollowFragment
                // switches its content, and any other parent does nothing.
                if ("Explore".equals(type)) {
                    Intent mainIntent = new Intent(getActivity(), MainActivity.class);
                    mainIntent.putExtra("DEFAULT_NIVAGITION_ITEM", 1);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainIntent);
                } else {
                    Fragment parentFragment = getParentFragment();
                    if (parentFragment instanceof FollowFragment) {
                        ((FollowFragment) parentFragment).switchContent();
                    }
                }
                break;
            case R.id.tv_popular_more:
                FollowListActivity.start(getActivity(), "Popular on More");
                break;
        }
    }

    @Override
    public void onFollowChanged(FollowLabelData followLabelData) {
        // The card flipped the flag when the server accepted the change, so it is the new state.
        if (followLabelData.isIsFollowed()) {
            FollowCache.follow(followLabelData);
        } else {
            FollowCache.unfollow(followLabelData);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            // Matches the registration in onCreate; it is skipped when there is no activity.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(followReceiver);
        }
    }

    /**
     * Only "action_follow_change" leads to any work in onReceive.
     */
    final class FollowChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_follow_change".equals(intent.getAction())) {
                // Re-syncs the follow flags of the popular and recommended cards in the
                // background; FollowRefreshRunnable posts the adapter refreshes back to the UI
                // thread.
                ThreadUtils.runInBackground(new FollowRefreshRunnable(FollowRecommendFragment.this));
                if (getContext() != null) {
                    // In Explore mode only follows added since onCreate count. For example, if the
                    // cache held {A} at onCreate and now holds {A, B}, the list is [B] and the
                    // button slides in; in other modes the whole cache counts.
                    List<FollowLabelData> selectedList = FollowCache.loadFollowCache();
                    if ("Explore".equals(type)) {
                        selectedList.removeAll(selectedLabels);
                    }
                    // The button animates from its current offset to 0 (shown) when there is at
                    // least one follow, or down by 80dp (hidden) when there are none.
                    int translateY = DisplayUtils.dpToPx(getContext(), 80);
                    if (selectedList.size() > 0) {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(startReadingView, "translationY", startReadingView.getTranslationY(), 0);
                        animator.setInterpolator(new AccelerateDecelerateInterpolator());
                        animator.start();
                    } else {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(startReadingView, "translationY", startReadingView.getTranslationY(), translateY);
                        animator.setInterpolator(new AccelerateDecelerateInterpolator());
                        animator.start();
                    }
                }
            }
        }
    }

}
