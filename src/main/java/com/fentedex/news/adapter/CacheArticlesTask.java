package com.fentedex.news.adapter;

import android.content.SharedPreferences;

import com.fentedex.news.storage2.PrefsProvider;
import com.google.gson.Gson;

import java.util.List;

/**
 * Stores the list as JSON under the repository's cacheKey, the key getCachedArticles reads back.
 * apply() returns at once and writes to disk in the background.
 */
final class CacheArticlesTask implements Runnable {

    final ArticleRepository repository;
    final List articles;

    CacheArticlesTask(ArticleRepository repository, List articles) {
        this.repository = repository;
        this.articles = articles;
    }

    @Override
    public void run() {
        Gson gson = new Gson();
        String json = gson.toJson(articles);
        SharedPreferences sharedPreferences = PrefsProvider.getChannelCachePreferences();
        sharedPreferences.edit().putString(repository.cacheKey, json).apply();
    }
}
