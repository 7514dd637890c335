/*
 * Plain entity for one offline-list article, built either empty or through a constructor that
 * takes every stored field at once.
 */
package com.fentedex.news.db.entity;

import com.fentedex.news.db.dao.DaoSession;
import com.fentedex.news.db.dao.OfflineArticleListDao;

/**
 * An article stored for offline reading (table OFFLINE_ARTICLE_LIST); isRed marks it as read.
 */
public class Article {
    public Long id;
    public String articleId;
    public String channelName;
    public String body;
    public String channelId;
    public String articleTitle;
    public String originUrl;
    public String source;
    public String releaseTime;
    /**
     * Primitive, so it reads 0 when unset; id, being a Long, can be null.
     */
    public long updateTime;
    public String logoImgUrl;
    public boolean isRed;

    /**
     * transient, so Java serialization skips the session and DAO references.
     */
    public transient DaoSession daoSession;
    public transient OfflineArticleListDao dao;

    /**
     * Needed to build an empty entity and fill its fields one by one.
     */
    public Article() {
    }

    public Article(Long id, String articleId, String channelName, String body, String channelId,
            String articleTitle, String originUrl, String source, String releaseTime, long updateTime,
            String logoImgUrl, boolean isRed) {
        this.id = id;
        this.articleId = articleId;
        this.channelName = channelName;
        this.body = body;
        this.channelId = channelId;
        this.articleTitle = articleTitle;
        this.originUrl = originUrl;
        this.source = source;
        this.releaseTime = releaseTime;
        this.updateTime = updateTime;
        this.logoImgUrl = logoImgUrl;
        this.isRed = isRed;
    }
}
