/*
 * Plain entity for one ARTICLE_DETAIL row. ArticleDetailDao fills it field by field through the
 * no-argument constructor and writes the row id into id after an insert.
 */
package com.fentedex.news.db.entity;

import com.fentedex.news.db.dao.ArticleDetailDao;
import com.fentedex.news.db.dao.DaoSession;

/**
 * An article's detail as the reader shows it (table ARTICLE_DETAIL).
 */
public class ArticleDetail {
    public Long id;
    public String articleId;
    public String title;
    public String body;
    public String source;
    /**
     * Primitive, matching the NOT NULL POST_TIME column.
     */
    public long postTime;
    public String originUrl;
    public String logo;

    /**
     * Set by ArticleDetailDao.attachEntity; transient, so Java serialization leaves them out.
     */
    public transient DaoSession daoSession;
    public transient ArticleDetailDao dao;

    public ArticleDetail() {
    }

    public ArticleDetail(Long id, String articleId, String title, String body, String source,
            long postTime, String originUrl, String logo) {
        this.id = id;
        this.articleId = articleId;
        this.title = title;
        this.body = body;
        this.source = source;
        this.postTime = postTime;
        this.originUrl = originUrl;
        this.logo = logo;
    }
}
