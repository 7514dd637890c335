/*
 * Flattens a map of channel id to article list into one RecyclerView list, taking up to five
 * articles per channel in the map's insertion order. buildItems gives each row flags. The first
 * row of a channel shows the channel title header, and the fifth shows a view-all link with the
 * channel's total article count. Tapping a title marks the article read and opens the detail
 * screen offline. Tapping view-all opens OfflineArticleListActivity for that channel through the
 * host fragment with request code 456, so the fragment receives the result.
 */
package com.fentedex.news.offline;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.news.App;
import com.fentedex.news.analytics.AnalyticsHelper;
import com.fentedex.news.db.entity.Article;
import com.fentedex.news.newsdetail.NewsDetailActivity;
import com.fentedex.news.util.StringFormatUtils;
import com.transsnet.news.more.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public final class OfflineChannelAdapter extends RecyclerView.Adapter {

    /**
     * LinkedHashMap keeps its keys in insertion order, which fixes the order in which channel
     * groups appear.
     */
    private LinkedHashMap<String, List<Article>> channelGroups;
    private OfflineSubFragment host;
    private List<ChannelEntry> items = new ArrayList<>();

    public OfflineChannelAdapter(OfflineSubFragment host, LinkedHashMap<String, List<Article>> channelGroups) {
        this.host = host;
        this.channelGroups = channelGroups;
        buildItems();
    }

    /**
     * Rows are rebuilt from scratch on each call. Clearing first stops old rows from being
     * repeated when updateData runs again.
     */
    private void buildItems() {
        items.clear();
        final Set<String> channelIds = channelGroups.keySet();
        for (String channelId : channelIds) {
            final List<Article> articles = channelGroups.get(channelId);
            // A null or empty channel list adds no rows, so that channel gets no header either.
            if (articles != null && articles.size() > 0) {
                // at most five articles per channel; the fifth one carries the "view all" link
                for (int i = 0; i < articles.size() && i < 5; i++) {
                    final Article item = articles.get(i);
                    ChannelEntry entry = new ChannelEntry();
                    entry.article = item;
                    // A channel with three articles gives three rows, with the header on index 0
                    // and no view-all link, since index 4 is never reached. A channel with eight
                    // articles gives five rows, and index 4 shows view-all with a count of 8.
                    entry.showTitle = i == 0;
                    entry.showMore = i == 4;
                    // This is the total list size, not the number of rows shown, so the link
                    // reports every article in the channel.
                    entry.articleCount = articles.size();

                    items.add(entry);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces the map and rebuilds the rows. notifyDataSetChanged redraws every row because no
     * per-row differences are worked out.
     */
    public void updateData(LinkedHashMap<String, List<Article>> channelGroups) {
        this.channelGroups = channelGroups;
        buildItems();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View viewHolderView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.article_list_item_panel, parent, false);

        return new ChannelViewHolder(viewHolderView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ChannelViewHolder channelViewHolder = (ChannelViewHolder) holder;
        final ChannelEntry entry = items.get(position);

        // Each bind sets every visibility both ways because holders are recycled across channels
        // and positions.
        channelViewHolder.viewAllView.setVisibility(entry.showMore ? View.VISIBLE : View.GONE);
        // Both clickable views carry the Article, so onClick can read the id or channel fields
        // straight from the tapped view.
        channelViewHolder.viewAllView.setTag(entry.article);

        Article article = entry.article;
        channelViewHolder.contentView.setText(article.articleTitle);
        channelViewHolder.contentView.setTag(entry.article);

        channelViewHolder.contentView.setTextColor(Color.parseColor(article.isRed ? "#9ca0ab" : "#1b1e25"));

        channelViewHolder.titleContainer.setVisibility(entry.showTitle ? View.VISIBLE : View.GONE);
        channelViewHolder.channelTitle.setText(entry.article.channelName);
        // The view-all label comes from a string resource filled with the channel's total article
        // count.
        String content = StringFormatUtils.formatString(host.getContext(), R.string.view_all_articles_prefix, entry.articleCount);
        channelViewHolder.viewAllView.setText(content);
    }

    /**
     * Holds one row's data. Binding reads the wrapped article field, not the fields inherited from
     * Article.
     */
    final class ChannelEntry extends Article {
        Article article;
        boolean showMore;
        boolean showTitle;
        public int articleCount;
    }

    public final class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView contentView;
        TextView viewAllView;
        View titleContainer;
        TextView channelTitle;

        public ChannelViewHolder(@NonNull View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.content);
            titleContainer = itemView.findViewById(R.id.title_container);
            channelTitle = itemView.findViewById(R.id.channel_title);
            viewAllView = itemView.findViewById(R.id.view_all_tv);

            // The arrow goes at the end side of the view-all text, so it follows layout direction
            // in right-to-left locales.
            Drawable rightDrawable = AppCompatResources.getDrawable(App.instance, R.drawable.ic_keyboard_arrow_right_black_16dp);
            viewAllView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, rightDrawable, null);

            contentView.setOnClickListener(this);
            viewAllView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            // One listener serves both views and branches on the view id. The title branch marks
            // the article read and redraws the row before starting the detail screen.
            if (id == R.id.content) {
                Article article = (Article) view.getTag();
                article.isRed = true;
                notifyItemChanged(getAdapterPosition());
                Intent intent = new Intent(host.getActivity(), NewsDetailActivity.class);
                intent.putExtra("key_news_id", article.articleId);
                intent.putExtra("key_offline_mode", true);
                host.startActivity(intent);

                AnalyticsHelper.logEvent("news_clicked", "channel", "offline");

            } else if (id == R.id.view_all_tv) {
                Article article = (Article) view.getTag();
                Intent intent = new Intent(host.getActivity(), OfflineArticleListActivity.class);
                intent.putExtra("key_channel_id", article.channelId);
                intent.putExtra("key_channel_name", article.channelName);
                // Request code 456 lets the host fragment recognise this result in its
                // onActivityResult.
                host.startActivityForResult(intent, 456);
            }
        }
    }

}
