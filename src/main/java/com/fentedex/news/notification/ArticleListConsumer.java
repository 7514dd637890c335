/*
 * Receives the result of one article fetch for the keep-alive service and decides whether the
 * notification should advance now or retry later.
 */
package com.fentedex.news.notification;

import io.reactivex.functions.BiConsumer;

import com.fentedex.news.data.ListArticle;

import java.util.List;

final class ArticleListConsumer implements BiConsumer<List<ListArticle>, Throwable> {
    private final KeepAliveService service;
    private final boolean                   areResults2beShown;

    ArticleListConsumer(KeepAliveService service, boolean areResults2beShown) {
        this.service = service;
        this.areResults2beShown = areResults2beShown;
    }

    @Override
    public void accept(List<ListArticle> listArticles, Throwable throwable) {
        if (throwable == null && listArticles != null && listArticles.size() != 0) {
            final int originLen = service.pendingArticles.size();
            service.pendingArticles.addAll(listArticles);
            // A forced fetch always shows the next article; otherwise the next article is shown
            // only when the queue held at most one item before appending. For example, with two
            // already queued, the new batch just waits behind them.
            if (areResults2beShown || originLen <= 1) {
                service.handler.sendEmptyMessage(11);
            }
        } else {
            // On an error or an empty batch with nothing queued, the notification is reset and
            // message 11 is retried after 300,000 ms, which is five minutes.
            if (service.pendingArticles.size() == 0) {
                service.updateNotification(null);
                service.handler.sendEmptyMessageDelayed(11, 5 * 60 * 1000);
            }
        }
    }
}
