/*
 * Handles the outcome of one article load from the repository. A failure is logged and reported to
 * the listener. A success records the batch size in the repository's page field, is logged, and
 * has its delivery posted to the UI thread. For the repository whose cacheKey is "for_you", a
 * persisted load_status value tracks failures and successes so that recovery after a failure can
 * be logged.
 */
package com.fentedex.news.adapter;

import com.fentedex.news.App;
import com.fentedex.news.analytics.AnalyticsHelper;
import com.fentedex.news.util.NetworkUtils;
import com.fentedex.news.util.ThreadUtils;

import java.util.List;

final class ArticleLoadCallback implements io.reactivex.functions.BiConsumer {
    private final ArticleRepository feed;
    private final ArticleRepository.ArticleListCallback listener;

    ArticleLoadCallback(ArticleRepository feed, ArticleRepository.ArticleListCallback listener) {
        this.feed = feed;
        this.listener = listener;
    }

    @Override
    public final void accept(Object result, Object throwable) {
        // RxJava passes exactly one non-null argument here: the list on success or the throwable
        // on failure.
        List articles = (List) result;
        Throwable error = (Throwable) throwable;
        ArticleRepository feed = this.feed;
        ArticleRepository.ArticleListCallback listener = this.listener;
        if (error != null) {
            AnalyticsHelper.logEvent("news_loaded_failure");
            if ("for_you".equals(feed.cacheKey)) {
                AnalyticsHelper.logEvent("for_you_loaded",
                        "result", "failure");
                if (null != App.preferenceStore) {
                    // -1 means no outcome has been stored yet. So only a failure before any
                    // success logs an empty feed and stores 0; later failures find 0 or 1 and
                    // write nothing.
                    int loadStatus = App.preferenceStore.getInt("load_status", -1);
                    if (loadStatus == -1) {
                        if (0 == feed.getCachedArticles().size()) {
                            AnalyticsHelper.logEvent("for_you_empty",
                                    "net", NetworkUtils.getNetworkType());
                        }
                        App.preferenceStore.putInt("load_status", 0);
                    }
                }
            }
            listener.onLoadFailed(error);
            return;
        }

        feed.page = articles.size();

        AnalyticsHelper.logEvent("news_loaded_success");
        if ("for_you".equals(feed.cacheKey)) {
            if (null != App.preferenceStore) {
                int loadStatus = App.preferenceStore.getInt("load_status", -1);
                // A 0 left by an earlier failure marks this success as a recovery. Storing 1 stops
                // later failures from writing the value again.
                if (loadStatus == 0) {
                    AnalyticsHelper.logEvent("for_you_recover");
                }
                App.preferenceStore.putInt("load_status", 1);
            }
            AnalyticsHelper.logEvent("for_you_loaded",
                    "result", "success");
        }
        ThreadUtils.runOnUiThread(new ArticleLoadTask(feed, listener, articles));
    }
}
