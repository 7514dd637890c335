package com.fentedex.news.db.dao;

import com.fentedex.news.db.entity.Article;
import com.fentedex.news.db.entity.ArticleDetail;
import com.fentedex.news.db.entity.CachedListArticle;
import com.fentedex.news.db.entity.OfflineArticle;
import com.fentedex.news.db.entity.Video;

import java.util.Map;

import org.a.a.b.d_2;
import org.a.a.c_2;

/**
 * Holds one DAO per entity table, each built from the config registered for its class in
 * DaoMaster.
 */
public final class DaoSession extends c_2 {
    private final org.a.a.c.a_2 articleDetailDaoConfig;
    public final ArticleDetailDao articleDetailDao;
    private final org.a.a.c.a_2 cachedListArticleDaoConfig;
    public final CachedListArticleDao cachedListArticleDao;
    private final org.a.a.c.a_2 offlineArticleDaoConfig;
    public final OfflineArticleDao offlineArticleDao;
    private final org.a.a.c.a_2 offlineArticleListDaoConfig;
    public final OfflineArticleListDao offlineArticleListDao;
    private final org.a.a.c.a_2 videoDaoConfig;
    public final VideoDao videoDao;

    public DaoSession(org.a.a.a.a_2 db, d_2 type, Map<Class<? extends org.a.a.a_2<?, ?>>, org.a.a.c.a_2> daoConfigMap) {
        super(db);
        // Map.get returns null for a DAO class that was never registered, and calling a() on it
        // then throws a NullPointerException. The type is applied to each config before the DAO
        // that receives it is constructed.
        org.a.a.c.a_2 articleDetailDaoConfig2 = daoConfigMap.get(ArticleDetailDao.class).a();
        this.articleDetailDaoConfig = articleDetailDaoConfig2;
        articleDetailDaoConfig2.a(type);
        org.a.a.c.a_2 cachedListArticleDaoConfig2 = daoConfigMap.get(CachedListArticleDao.class).a();
        this.cachedListArticleDaoConfig = cachedListArticleDaoConfig2;
        cachedListArticleDaoConfig2.a(type);
        org.a.a.c.a_2 offlineArticleDaoConfig2 = daoConfigMap.get(OfflineArticleDao.class).a();
        this.offlineArticleDaoConfig = offlineArticleDaoConfig2;
        offlineArticleDaoConfig2.a(type);
        org.a.a.c.a_2 offlineArticleListDaoConfig2 = daoConfigMap.get(OfflineArticleListDao.class).a();
        this.offlineArticleListDaoConfig = offlineArticleListDaoConfig2;
        offlineArticleListDaoConfig2.a(type);
        org.a.a.c.a_2 videoDaoConfig2 = daoConfigMap.get(VideoDao.class).a();
        this.videoDaoConfig = videoDaoConfig2;
        videoDaoConfig2.a(type);
        // DAOs are built only after all configs are prepared. Each DAO keeps this session so the
        // entities it attaches get session and DAO references.
        this.articleDetailDao = new ArticleDetailDao(this.articleDetailDaoConfig, this);
        this.cachedListArticleDao = new CachedListArticleDao(this.cachedListArticleDaoConfig, this);
        this.offlineArticleDao = new OfflineArticleDao(this.offlineArticleDaoConfig, this);
        this.offlineArticleListDao = new OfflineArticleListDao(this.offlineArticleListDaoConfig, this);
        this.videoDao = new VideoDao(this.videoDaoConfig, this);
        a(ArticleDetail.class, this.articleDetailDao);
        a(CachedListArticle.class, this.cachedListArticleDao);
        a(OfflineArticle.class, this.offlineArticleDao);
        // Article entities map to offlineArticleListDao, so the DAO name differs from the entity
        // name.
        a(Article.class, this.offlineArticleListDao);
        a(Video.class, this.videoDao);
    }
}
