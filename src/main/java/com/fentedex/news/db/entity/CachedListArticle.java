package com.fentedex.news.db.entity;

import com.fentedex.news.db.dao.CachedListArticleDao;
import com.fentedex.news.db.dao.DaoSession;

/**
 * A channel's cached article list (table CACHED_LIST_ARTICLE): the list as JSON under the channel id.
 */
public class CachedListArticle {
    public Long id;
    public String channelId;
    public String content;

    public transient DaoSession daoSession;
    public transient CachedListArticleDao dao;

    public CachedListArticle() {
    }

    public CachedListArticle(Long id, String channelId, String content) {
        this.id = id;
        this.channelId = channelId;
        this.content = content;
    }
}
