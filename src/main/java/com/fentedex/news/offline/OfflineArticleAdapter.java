/*
 * Shows a flat list of Article titles in a RecyclerView, using the shared panel layout for each
 * row. Read articles are drawn grey and unread ones dark. Tapping a title marks the article read,
 * opens the detail screen in offline mode with its id, and redraws that row. It also flags the
 * host OfflineArticleListActivity as having a read article and logs a click event. Only the last
 * row shows the view-all text.
 */
package com.fentedex.news.offline;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.news.analytics.AnalyticsHelper;
import com.fentedex.news.db.entity.Article;
import com.fentedex.news.newsdetail.NewsDetailActivity;
import com.transsnet.news.more.R;

import java.util.List;

public final class OfflineArticleAdapter extends RecyclerView.Adapter {

    private final List<Article> articles;
    private Activity activity;


    public OfflineArticleAdapter(Activity activity, List<Article> articles) {
        this.activity = activity;
        this.articles = articles;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View viewHolderView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.article_list_item_panel, parent, false);

        return new ArticleViewHolder(viewHolderView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ArticleViewHolder articleViewHolder = (ArticleViewHolder) holder;

        Article article = articles.get(position);
        articleViewHolder.contentView.setText(article.articleTitle);
        // isRed marks an article that has already been opened. #9ca0ab is the lighter read colour
        // and #1b1e25 the unread one.
        articleViewHolder.contentView.setTextColor(Color.parseColor(article.isRed ? "#9ca0ab" : "#1b1e25"));
        // The Article is stored on the view so the click handler can get it back without looking
        // up the position.
        articleViewHolder.contentView.setTag(article);

        final int itemCount = articles.size();
        // With three articles, position 2 shows the view-all text and positions 0 and 1 hide it.
        // The GONE branch is needed because a recycled holder may still show the text from an
        // earlier last row.
        if (position == itemCount - 1) {
            articleViewHolder.viewAllView.setVisibility(View.VISIBLE);
        } else {
            articleViewHolder.viewAllView.setVisibility(View.GONE);
        }
    }

    public final class ArticleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView contentView;
        TextView viewAllView;

        public ArticleViewHolder(@NonNull View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.content);
            contentView.setOnClickListener(this);
            viewAllView = itemView.findViewById(R.id.view_all_tv);
        }

        @Override
        public void onClick(View view) {
            // The tag holds the same Article instance as the list, so setting isRed here changes
            // what the next bind draws.
            Article article = (Article) view.getTag();
            article.isRed = true;

            Intent intent = new Intent(activity, NewsDetailActivity.class);
            intent.putExtra("key_news_id", article.articleId);
            intent.putExtra("key_offline_mode", true);
            activity.startActivity(intent);
            // Rebinds this row so it switches to the read colour. The cast that follows requires
            // the host to be an OfflineArticleListActivity, or it throws ClassCastException.
            notifyItemChanged(getAdapterPosition());
            ((OfflineArticleListActivity) activity).articleRead = true;
            AnalyticsHelper.logEvent("news_clicked", "channel", "offline");
        }
    }
}
