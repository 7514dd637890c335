/*
 * Builds one set of DAOs for a session. Each DAO config from the master map is cloned, given the
 * session's identity scope, and passed to a new DAO bound to this session. Entity classes are then
 * registered so that session-level calls taking an entity find the matching DAO. Cloning keeps
 * identity scopes per session and leaves the master's shared map untouched.
 */
package com.fentedex.news.db.dao;

import com.fentedex.news.db.entity.Article;
import com.fentedex.news.db.entity.ArticleDetail;
import com.fentedex.news.db.entity.CachedListArticle;
import com.fentedex.news.db.entity.OfflineArticle;
import com.fentedex.news.db.entity.Video;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public final class DaoSession extends AbstractDaoSession {
    /**
     * Each config field holds this session's own clone, which carries the identity scope its DAO
     * uses. The DAO fields are public so callers reach them directly.
     */
    private final DaoConfig articleDetailDaoConfig;
    public final ArticleDetailDao articleDetailDao;
    private final DaoConfig cachedListArticleDaoConfig;
    public final CachedListArticleDao cachedListArticleDao;
    private final DaoConfig offlineArticleDaoConfig;
    public final OfflineArticleDao offlineArticleDao;
    private final DaoConfig offlineArticleListDaoConfig;
    public final OfflineArticleListDao offlineArticleListDao;
    private final DaoConfig videoDaoConfig;
    public final VideoDao videoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // Map.get returns null for a DAO class that was never registered, and calling clone() on it
        // then throws a NullPointerException. The type is applied to each config before the DAO
        // that receives it is constructed.
        DaoConfig articleDetailDaoConfig2 = daoConfigMap.get(ArticleDetailDao.class).clone();
        this.articleDetailDaoConfig = articleDetailDaoConfig2;
        articleDetailDaoConfig2.initIdentityScope(type);
        DaoConfig cachedListArticleDaoConfig2 = daoConfigMap.get(CachedListArticleDao.class).clone();
        this.cachedListArticleDaoConfig = cachedListArticleDaoConfig2;
        cachedListArticleDaoConfig2.initIdentityScope(type);
        DaoConfig offlineArticleDaoConfig2 = daoConfigMap.get(OfflineArticleDao.class).clone();
        this.offlineArticleDaoConfig = offlineArticleDaoConfig2;
        offlineArticleDaoConfig2.initIdentityScope(type);
        DaoConfig offlineArticleListDaoConfig2 = daoConfigMap.get(OfflineArticleListDao.class).clone();
        this.offlineArticleListDaoConfig = offlineArticleListDaoConfig2;
        offlineArticleListDaoConfig2.initIdentityScope(type);
        DaoConfig videoDaoConfig2 = daoConfigMap.get(VideoDao.class).clone();
        this.videoDaoConfig = videoDaoConfig2;
        videoDaoConfig2.initIdentityScope(type);
        // OfflineArticleDao, OfflineArticleListDao and VideoDao keep this session and copy it onto
        // each entity they attach.
        this.articleDetailDao = new ArticleDetailDao(this.articleDetailDaoConfig, this);
        this.cachedListArticleDao = new CachedListArticleDao(this.cachedListArticleDaoConfig, this);
        this.offlineArticleDao = new OfflineArticleDao(this.offlineArticleDaoConfig, this);
        this.offlineArticleListDao = new OfflineArticleListDao(this.offlineArticleListDaoConfig, this);
        this.videoDao = new VideoDao(this.videoDaoConfig, this);
        // Maps each entity class to the DAO that persists it.
        registerDao(ArticleDetail.class, this.articleDetailDao);
        registerDao(CachedListArticle.class, this.cachedListArticleDao);
        registerDao(OfflineArticle.class, this.offlineArticleDao);
        // Article entities map to the OFFLINE_ARTICLE_LIST table through offlineArticleListDao, so
        // an entity-based session call with an Article writes there.
        registerDao(Article.class, this.offlineArticleListDao);
        registerDao(Video.class, this.videoDao);
    }
}
