package com.fentedex.news.adapter;

import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;

import com.fentedex.news.feed.holder.NewsViewHolder;
import com.fentedex.news.data.BaseData;
import com.fentedex.news.data.ListArticle;

import java.util.List;

/**
 * Interfaces shared by the channel feed screen, its loading states and its article loading. The
 * callback types come from BaseNewsListPresenter and ArticleRepository.
 */
public interface ChannelContract {

    /**
     * Feed list side: item access, refresh and paging, and removal or update of single items.
     */
    interface ChannelView {
        int getCount();

        BaseData getItem(int i);

        String getChannelId();

        void refresh();

        void loadNewer();

        void retry();

        void loadOlder(BaseNewsListPresenter.LoadMoreCallback loadMoreCallback);

        void clearRelatedItems();

        void collapseRelated();

        void setAdapter(RecyclerView.Adapter<NewsViewHolder> adapter);

        void onArticleClick(ListArticle article);

        void removeItem(int position, BaseData item);

        void removeArticle(String articleId);

        void updateCommentCount(String articleId, int commentCount);

        int getItemType(int position);


    }

    /**
     * Loading, retry, error and content states of one channel page.
     */
    interface LoadingView2 {

        void showContent();

        void hideContent();

        void showLoading();

        void hideLoading();

        void showRetry();

        boolean isLoading();

        void showError();

        void hideRetry();

        void showMessage(@StringRes int messageId);

        void setPlaceholder(int channelHeaderHeight);

        void showState(boolean isRefresh, int position);
    }

    /**
     * Article loading. Each load reports back through an ArticleRepository callback instead of
     * returning data.
     */
    interface ArticleSource2 {

        List<ListArticle> getArticles();

        void loadArticles(ArticleRepository.ArticleListCallback callback);

        void loadArticlesByKey(String keyId, ArticleRepository.ArticleListCallback callback);

        void loadRecommend(ArticleRepository.RecommendCallback callback);

        void loadTopics(ArticleRepository.TopicLabelCallback callback);

        void loadAds(ArticleRepository.AdsCallback callback);

    }
}
