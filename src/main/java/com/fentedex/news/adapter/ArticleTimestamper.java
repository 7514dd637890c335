/*
 * Stateless RxJava mapping function, shared through INSTANCE, that sets each article's updateTime
 * to the current wall-clock milliseconds and passes the same object on.
 */
package com.fentedex.news.adapter;

import com.fentedex.news.data.ListArticle;

final class ArticleTimestamper implements io.reactivex.functions.Function {
    static final io.reactivex.functions.Function INSTANCE = new ArticleTimestamper();

    private ArticleTimestamper() {
    }

    @Override
    public final Object apply(Object article) {
        article = (ListArticle)article;
        ((ListArticle) article).updateTime = System.currentTimeMillis();
        return article;
    }
}
