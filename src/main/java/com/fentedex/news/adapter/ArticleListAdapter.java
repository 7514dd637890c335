/*
 * Backs a RecyclerView feed whose row count and per-row view types come entirely from a
 * ChannelContract.ChannelView provider. The provider is handed this adapter at construction. Each
 * view type maps to one layout and holder class in onCreateViewHolder. Binding passes the row
 * position plus the same provider to the holder so it can fetch its own data. shouldShowDivider
 * compares the view types of neighbouring rows to decide whether a separator belongs between them.
 */
package com.fentedex.news.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.fentedex.news.base.BaseFragment;
import com.fentedex.news.feed.holder.AdViewHolder;
import com.fentedex.news.feed.holder.ArticleListViewHolder;
import com.fentedex.news.feed.holder.ArticleViewHolder;
import com.fentedex.news.feed.holder.EmptyViewHolder;
import com.fentedex.news.feed.holder.FollowLabelViewHolder;
import com.fentedex.news.feed.holder.FollowShelfViewHolder;
import com.fentedex.news.feed.holder.LoadingMoreViewHolder;
import com.fentedex.news.feed.holder.MultiImageArticleHolder;
import com.fentedex.news.feed.holder.NewsViewHolder;
import com.fentedex.news.feed.holder.RecommendedViewHolder;
import com.fentedex.news.feed.holder.RefreshViewHolder;
import com.fentedex.news.feed.holder.SingleImageArticleHolder;
import com.fentedex.news.feed.holder.TextArticleHolder;
import com.transsnet.news.more.R;

public final class ArticleListAdapter extends RecyclerView.Adapter {

    /**
     * Single source of the row count, the row view types and the data each holder reads when
     * bound.
     */
    private ChannelContract.ChannelView provider;
    private Activity activity;
    private BaseFragment fragment;

    /**
     * Registers this adapter with the provider before storing it; the fragment must be a
     * BaseFragment or the cast throws ClassCastException.
     */
    public ArticleListAdapter(Fragment fragment, Activity activity, ChannelContract.ChannelView provider) {
        provider.setAdapter(this);
        this.provider = provider;
        this.activity = activity;
        this.fragment = (BaseFragment) fragment;
    }

    @Override
    public final int getItemCount() {
        return this.provider.getCount();
    }

    @Override
    public final int getItemViewType(int position) {
        // Types come straight from the provider, so they must be among the values handled in
        // onCreateViewHolder or holder creation fails.
        return this.provider.getItemType(position);
    }

    // Divider decision between an item and the next one; null when none applies
    public final Boolean shouldShowDivider(int position) {
        Boolean bool = null;
        // The last row has no successor, and a current row of type -10 gives no decision; both
        // return null. Otherwise the result is FALSE when the next row is -10 or -2, when either
        // row is -1 or -3, or when both types are zero or above. Every remaining case gives TRUE,
        // which needs at least one row with some other negative type. For example, types 1 then -5
        // give TRUE, while 0 then 2 give FALSE.
        if(position != getItemCount()-1) {
            int currentType = getItemViewType(position);
            int nextType = getItemViewType(position + 1);
            if (currentType != -10) {
                if (nextType != -10) {
                    if (nextType != -2) {
                        if (currentType != -1 && nextType != -1) {
                            if (currentType == -3 || nextType == -3) {
                                bool = Boolean.FALSE;
                            } else if (currentType >= 0 && nextType >= 0) {
                                bool = Boolean.FALSE;
                            } else {
                                bool = Boolean.TRUE;
                            }
                        } else {
                            bool = Boolean.FALSE;
                        }
                    } else {
                        bool = Boolean.FALSE;
                    }
                } else {
                    bool = Boolean.FALSE;
                }
            }
        }
        return bool;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each case inflates its layout against the parent without attaching it, and gives the new
        // holder the adapter's activity and fragment.
        Activity activity = this.activity;
        BaseFragment baseFragment = this.fragment;
        switch (viewType) {
            case 0:
                return new TextArticleHolder(activity, baseFragment, LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_only_text, parent, false));
            case 1:
                return new SingleImageArticleHolder(activity, baseFragment, LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_single_pic, parent, false));
            case 2:
                return new MultiImageArticleHolder(activity, baseFragment, LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_multi_pic, parent, false));
            case 3:
                return new ArticleViewHolder(activity, baseFragment, LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.latest_pic, parent, false));
            case -3:
                return new AdViewHolder(activity, baseFragment, LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.article_list_ad, parent, false));
            case -1:
                return new RefreshViewHolder(activity, baseFragment, LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mid_refresh, parent, false));
            case -2:
                return new LoadingMoreViewHolder(activity, baseFragment, LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_loading, parent, false));
            case -5:
                return new RecommendedViewHolder(activity, baseFragment, LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_follow_recommend, parent, false));
            case -4:
                return new FollowLabelViewHolder(activity, baseFragment, LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_following, parent, false));
            case -6:
                return new ArticleListViewHolder(activity, baseFragment, LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_related_news, parent, false));
            case -7:
                return new FollowShelfViewHolder(activity, baseFragment, LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_list_football_follow, parent, false));
            case -10:
                return new EmptyViewHolder(activity, baseFragment, LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.empty_item, parent, false));
        }
        // Any view type not listed above ends creation with an unchecked RuntimeException that
        // carries no message.
        throw new RuntimeException();
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder created above is treated as a NewsViewHolder, which reads its own data from
        // the provider by position.
        NewsViewHolder newsViewHolder = (NewsViewHolder) holder;
        newsViewHolder.bind(position, provider);
    }
}
