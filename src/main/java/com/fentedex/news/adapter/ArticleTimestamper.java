package com.fentedex.news.adapter;

import com.fentedex.news.data.ListArticle;

final class ArticleTimestamper implements c.b.d.g {
    static final c.b.d.g INSTANCE = new ArticleTimestamper();

    private ArticleTimestamper() {
    }

    @Override
    public final Object a(Object obj) {
        // Stamps the article with the current wall-clock time in ms and passes it on.
        obj = (ListArticle)obj;
        ((ListArticle) obj).updateTime = System.currentTimeMillis();
        return obj;
    }
}
