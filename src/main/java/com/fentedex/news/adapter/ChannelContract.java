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
     * Loading, empty, error and refresh states of one channel page, as the presenters drive them.
     * The channel pages (ArticleListFragment, FollowArticleListFragment) implement it.
     */
    interface LoadingView2 {

        /** Hides the loading view once there is content to show. */
        void hideLoadingView();

        /** Shows the given text in the loading view in place of the list. */
        void showLoadingError(@StringRes int messageId);

        /** Shows the banner that the device is offline. */
        void showNoNetworkBanner();

        /** Ends the pull refresh and, when asked and count is positive, shows the new-articles bar. */
        void showNewArticlesBar(boolean receiveNotify, int count);

        /** Scrolls so that the item at index is at the top. */
        void scrollToIndex(int index);

        /** Whether the next page of newer articles replaces the list instead of being prepended. */
        boolean shouldRefresh();

        /** Called after the list was replaced by a refresh. */
        void clearRefreshPending();

        /** Shows the no-internet toast. */
        void showNoInternetToast();

        /** Scrolls to the top and starts a pull refresh. */
        void resetList();

        /** Shows that the channel has no content, with a way to follow more topics. */
        void showNoRelatedContent();

        /** Scrolls to the top after the list changed. */
        void scrollToTop();
    }

    /**
     * Article loading of one channel. Each load reports back through an ArticleRepository
     * callback instead of returning data; only the cache is read directly.
     */
    interface ArticleDataSource {

        List<ListArticle> getCachedArticles();

        void fetchArticles(ArticleRepository.ArticleListCallback callback);

        void fetchRelated(String articleId, ArticleRepository.ArticleListCallback callback);

        void loadRecommendLabels(ArticleRepository.RecommendCallback callback);

        void loadTopicLabels(ArticleRepository.TopicLabelCallback callback);

        void loadAds(ArticleRepository.AdsCallback callback);

    }
}
