/*
 * Hosts one of two child fragments in R.id.fragment_contents: a FollowRecommendFragment while the
 * follow cache is empty, or otherwise a FollowArticleListFragment for channel "follow". Each child
 * is created once and then only hidden or shown. switchContent runs after the view is created, on
 * resume or unhide while the recommend page is shown, and on drawer-close and follow-change
 * broadcasts. labelShown and articleShown record which child is showing, and visible tracks resume
 * and hidden state.
 */
package com.fentedex.news.follow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentedex.news.base.BaseFragment;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.userdata.FollowCache;
import com.transsnet.news.more.R;

import java.util.List;

public final class FollowFragment extends BaseFragment {
    /**
     * After a commit, at most one of these two flags is true.
     */
    private boolean labelShown;
    private boolean articleShown;
    private FollowRecommendFragment followLabelFragment;
    public FollowArticleListFragment articleFragment;
    private FollowActionReceiver actionReceiver;
    public boolean visible;

    public FollowFragment() {
    }

    public static FollowFragment newInstance() {
        FollowFragment fragment = new FollowFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionReceiver = new FollowActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_follow_change");
        filter.addAction("action_main_drawlayout_close");
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(actionReceiver, filter);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.follow_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        switchContent();
    }

    /**
     * Both children are hidden first, then the one matching the cache is shown. If that one is
     * already showing, the method returns without committing, so the queued hides are dropped and
     * nothing changes. For example, with two cached labels and the article list shown, the method
     * returns early.
     */
    public void switchContent() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        if (articleFragment != null) {
            transaction.hide(articleFragment);
        }
        if (followLabelFragment != null) {
            transaction.hide(followLabelFragment);
        }
        List<FollowLabelData> followLabelDatas = FollowCache.loadFollowCache();
        if (followLabelDatas.isEmpty()) {
            if (followLabelFragment == null) {
                followLabelFragment = FollowRecommendFragment.newInstance("Follow");
                transaction.add(R.id.fragment_contents, followLabelFragment);
            } else {
                if (labelShown) {
                    return;
                }
                transaction.show(followLabelFragment);
            }
            labelShown = true;
            articleShown = false;
        } else {
            if (articleFragment == null) {
                articleFragment = new FollowArticleListFragment();
                Bundle bundle = new Bundle();
                bundle.putString("channel_id", "follow");
                articleFragment.setArguments(bundle);
                transaction.add(R.id.fragment_contents, articleFragment);
            } else {
                if (articleShown) {
                    return;
                }
                transaction.show(articleFragment);
            }

            articleShown = true;
            labelShown = false;
        }
        // Runs synchronously and is allowed after state is saved, since broadcasts can call this
        // at any time.
        transaction.commitNowAllowingStateLoss();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        visible = !hidden;
        if (!hidden) {
            // visible was just set true, so this reduces to labelShown, which lets the page leave
            // the recommend view once something is followed.
            if (labelShown && visible) {
                switchContent();
            }
            if (articleShown) {
                articleFragment.checkRefresh();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        visible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        visible = true;
        if (labelShown && visible) {
            switchContent();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(actionReceiver);
        }
    }

    private final class FollowActionReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_main_drawlayout_close".equals(action)) {
                switchContent();
            } else if ("action_follow_change".equals(action)) {
                // While the recommend page is shown and visible, a follow change does not swap it
                // out; the switch happens on the next resume or unhide.
                if(!labelShown || !visible) {
                    switchContent();
                }
            }
        }
    }


}
