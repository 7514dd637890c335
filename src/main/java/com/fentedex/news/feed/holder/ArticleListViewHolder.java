/*
 * Renders a feed row that embeds its own RecyclerView of articles, filled from an ArticleListData
 * item. Each bind builds a fresh RelatedNewsAdapter for the current channel and copies the item's
 * articles into it. It plays a slide-in animation only the first time that item is shown.
 */
package com.fentedex.news.feed.holder;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.fentedex.news.adapter.RelatedNewsAdapter;
import com.fentedex.news.base.BaseFragment;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.util.LayoutDirectionUtils;
import com.transsnet.news.more.R;

import java.util.List;

public final class ArticleListViewHolder extends NewsViewHolder<ArticleListData> {

    private View rootView;
    private RecyclerView recyclerView;

    public ArticleListViewHolder(@NonNull Activity activity, @NonNull BaseFragment fragment, @NonNull View itemView) {
        super(activity, fragment, itemView);
    }

    @Override
    public void bindData() {
        // A new adapter is made on every bind, so the recycled holder starts with an adapter that
        // holds none of the previous item's articles.
        final RelatedNewsAdapter adapter = new RelatedNewsAdapter(fragment, activity, channelId);
        recyclerView.setAdapter(adapter);
        List<ListArticle> articles = item.articles;
        adapter.articles.clear();
        adapter.articles.addAll(articles);
        adapter.notifyDataSetChanged();
        if (!item.animated) {
            // The flag lives on the data item, not the holder, so scrolling the row off and back
            // rebinds it without replaying the animation.
            item.animated = true;
            if (LayoutDirectionUtils.isRightToLeft(rootView.getContext())) {
                Animation animation = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.slide_in_left);
                rootView.startAnimation(animation);
            } else {
                Animation animation = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.slide_in_right);
                rootView.startAnimation(animation);
            }
        }
    }

    @Override
    public void initViews(@NonNull View itemView) {
        rootView = itemView;
        recyclerView = itemView.findViewById(R.id.ry_news);
    }

}
