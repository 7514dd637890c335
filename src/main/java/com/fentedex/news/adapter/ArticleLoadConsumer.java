package com.fentedex.news.adapter;

import java.util.List;

final class ArticleLoadConsumer implements io.reactivex.functions.BiConsumer {
    private final ArticleRepository.ArticleListCallback listener;

    ArticleLoadConsumer(ArticleRepository.ArticleListCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void accept(Object articleList, Object error) throws Exception {
        List articles = (List)articleList;
        // The second argument is ignored. Only the list is forwarded to the listener.
        this.listener.onArticlesLoaded(articles);
    }
}
