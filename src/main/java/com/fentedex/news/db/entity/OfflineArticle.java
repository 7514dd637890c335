/*
 * Plain entity for one downloaded article, built either empty or from all eight stored fields at
 * once.
 */
package com.fentedex.news.db.entity;

import com.fentedex.news.db.dao.DaoSession;
import com.fentedex.news.db.dao.OfflineArticleDao;

/**
 * A downloaded article body (table OFFLINE_ARTICLE).
 */
public class OfflineArticle {
    public Long id;
    public String articleId;
    public String articleTitle;
    public String articleContent;
    public String originUrl;
    public String source;
    public String releaseTime;
    /**
     * Primitive, so it is 0 when unset; id is a Long and may be null.
     */
    public long updateTime;

    /**
     * transient, so Java serialization leaves out the session and DAO references.
     */
    public transient DaoSession daoSession;
    public transient OfflineArticleDao dao;

    public OfflineArticle() {
    }

    public OfflineArticle(Long id, String articleId, String articleTitle, String articleContent,
            String originUrl, String source, String releaseTime, long updateTime) {
        this.id = id;
        this.articleId = articleId;
        this.articleTitle = articleTitle;
        this.articleContent = articleContent;
        this.originUrl = originUrl;
        this.source = source;
        this.releaseTime = releaseTime;
        this.updateTime = updateTime;
    }
}
