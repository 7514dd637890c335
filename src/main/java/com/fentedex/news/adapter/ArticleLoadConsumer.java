package com.fentedex.news.adapter;

import java.util.List;

final class ArticleLoadConsumer implements c.b.d.b_2 {
    private final ArticleRepository.ArticleListCallback listener;

    ArticleLoadConsumer(ArticleRepository.ArticleListCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void a(Object obj, Object obj2) throws Exception {
        List articles = (List)obj;
        // The second argument is ignored. Only the list is forwarded to ArticleRepository$3.a.
        ArticleRepository$3.a(this.listener, articles);
    }
}
