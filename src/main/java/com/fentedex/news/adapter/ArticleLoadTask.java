/*
 * Bundles the repository, listener and article batch that ArticleLoadCallback posts to the UI
 * thread.
 */
package com.fentedex.news.adapter;

import com.fentedex.news.util.ThreadUtils;

import java.util.List;

/**
 * Runs on the UI thread. It delivers the articles, then starts CacheArticlesTask in the
 * background for a non-empty batch.
 */
final class ArticleLoadTask implements Runnable {
    private final ArticleRepository feed;
    private final ArticleRepository.ArticleListCallback listener;
    private final List articles;

    ArticleLoadTask(ArticleRepository feed, ArticleRepository.ArticleListCallback listener, List articles) {
        this.feed = feed;
        this.listener = listener;
        this.articles = articles;
    }

    @Override
    public final void run() {
        ArticleRepository feed = this.feed;

        ArticleRepository.ArticleListCallback listener = this.listener;
        List feedList = this.articles;
        // The listener is told first, even for a null or empty batch; caching only follows when
        // there is at least one article.
        listener.onArticlesLoaded(feedList);

        List list = feedList;
        if(list != null && !list.isEmpty()) {
            ThreadUtils.runInBackground(new CacheArticlesTask(feed, feedList));
        }
    }
}
