/*
 * Shows the labels stored in FollowCache as a list of followed labels, and writes each
 * follow-button change straight back to that cache. onCreateView loads the cache once and marks
 * every label as followed. It hands the list to a FollowAdapter whose item listener is this
 * fragment, then wires the OK, Cancel and start-reading views to small click-listener objects that
 * each receive the fragment. The listener field holds whatever host was passed to setListener.
 */
package com.fentedex.news.myfollow;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentedex.news.adapter.FollowAdapter;
import com.fentedex.news.base.BaseFragment;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.userdata.FollowCache;
import com.fentedex.news.widget.LoadingView;
import com.transsnet.news.more.R;

import java.util.List;

/**
 * The labels the user follows, each with its follow button, and OK / Cancel buttons for the host.
 * With nothing followed it offers the follow tab instead.
 */
public class FollowListFragment extends BaseFragment implements FollowAdapter.FollowItemListener<FollowLabelData> {
    Listener listener;
    LoadingView loadingView;

    /**
     * What the host does on OK and Cancel.
     */
    public interface Listener {
        void onOk();

        void onCancel();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_following, container, false);
        loadingView = view.findViewById(R.id.loading_view);
        FollowAdapter adapter = new FollowAdapter(getActivity(), "Following");
        // Each follow-button click on a row arrives back here through onFollowClick.
        adapter.itemListener = this;
        RecyclerView listView = view.findViewById(R.id.ry_follow);
        listView.setAdapter(adapter);
        List<FollowLabelData> labels = FollowCache.loadFollowCache();
        // Everything in the cache is followed by definition, so each row starts with its button in
        // the followed state.
        for (FollowLabelData label : labels) {
            label.setIsFollowed(true);
        }
        adapter.setData(labels);
        // The start-reading view is made visible only when the cache was empty at creation time;
        // later unfollows do not bring it up.
        if (labels.isEmpty()) {
            View openMain = view.findViewById(R.id.tv_start_reading);
            openMain.setVisibility(View.VISIBLE);
            openMain.setOnClickListener(new OpenMainClickListener(this));
        }
        // The OK and Cancel click handlers are given the fragment itself rather than the host.
        view.findViewById(R.id.tv_ok).setOnClickListener(new OkClickListener(this));
        view.findViewById(R.id.cancel).setOnClickListener(new CancelClickListener(this));
        return view;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onFollowClick(FollowLabelData data) {
        // The label's current followed flag decides the cache write: true adds it to FollowCache
        // and false removes it, so a label unfollowed here and then followed again ends up back in
        // the cache.
        if (data.isIsFollowed()) {
            FollowCache.follow(data);
        } else {
            FollowCache.unfollow(data);
        }
    }
}
