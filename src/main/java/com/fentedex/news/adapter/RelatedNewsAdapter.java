/*
 * Lists related articles as cards, each bound by a RelatedNewsViewHolder built on the shared
 * NewsViewHolder base. Binding a card reports an exposure with referrer "list_related" and shows
 * the first image (or a default drawable), the title and the publisher name. A tap marks the
 * article clicked, reports and logs the click with the adapter's channelId, and opens
 * NewsDetailActivity for it.
 */
package com.fentedex.news.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.news.feed.holder.NewsViewHolder;
import com.fentedex.news.analytics.AnalyticsHelper;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.newsdetail.NewsDetailActivity;
import com.fentedex.news.service.ImageLoader;
import com.fentedex.news.util.ServiceLocator;
import com.transsnet.news.more.R;

import java.util.ArrayList;
import java.util.List;

public final class RelatedNewsAdapter extends RecyclerView.Adapter {
    /**
     * The owner fills this list; getItemCount and binding read it directly.
     */
    public List<ListArticle> articles = new ArrayList<>();
    private ImageLoader imageLoader = ServiceLocator.getService(ImageLoader.class);
    private Activity activity;
    private Fragment fragment;
    private String channelId;

    public RelatedNewsAdapter(Fragment fragment, Activity activity, String channelId) {
        this.activity = activity;
        this.fragment = fragment;
        this.channelId = channelId;
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_related_news, parent, false);
        return new RelatedNewsViewHolder(activity, fragment, view);
    }

    /**
     * The work happens in onPositionBound; bindData is left empty in this holder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((NewsViewHolder) holder).onPositionBound(position);
    }

    final class RelatedNewsViewHolder extends NewsViewHolder implements View.OnClickListener {

        CardView rootView;
        AppCompatImageView newsImage;
        TextView titleView;
        TextView authorView;

        public RelatedNewsViewHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View v) {
            super(activity, fragment, v);
            // Copies the adapter's channel into the holder's inherited channelId, which the click
            // logging and detail extras use.
            this.channelId = RelatedNewsAdapter.this.channelId;
        }

        @Override
        public void initViews(@NonNull View v) {
            rootView = v.findViewById(R.id.root_view);
            newsImage = v.findViewById(R.id.iv_news);
            titleView = v.findViewById(R.id.tv_title);
            authorView = v.findViewById(R.id.tv_author);
        }

        @Override
        public void bindData() {

        }

        @Override
        public void onPositionBound(int position) {
            ListArticle article = articles.get(position);
            reportExposureWithReferrer(article, "list_related");

            rootView.setTag(article);
            // The default image is set first, so a recycled card drops the previous article's
            // picture. It stays if the article has no images or the load fails.
            newsImage.setImageResource(R.drawable.ic_default);
            if (article.imgUrls != null && !article.imgUrls.isEmpty()) {
                String imageUrl = article.imgUrls.get(0);
                // The first URL is loaded through the base's followService, with the default
                // drawable used as both placeholder and error image.
                followService.loadImage(newsImage.getContext(), imageUrl, newsImage, R.drawable.ic_default, R.drawable.ic_default);
            }
            titleView.setText(article.title);
            authorView.setText(article.publisher.name);

            rootView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reads the article from the tag set in onPositionBound, so the click acts on the
            // article bound at that moment.
            ListArticle article = (ListArticle) rootView.getTag();
            article.isClicked = true;
            if (dataService != null) {
                dataService.uploadNewsData(buildReportBundle(article, "10", "list_related"));
            }
            trackAbEvent(article.id);
            AnalyticsHelper.logEvent("news_clicked", "channel", channelId);
            // The detail screen gets the article ID, the channel and the like count as extras.
            Intent intent = new Intent(activity, NewsDetailActivity.class);
            intent.putExtra("key_news_id", article.id);
            intent.putExtra("channel_id", channelId);
            intent.putExtra("key_like_number", article.likeNum);
            activity.startActivity(intent);
        }
    }
}
